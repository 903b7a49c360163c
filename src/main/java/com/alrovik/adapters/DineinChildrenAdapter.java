/*
 * Shows child categories as a single-choice list of radio buttons. On bind, a row is checked when
 * its child's id matches the static selectedCategory id, which every instance shares. A tap
 * unchecks the last remembered radio, checks the tapped one and forwards the position and the
 * Children item to the listener.
 */
package com.alrovik.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.DineinModels.Children;

import java.util.ArrayList;

public class DineinChildrenAdapter extends RecyclerView.Adapter<DineinChildrenAdapter.CategoryViewHolder> {
    private ArrayList<Children> categories = new ArrayList<>();
    private RadioButton checkedRadio;
    /**
     * Because this is static, setting it affects every instance of this adapter; any row whose id
     * matches it is shown checked on bind.
     */
    public static int selectedCategory;
    private int lastCheckedPosition = -1;
    private int checkedPosition = -1;
    private RecyclerViewItemClickListener onCuisineClick;

    public DineinChildrenAdapter(ArrayList<Children> categories,
                                 RecyclerViewItemClickListener onCuisineClick) {
        this.categories = categories;
        this.onCuisineClick = onCuisineClick;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_category_item, parent, false);
        return new CategoryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        Children category = categories.get(position);
        holder.rbTitle.setText(category.name);

        // A matching row also becomes the remembered radio, so a later tap on another row can
        // uncheck it.
        if (category.id==selectedCategory){
            holder.rbTitle.setChecked(true);
            lastCheckedPosition = position;
            checkedRadio = holder.rbTitle;
        }else {
            holder.rbTitle.setChecked(false);
        }

        // A tap does not change selectedCategory. After the list is rebound, the checked row again
        // follows whatever selectedCategory holds at that time.
        holder.rbTitle.setOnClickListener(view -> {
            if (checkedRadio != null)
                checkedRadio.setChecked(false);
            checkedRadio = (RadioButton) view;
            checkedRadio.setChecked(true);

            lastCheckedPosition = position;

            if (onCuisineClick != null)
                onCuisineClick.onItemClick(position, category);
        });

    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    protected static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private RadioButton rbTitle;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            rbTitle = itemView.findViewById(R.id.rbTitle);
        }
    }

}
