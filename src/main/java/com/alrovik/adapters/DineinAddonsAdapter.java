/*
 * Lists a product's addon groups, each with a header and a collapsible four-column grid of its
 * sub-addons built with DineInSubAddonAdapter. At most one group is expanded at a time, tracked by
 * expandedPosition, and tapping a header or its arrow toggles it. Sub-addon taps come back through
 * the holder into the selection logic here. That logic toggles the Addon's selected flag, enforces
 * the group's max_quantity, and keeps selectedQuantity and the group's OrderItemAddon entries in
 * step. Once a group is full, it may move the expansion on to the next group. All changes are made
 * directly on the ProductAddons and Addon objects passed in.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.DineinModels.Addon;
import com.alrovik.models.DineinModels.OrderItemAddon;
import com.alrovik.models.DineinModels.ProductAddons;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.util.ArrayList;

public class DineinAddonsAdapter extends RecyclerView.Adapter<DineinAddonsAdapter.ViewHolder> {
    private ArrayList<ProductAddons> productAddons;
    private Activity activity;
    private String orderTypeId;
    private RecyclerViewItemClickListener recyclerviewItemClickListener, subAddonClickListener;

    /**
     * Index of the single expanded group, or -1 when every group is collapsed. It is public, so
     * code outside the adapter can read or change it.
     */
    public int expandedPosition = -1;

    /**
     * A single pool is shared by every group's nested grid, so sub-addon views can be reused
     * across groups.
     */
    private RecyclerView.RecycledViewPool viewPool;

    public DineinAddonsAdapter(Activity activity,
                               ArrayList<ProductAddons> productAddons,
                               String orderTypeId,
                               RecyclerViewItemClickListener recyclerviewItemClickListener,
                               RecyclerViewItemClickListener subAddonClickListener) {
        this.activity = activity;
        this.productAddons = productAddons;
        this.orderTypeId = orderTypeId;
        this.recyclerviewItemClickListener = recyclerviewItemClickListener;
        this.subAddonClickListener = subAddonClickListener;
        viewPool = new RecyclerView.RecycledViewPool();

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_product_addon, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DineinAddonsAdapter.ViewHolder holder, int position) {
        ProductAddons productAddon = productAddons.get(position);
        Addon addon = productAddon.addon;
        Context context = holder.itemView.getContext();

        // An expanded group shows its grid, turns the arrow to 270 degrees and tints the header,
        // arrow and max label with the primary colour. A collapsed group hides the grid with GONE,
        // points the arrow at 90 degrees and uses black.
        if (expandedPosition == position) {
            holder.rvSubAddons.setVisibility(View.VISIBLE);
            holder.ivCollapseImage.setRotation(270f);
            holder.tvAddonName.setTextColor(ContextCompat.getColor(context,R.color.restaurant_primary));
            holder.ivCollapseImage.setColorFilter(ContextCompat.getColor(context,R.color.restaurant_primary),android.graphics.PorterDuff.Mode.SRC_IN);
            holder.tvMaxQty.setTextColor(ContextCompat.getColor(context,R.color.restaurant_primary));
        } else {
            holder.rvSubAddons.setVisibility(View.GONE);
            holder.ivCollapseImage.setRotation(90f);
            holder.tvAddonName.setTextColor(ContextCompat.getColor(context,R.color.black));
            holder.ivCollapseImage.setColorFilter(ContextCompat.getColor(context,R.color.black),android.graphics.PorterDuff.Mode.SRC_IN);
            holder.tvMaxQty.setTextColor(ContextCompat.getColor(context,R.color.black));
        }

        productAddon.category = "header";

        if (addon != null) {

            // A positive min_quantity marks the group Required and shows its maximum, so min 1 and
            // max 3 give "Cheese (Required)" and "Max. 3". Otherwise the group is Optional and the
            // max label is hidden but keeps its space.
            if (productAddon.min_quantity > 0) {
                holder.tvAddonName.setText(addon.name+" (Required)");
                holder.tvMaxQty.setText("Max. " + productAddon.max_quantity);
                holder.tvMaxQty.setVisibility(View.VISIBLE);
            } else {
                holder.tvAddonName.setText(addon.name+" (Optional)");
                holder.tvMaxQty.setVisibility(View.INVISIBLE);
            }

            // The holder's list is cleared and refilled on each bind, because a recycled holder
            // still holds the previous group's children and the nested adapter reads this same
            // list.
            holder.subAddons.clear();
            if (addon.children != null && addon.children.size() > 0) {
                holder.subAddons.addAll(addon.children);
            }
            holder.subAddonAdapter.notifyDataSetChanged();
            holder.rvSubAddons.setRecycledViewPool(viewPool);

        } else {
            LogUtils.e("Addon null");
        }

        holder.tvAddonName.setOnClickListener(view -> {
            // Tapping the expanded group collapses it. Tapping another group expands that one and
            // so collapses the previous one.
            if (expandedPosition == position)
                expandedPosition = -1;
            else
                expandedPosition = position;
            notifyDataSetChanged();
        });

        holder.ivCollapseImage.setOnClickListener(view -> {
            if (expandedPosition == position)
                expandedPosition = -1;
            else
                expandedPosition = position;
            notifyDataSetChanged();
        });

        // The listener is reassigned on every bind, so the nested adapter, created once per
        // holder, sends its taps to the group currently bound here.
        holder.subAddonListener = (position1, item) -> {
            ((Addon) item).selected = !((Addon) item).selected;
            // The flag is flipped first and reverted if the group is already full. With
            // max_quantity 2 and selectedQuantity 2, a third selection is undone and a toast is
            // shown. Only the grid is redrawn, and nothing else changes.
            if (((Addon) item).selected) {
                if (productAddon.selectedQuantity >= productAddon.max_quantity) {
                    ((Addon) item).selected = false;
                    ToastUtils.makeLongToast(activity, "You can select maximum " + productAddon.max_quantity + " addons");
                    holder.subAddonAdapter.notifyDataSetChanged();
                    return;
                }
            }

            if (!((Addon) item).selected) {
                productAddon.selectedQuantity--;
                productAddons.get(position).selectedQuantity = productAddon.selectedQuantity;

                // Deselecting passes a new OrderItemAddon carrying only addon_id to remove, so
                // which stored entry is removed depends on how OrderItemAddon defines equality.
                OrderItemAddon orderItemAddon = new OrderItemAddon();
                orderItemAddon.addon_id = ((Addon) item).id;

                productAddon.selectedOrderItemAddon.remove(orderItemAddon);
            } else {
                // Selecting prices the addon for the current order type through
                // MyApp.calculatedAddonPrice. It records an entry with quantity 1, so the total
                // equals that price, stamped with the stored dine-in user's id as the updater.
                productAddon.selectedQuantity++;
                productAddons.get(position).selectedQuantity = productAddon.selectedQuantity;

                ((Addon) item).selected_price = MyApp.calculatedAddonPrice(orderTypeId, ((Addon) item));

                OrderItemAddon orderItemAddon = new OrderItemAddon();
                orderItemAddon.addon_id = ((Addon) item).id;
                orderItemAddon.addon_name = ((Addon) item).name;
                orderItemAddon.price = ((Addon) item).selected_price;
                orderItemAddon.quantity = 1;
                orderItemAddon.total = orderItemAddon.price * orderItemAddon.quantity;
                orderItemAddon.updater_id = MyApp.getInstance().getMyPreferences().getDineinUser().id;

                productAddon.selectedOrderItemAddon.add(orderItemAddon);

                // Filling the group moves the expansion to the next group when there is one. With
                // max_quantity 1 at row 0 of three, a single selection makes expandedPosition 1.
                // The step starts from the current expandedPosition, which equals this row while
                // its grid is visible.
                if (productAddon.selectedQuantity == productAddon.max_quantity) {
                    if (position + 1 < getItemCount())
                        expandedPosition++;
                }

            }

            // The outer refresh redraws the headers and the expansion state; the nested refresh
            // redraws this group's chip colours.
            notifyDataSetChanged();
            holder.subAddonAdapter.notifyDataSetChanged();

        };

    }

    @Override
    public int getItemCount() {
        return productAddons.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RecyclerView rvSubAddons;
        private TextView tvAddonName, tvMaxQty;
        private ImageView ivCollapseImage;
        private CardView cvMainAddon;
        private DineInSubAddonAdapter subAddonAdapter;
        private RecyclerViewItemClickListener subAddonListener;
        private ArrayList<Addon> subAddons = new ArrayList<>();

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            cvMainAddon = itemView.findViewById(R.id.cvMainAddon);
            rvSubAddons = itemView.findViewById(R.id.rvSubAddons);
            tvAddonName = itemView.findViewById(R.id.tvAddonName);
            ivCollapseImage = itemView.findViewById(R.id.ivCollapseIcon);
            tvMaxQty = itemView.findViewById(R.id.tvMax);

            // Each holder builds its nested adapter once over its own subAddons list. Clicks pass
            // through subAddonListener and are ignored while it is still null before the first
            // bind.
            subAddonAdapter = new DineInSubAddonAdapter(subAddons, (position, item) -> {
                if (subAddonListener != null)
                    subAddonListener.onItemClick(position, item);
            });

            rvSubAddons.setAdapter(subAddonAdapter);
            rvSubAddons.setLayoutManager(new GridLayoutManager(itemView.getContext(), 4));
        }
    }
}
