/*
 * Shows a single flat list that mixes add-on groups, their sub-add-ons and header rows, and lets
 * the user toggle the selection of groups and sub-add-ons. getItemViewType maps each element's
 * class to a layout resource, and onCreateViewHolder inflates that resource and picks the matching
 * holder. onBindViewHolder then casts the element back by the same type. Tapping a group or
 * sub-add-on row flips the selected flag on the model object in the shared list, rebinds that row
 * and passes the model to the listener.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Header;
import com.alrovik.models.MainAddOn;
import com.alrovik.models.SubAddOn;

import java.util.ArrayList;

public class AddonsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    /**
     * Elements are expected to be MainAddOn, SubAddOn or Header. Any other class falls through to
     * the header type and then fails the Header cast when bound.
     */
    private ArrayList<Object> objects;
    private RecyclerViewItemClickListener recyclerViewItemClickListener;

    public AddonsAdapter(Activity activity, ArrayList<Object> objects, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.activity = activity;
        this.objects = objects;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        // Layout ids double as view types, so onCreateViewHolder can inflate the type directly
        // without a separate mapping.
        if (objects.get(position) instanceof MainAddOn)
            return R.layout.menu_addon_item;
        else if (objects.get(position) instanceof SubAddOn)
            return R.layout.menu_subaddon_item;
        else
            return R.layout.item_addon_header;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(viewType, parent, false);
        if (viewType == R.layout.menu_subaddon_item)
            return new SubAddOnViewHolder(view);
        else if (viewType == R.layout.menu_addon_item)
            return new MenuItemAddOnViewHolder(view);
        else
            return new AddonHeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == R.layout.menu_subaddon_item) {

            SubAddOn subAddOn = (SubAddOn) objects.get(position);
            SubAddOnViewHolder viewHolder = (SubAddOnViewHolder) holder;
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(subAddOn.subaddons_name);

            // A price above zero is shown in brackets after the currency symbol, so name Cheese
            // with symbol $ becomes "Cheese ($" followed by the price and ")". A price of zero or
            // less shows "Cheese (Free)" instead.
            if (subAddOn.subaddons_price > 0) {
                stringBuilder.append(" (");
                stringBuilder.append(MyApp.getInstance().getCurrencySymbol());
                stringBuilder.append(subAddOn.subaddons_price);
                stringBuilder.append(")");
            } else {
                stringBuilder.append(" (Free)");
            }

            viewHolder.tvTitle.setText(stringBuilder.toString());

            if (subAddOn.selected) {
                viewHolder.ivSelect.setImageResource(R.drawable.ic_baseline_done_24);
            } else {
                viewHolder.ivSelect.setImageResource(R.drawable.dot_grey_circle);
            }

            // The lambda keeps the position from bind time. notifyItemChanged rebinds the row so
            // that the tick or grey dot follows the new flag, and the listener receives the model
            // after the flip.
            viewHolder.view.setOnClickListener(view -> {
                subAddOn.selected = !subAddOn.selected;
                notifyItemChanged(position);
                if (recyclerViewItemClickListener != null)
                    recyclerViewItemClickListener.onItemClick(position, subAddOn);
            });
        }

        if (getItemViewType(position) == R.layout.menu_addon_item) {
            MainAddOn mainAddOn = (MainAddOn) objects.get(position);
            MenuItemAddOnViewHolder viewHolder = (MenuItemAddOnViewHolder) holder;

            viewHolder.tvTitle.setText(mainAddOn.mainaddons_name);

            if (mainAddOn.selected) {
                viewHolder.ivSelect.setImageResource(R.drawable.ic_baseline_done_24);
            } else {
                viewHolder.ivSelect.setImageResource(R.drawable.dot_grey_circle);
            }

            viewHolder.view.setOnClickListener(view -> {
                mainAddOn.selected = !mainAddOn.selected;
                notifyItemChanged(position);
                if (recyclerViewItemClickListener != null)
                    recyclerViewItemClickListener.onItemClick(position, mainAddOn);
            });

            // This title replaces the one set above. A minimum count above zero marks the group
            // "(required)", and a count of zero or less marks it "(optional)".
            if (mainAddOn.mainaddons_mini_count > 0) {
                viewHolder.tvTitle.setText(mainAddOn.mainaddons_name + " (required)");
            } else {
                viewHolder.tvTitle.setText(mainAddOn.mainaddons_name + " (optional)");
            }
        }

        if (getItemViewType(position) == R.layout.item_addon_header) {
            Header header = (Header) objects.get(position);
            AddonHeaderViewHolder viewHolder = (AddonHeaderViewHolder) holder;
            viewHolder.tvTitle.setText(header.title);
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * Header rows only show text and take no clicks.
     */
    private static class AddonHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;

        public AddonHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
        }
    }

    protected static class SubAddOnViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ImageView ivSelect;
        private View view;

        public SubAddOnViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivSelect = itemView.findViewById(R.id.ivSelect);
            view = itemView;
        }
    }

    protected static class MenuItemAddOnViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private ImageView ivSelect;
        private View view;

        public MenuItemAddOnViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            ivSelect = itemView.findViewById(R.id.ivSelect);
            view = itemView;
        }
    }
}
