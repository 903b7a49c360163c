/*
 * Shows each ingredient of a dine-in product as a row with its name, price and quantity, and lets
 * the user add more, take some away or mark it removed. Each bind chooses which of the plus,
 * minus, remove and "removed" views to show from the ingredient's quantity, its removed flag and
 * its with/without permissions. The click handlers change the ProductIngredients object in the
 * list directly. Plus taps are reported to the "with" listener, and minus and remove taps to the
 * "without" listener. Each handler then rebinds the whole list so the visibility rules are applied
 * again to the new values.
 */
package com.alrovik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.DineinModels.ProductIngredients;

import java.util.ArrayList;

public class DineInIngredientsAdapter extends RecyclerView.Adapter<DineInIngredientsAdapter.ViewHolder> {
    private ArrayList<ProductIngredients> productIngredients;
    /**
     * withItemClickListener is told about plus taps, and withoutItemClickListener about minus and
     * remove taps; either may be null, and then that tap reports nothing.
     */
    private RecyclerViewItemClickListener withItemClickListener, withoutItemClickListener;

    public DineInIngredientsAdapter(ArrayList<ProductIngredients> productIngredients,
                                    RecyclerViewItemClickListener withItemClickListener,
                                    RecyclerViewItemClickListener withoutItemClickListener) {
        this.productIngredients = productIngredients;
        this.withItemClickListener = withItemClickListener;
        this.withoutItemClickListener = withoutItemClickListener;
    }

    @NonNull
    @Override
    public DineInIngredientsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ingredients, parent, false);
        return new DineInIngredientsAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull DineInIngredientsAdapter.ViewHolder holder, int position) {
        ProductIngredients ingredients = productIngredients.get(position);

        holder.tvIngredientName.setText(ingredients.ingredient_name);
        // The price is shown as the app's currency symbol followed directly by the raw price
        // value, with no number formatting.
        holder.tvIngredientPrice.setText(MyApp.getInstance().getCurrencySymbol() + ingredients.price);
        holder.tvIngredientQty.setText(String.valueOf(ingredients.quantity));

        Context context = holder.itemView.getContext();

        // Every branch sets every view it toggles, because a recycled holder keeps the visibility
        // of the row it showed before. INVISIBLE keeps a control's space so the row layout stays
        // aligned, while GONE collapses it.
        if (ingredients.quantity > 0) { //with ingredients
            // A removed ingredient is stored as quantity 1 with isAlreadyRemoved set. Its row
            // shows only the removed label and the plus control, and plus undoes the removal.
            if (ingredients.isAlreadyRemoved) {
                holder.tvRemoved.setVisibility(View.VISIBLE);
                holder.tvRemove.setVisibility(View.INVISIBLE);
                holder.rlPlusModified.setVisibility(View.VISIBLE);
                holder.rlMinusModify.setVisibility(View.INVISIBLE);
                holder.tvIngredientQty.setVisibility(View.GONE);
            } else {
                holder.tvRemoved.setVisibility(View.GONE);
                if (ingredients.without) {
                    holder.tvRemove.setVisibility(View.VISIBLE);
                } else {
                    holder.tvRemove.setVisibility(View.INVISIBLE);
                }
                if (ingredients.with) {
                    holder.rlPlusModified.setVisibility(View.VISIBLE);
                } else {
                    holder.rlPlusModified.setVisibility(View.INVISIBLE);
                }
                holder.rlMinusModify.setVisibility(View.VISIBLE);
                holder.tvIngredientQty.setVisibility(View.VISIBLE);
            }

        } else { //without ingredients
            // At zero quantity, minus and remove are offered together only when the ingredient
            // allows "without", and plus only when it allows "with".
            holder.tvRemoved.setVisibility(View.GONE);
            holder.tvIngredientQty.setVisibility(View.VISIBLE);

            if (ingredients.with) {
                holder.rlPlusModified.setVisibility(View.VISIBLE);
            } else {
                holder.rlPlusModified.setVisibility(View.INVISIBLE);
            }

            if (ingredients.without) {
                holder.rlMinusModify.setVisibility(View.VISIBLE);
                holder.tvRemove.setVisibility(View.VISIBLE);
            } else {
                holder.rlMinusModify.setVisibility(View.INVISIBLE);
                holder.tvRemove.setVisibility(View.INVISIBLE);
            }
        }

        //Plus
        holder.rlPlusModified.setOnClickListener(v -> {
            // Plus on a removed ingredient restores it to quantity 0 rather than adding one, so
            // quantity 1 removed becomes quantity 0 not removed. Otherwise plus adds one, so 2
            // becomes 3, and no upper limit is checked here.
            if (ingredients.isAlreadyRemoved) {
                ingredients.quantity = 0;
                ingredients.isAlreadyRemoved = false;
            } else {
                ingredients.quantity++;
            }

            if(withItemClickListener!=null){
                withItemClickListener.onItemClick(position,ingredients);
            }
            // The whole list is rebound so that this row's visibility branch is evaluated again
            // from the changed fields.
            notifyDataSetChanged();
        });

        //Minus
        holder.rlMinusModify.setOnClickListener(v -> {
            // Minus lowers a positive quantity by one. At zero, or when the ingredient is already
            // removed, it marks it removed with quantity 1. For example, 2 becomes 1, then 0, then
            // removed with quantity 1.
            if (ingredients.quantity > 0 && !ingredients.isAlreadyRemoved) {
                ingredients.quantity--;
                ingredients.isAlreadyRemoved = false;
            } else {
                ingredients.quantity = 1;
                ingredients.isAlreadyRemoved = true;
            }

            if(withoutItemClickListener!=null){
                withoutItemClickListener.onItemClick(position,ingredients);
            }
            notifyDataSetChanged();
        });

        //Remove
        holder.tvRemove.setOnClickListener(v -> {
            // Remove jumps straight to the removed state whatever the current quantity, so
            // quantity 3 becomes quantity 1 removed. The "without" listener is called only after
            // the list refresh has been requested.
            ingredients.quantity = 1;
            holder.tvRemove.setVisibility(View.INVISIBLE);
            ingredients.isAlreadyRemoved = true;
            notifyDataSetChanged();

            if(withoutItemClickListener!=null){
                withoutItemClickListener.onItemClick(position,ingredients);
            }
        });

    }

    @Override
    public int getItemCount() {
        return productIngredients.size();
    }

    /**
     * Caches the row's views from item_ingredients so that binding does not search the layout each
     * time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvRemove, tvRemoved, tvIngredientName, tvIngredientPrice, tvIngredientQty;
        ImageView ivMinus, ivPlus;
        RelativeLayout rlMinusModify, rlPlusModified;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvRemove = itemView.findViewById(R.id.tvRemove);
            tvRemoved = itemView.findViewById(R.id.tvRemoved);
            tvIngredientName = itemView.findViewById(R.id.tvIngredientName);
            tvIngredientPrice = itemView.findViewById(R.id.tvIngredientPrice);
            ivMinus = itemView.findViewById(R.id.ivMinusModified);
            ivPlus = itemView.findViewById(R.id.ivPlusModified);
            rlMinusModify = itemView.findViewById(R.id.rlMinusModified);
            rlPlusModified = itemView.findViewById(R.id.rlPlusModified);
            tvIngredientQty = itemView.findViewById(R.id.tvIngredientQty);
        }
    }
}
