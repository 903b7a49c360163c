/*
 * Shows cuisines as checkboxes and keeps the public selectedCuisines list in step with each
 * cuisine's isSelected flag as the user toggles them. Every toggle hands the whole selection list,
 * not the single cuisine, to the listener along with the row position.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Cuisine;

import java.util.ArrayList;

public class HomeCuisineAdapter extends RecyclerView.Adapter<HomeCuisineAdapter.CuisineViewHolder> {

    private Activity activity;
    private RecyclerViewItemClickListener onCuisineClick;
    private ArrayList<Cuisine> categories = new ArrayList<>();

    /**
     * Public so callers can read the current selection; entries are added and removed only through
     * the checkbox listener below.
     */
    public ArrayList<Cuisine> selectedCuisines = new ArrayList<>();

    public int selectedCuisine = 0;
    private int lastCheckedPosition = -1;
    private int checkedPosition = -1;
    private RadioButton checkedRadio;
    private TextView selectedTextView;

    public HomeCuisineAdapter(Activity activity, ArrayList<Cuisine> categories,
                              int selectedCuisine, RecyclerViewItemClickListener onCuisineClick) {
        this.activity = activity;
        this.categories = categories;
        this.selectedCuisine = selectedCuisine;
        this.onCuisineClick = onCuisineClick;
    }

    @NonNull
    @Override
    public CuisineViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CuisineViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.home_cuisine_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CuisineViewHolder holder, int position) {
        final Cuisine cuisine = categories.get(position);

        holder.cbCuisine.setText(cuisine.name);

        // The old listener is detached first because the holder may be recycled; otherwise
        // setChecked would fire the previous cuisine's listener and add or remove the wrong item
        // from selectedCuisines.
        holder.cbCuisine.setOnCheckedChangeListener(null);
        holder.cbCuisine.setChecked(cuisine.isSelected);
        holder.cbCuisine.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                cuisine.isSelected = true;
                selectedCuisines.add(cuisine);
            } else {
                // remove drops only the first entry matching by equals, and unchecking a cuisine
                // whose isSelected was already true before binding, but which was never added
                // here, leaves the list unchanged.
                selectedCuisines.remove(cuisine);
                cuisine.isSelected = false;
            }

            if (onCuisineClick != null)
                onCuisineClick.onItemClick(position, selectedCuisines);
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    protected class CuisineViewHolder extends RecyclerView.ViewHolder {
        private CheckBox cbCuisine;

        public CuisineViewHolder(@NonNull View itemView) {
            super(itemView);
            cbCuisine = itemView.findViewById(R.id.cbCuisine);
        }
    }
}
