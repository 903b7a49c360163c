/*
 * Lists nearby restaurants, showing each one's name, review rating and a banner taken from its
 * first promotion. The click handler is attached once per holder in the constructor. At tap time
 * it reads the holder's current layout position and passes that position and the matching
 * restaurant to the optional listener.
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
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.alrovik.R;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Restaurant;

import java.util.ArrayList;

public class ExploreNearByRestaurantAdapter extends RecyclerView.Adapter<ExploreNearByRestaurantAdapter.RestaurantViewHolder> {
    private ArrayList<Restaurant> restaurants;
    private RecyclerViewItemClickListener restaurantClickListener;

    public ExploreNearByRestaurantAdapter(ArrayList<Restaurant> restaurants, RecyclerViewItemClickListener restaurantClickListener) {
        this.restaurants = restaurants;
        this.restaurantClickListener = restaurantClickListener;
    }

    @NonNull
    @Override
    public RestaurantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RestaurantViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.explore_nearby_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RestaurantViewHolder holder, int position) {
        final Restaurant restaurant = restaurants.get(position);
        Context context = holder.itemView.getContext();
        holder.tvRestaurant.setText(restaurant.restaurant_name);
        // finalReview is passed straight to the rating bar.
        holder.ratingBar.setRating(restaurant.finalReview);
        // A banner is loaded only when the first promotion has a non-empty promo_image, and the
        // URL actually loaded is that promotion's image_url. A restaurant with no promotions, or
        // an empty promo_image, falls through to the placeholder.
        if (restaurant.promotionList != null && restaurant.promotionList.size() > 0 && !Validators.isNullOrEmpty(restaurant.promotionList.get(0).promo_image)) {
            String url = restaurant.promotionList.get(0).image_url;
            Glide.with(context)
                    .load(url)
                    .placeholder(R.drawable.restaurant_banner_placeholder)
                    .error(R.drawable.restaurant_banner_placeholder)
                    .into(holder.ivRestaurant);
        } else {
            // Loading the placeholder through Glide replaces any pending request on this recycled
            // view, so an earlier restaurant's banner cannot appear here.
            Glide.with(context)
                    .load(R.drawable.restaurant_banner_placeholder)
                    .into(holder.ivRestaurant);
        }
    }

    @Override
    public int getItemCount() {
        return restaurants.size();
    }

    /**
     * Non-static so that the click handler can read the adapter's restaurants list.
     */
    protected class RestaurantViewHolder extends RecyclerView.ViewHolder {
        private TextView tvRestaurant;
        private ImageView ivRestaurant;
        private SimpleRatingBar ratingBar;

        public RestaurantViewHolder(@NonNull View itemView) {
            super(itemView);

            tvRestaurant = itemView.findViewById(R.id.tvRestaurant);
            ivRestaurant = itemView.findViewById(R.id.ivRestaurant);
            ratingBar = itemView.findViewById(R.id.rating);
            CardView cvRestaurant = itemView.findViewById(R.id.cvRestaurant);
            // Set once per holder rather than on each bind. getLayoutPosition is read when the tap
            // happens, so the restaurant passed is the one currently shown in that row.
            cvRestaurant.setOnClickListener(view -> {
                if (restaurantClickListener != null) {
                    restaurantClickListener.onItemClick(getLayoutPosition(), restaurants.get(getLayoutPosition()));
                }
            });
        }
    }
}
