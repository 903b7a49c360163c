/*
 * Lists a menu item's variants as a single-choice list, tracking the chosen variant by id in a
 * static field. Binding marks the row whose id matches, and a tap records the new id, moves the
 * tick from the previously ticked image to this row's, then reports the variant to the listener.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Variant;

import java.util.ArrayList;

//MenuVariantAdapter is used to show variations available for a menu item
public class MenuVariantAdapter extends RecyclerView.Adapter<MenuVariantAdapter.MenuItemAddOnViewHolder> {

    private Activity activity;

    private RecyclerViewItemClickListener recyclerViewItemClickListener;

    private ArrayList<Variant> categories = new ArrayList<>();
    private int lastCheckedPosition = -1;
    private int checkedPosition = -1;
    /**
     * Image view of the row currently showing the tick, so a tap can reset it to the grey dot
     * without rebinding the list.
     */
    private ImageView checkedImage;


    /**
     * Static, so the chosen id is shared by every instance and outlives any one adapter; setting
     * it before binding preselects the matching variant, and it defaults to 0.
     */
    public static int selectedVariant;

    public MenuVariantAdapter(Activity activity, ArrayList<Variant> categories,
                              RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.activity = activity;
        this.categories = categories;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    @NonNull
    @Override
    public MenuItemAddOnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MenuItemAddOnViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.menu_variant_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MenuItemAddOnViewHolder holder, int position) {
        final Variant variant = categories.get(position);

        holder.tvTitle.setText(variant.sub_name);

        // Each bind sets the icon in both branches, so a recycled holder never keeps a tick from
        // the variant it showed before; with selectedVariant 7, only the row whose id is 7 gets
        // the done icon.
        if (variant.id == selectedVariant) {
            holder.cbSelect.setChecked(true);
            holder.ivSelect.setImageResource(R.drawable.ic_baseline_done_24);
            lastCheckedPosition = position;
            checkedImage = holder.ivSelect;
        } else {
            holder.ivSelect.setImageResource(R.drawable.dot_grey_circle);
            holder.cbSelect.setChecked(false);
        }

        holder.view.setOnClickListener(v -> {
            selectedVariant = variant.id;

            // checkedImage is null when no bound row has matched the selected id yet, so there is
            // no tick to clear.
            if (checkedImage != null)
                checkedImage.setImageResource(R.drawable.dot_grey_circle);

            holder.ivSelect.setImageResource(R.drawable.ic_baseline_done_24);
            checkedImage = holder.ivSelect;
            lastCheckedPosition = position;

            if (recyclerViewItemClickListener != null)
                recyclerViewItemClickListener.onItemClick(position, variant);
        });
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    protected class MenuItemAddOnViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ImageView ivSelect;
        private CheckBox cbSelect;
        private View view;

        public MenuItemAddOnViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivSelect = itemView.findViewById(R.id.ivSelect);
            cbSelect = itemView.findViewById(R.id.cbSelect);

            view = itemView;
        }
    }
}
