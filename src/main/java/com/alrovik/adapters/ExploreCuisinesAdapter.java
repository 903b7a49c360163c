/*
 * Shows one card per Cuisine with its name and an image loaded through Glide. Tapping a card
 * passes the bound position and the cuisine to the optional listener. The cuisine list is held by
 * reference, so a caller that changes it must notify the adapter.
 */
package com.alrovik.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alrovik.R;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Cuisine;

import java.util.ArrayList;

public class ExploreCuisinesAdapter extends RecyclerView.Adapter<ExploreCuisinesAdapter.CategoryViewHolder> {
    /**
     * The empty initial list is always replaced by the constructor argument.
     */
    private ArrayList<Cuisine> cuisines = new ArrayList<>();
    private RecyclerViewItemClickListener onCategoryClick;

    public ExploreCuisinesAdapter(ArrayList<Cuisine> cuisines, RecyclerViewItemClickListener onCategoryClick) {
        this.cuisines = cuisines;
        this.onCategoryClick = onCategoryClick;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_category_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        final Cuisine cuisine = cuisines.get(position);
        holder.tvCategory.setText(cuisine.name);
        // Remote images are center-cropped. The same placeholder is shown while loading and when
        // loading fails.
        if (!Validators.isNullOrEmpty(cuisine.image)) {
            Glide.with(context)
                    .load(cuisine.image)
                    .centerCrop()
                    .placeholder(R.drawable.restaurant_banner_placeholder)
                    .error(R.drawable.restaurant_banner_placeholder)
                    .into(holder.ivCategory);
        } else {
            // A missing image URL loads the placeholder through Glide as well. Because into()
            // replaces any earlier request on that ImageView, a recycled card cannot later receive
            // another cuisine's image.
            Glide.with(context)
                    .load(R.drawable.restaurant_banner_placeholder)
                    .into(holder.ivCategory);
        }

        // The listener is reset on every bind, so it always captures this bind's position and
        // cuisine.
        holder.cvCategory.setOnClickListener(view -> {
            if (onCategoryClick != null) {
                onCategoryClick.onItemClick(position, cuisine);
            }
        });
    }

    @Override
    public int getItemCount() {
        return cuisines.size();
    }

    protected static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView tvCategory;
        private ImageView ivCategory;
        private CardView cvCategory;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            tvCategory = itemView.findViewById(R.id.tvCategory);
            ivCategory = itemView.findViewById(R.id.ivCategory);
            cvCategory = itemView.findViewById(R.id.cvCuisine);
        }
    }
}
