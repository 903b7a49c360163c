/*
 * Binds a list of favourite restaurants to cards showing name, delivery fee, order count, minimum
 * order, distance, logo, banner, rating and open or closed state. The activity supplies the list
 * and two listeners: one fired from the heart icon, one from a tap on the card. Tapping the heart
 * with no logged-in user opens AuthActivity instead of notifying, and card taps resolve the row
 * from the holder's current layout position.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.AuthActivity;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.FavouriteRestaurant;

import java.util.ArrayList;

public class FavouriteRestaurantAdapter extends
        RecyclerView.Adapter<FavouriteRestaurantAdapter.RestaurantViewHolder> {

    private Activity activity;
    private ArrayList<FavouriteRestaurant> restaurants = new ArrayList<>();


    /**
     * Receives the bound position and restaurant when a logged-in user taps the heart icon.
     */
    private RecyclerViewItemClickListener favouriteClickListener;
    /**
     * Receives the layout position and the restaurant at that index when the card itself is
     * tapped.
     */
    private RecyclerViewItemClickListener restaurantClickListener;

    public FavouriteRestaurantAdapter(Activity activity,
                                      ArrayList<FavouriteRestaurant> restaurants,
                                      RecyclerViewItemClickListener favouriteClickListener,
                                      RecyclerViewItemClickListener restaurantClickListener) {
        this.activity = activity;
        this.restaurants = restaurants;

        this.favouriteClickListener = favouriteClickListener;         //Listeners
        this.restaurantClickListener = restaurantClickListener;
    }

    @NonNull
    @Override
    public RestaurantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RestaurantViewHolder(LayoutInflater.from(activity)
                .inflate(R.layout.favourite_restaurant_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RestaurantViewHolder holder, int position) {
        final FavouriteRestaurant restaurant = restaurants.get(position);
        // The nested details object supplies name, currency, minimum order and closed flag, so it
        // must be non-null for every restaurant.
        final FavouriteRestaurant.RestaurantMiniDetails miniDetails = restaurant.RestaurantsDetails;
        holder.tvRestaurant.setText(miniDetails.restaurant_name);          //Restaurant name

        // A positive charge shows the app currency symbol, the charge formatted by MyApp.df and "
        // del fee"; zero or a negative value shows "Free del".
        if (restaurant.deliveryCharge > 0) {
            holder.tvFreeDelivery.setText(CommonFunctions.StringAppender(MyApp.getInstance().getCurrencySymbol(),
                    MyApp.df.format(restaurant.deliveryCharge), " del fee"));
        } else
            holder.tvFreeDelivery.setText("Free del");

        // %d needs an integral Ordercount; a count of 4 reads "You have ordered 4 times before".
        holder.tvOrderCount.setText(String.format("You have ordered %d times before", restaurant.Ordercount));
        //Min Order formatting
        holder.tvMinOrder.setText(CommonFunctions.StringAppender(miniDetails.currency,
                String.valueOf(miniDetails.minimum_order), " min cost"));

        //Distance formatting
        if (!Validators.isNullOrEmpty(restaurant.distance))             //Distance
            holder.tvDistance.setText(CommonFunctions.StringAppender(restaurant.distance, " miles"));
        else
            holder.llDistance.setVisibility(View.GONE);

        //Logo loading
        Glide.with(activity).load(restaurant.logo_path)
                .placeholder(R.drawable.restaurant_logo_placeholder)
                .error(R.drawable.restaurant_logo_placeholder).into(holder.ivRestaurantLogo);

//Final rating
        holder.ratingBar.setRating(restaurant.finalReview);

        // The banner is loaded from the first promotion's image_url only when the list is
        // non-empty and that promotion's promo_image is non-empty; otherwise the banner
        // placeholder is loaded directly, so a recycled holder does not keep an earlier banner.
        if (restaurant.promotionList != null && restaurant.promotionList.size() > 0 &&
                !Validators.isNullOrEmpty(restaurant.promotionList.get(0).promo_image)) {
            String image_url = restaurant.promotionList.get(0).image_url;
            Glide.with(activity).load(image_url).placeholder(R.drawable.restaurant_banner_placeholder)
                    .error(R.drawable.restaurant_banner_placeholder).into(holder.ivRestaurantBanner);
        } else
            Glide.with(activity).load(R.drawable.restaurant_banner_placeholder).into(holder.ivRestaurantBanner);


        // Every row in this list is a favourite, so the filled heart is set unconditionally on
        // each bind.
        holder.ivFavourite.setImageResource(R.drawable.ic_baseline_favorite_24);

        // The listener gets the position and restaurant captured at bind time;
        // notifyDataSetChanged runs first and rebinds every visible row.
        holder.ivFavourite.setOnClickListener(v -> {
            if (MyApp.getInstance().getMyPreferences().getLoggedInUserDetails() == null) {
                activity.startActivity(new Intent(activity, AuthActivity.class));
            } else {
                notifyDataSetChanged();
                if (favouriteClickListener != null)
                    favouriteClickListener.onItemClick(position, restaurant);
            }
        });

        // close is compared as the string "1" and must be non-null; a closed restaurant shows the
        // closed label and dims name, rating and order count to 0.8 alpha, and the else branch
        // restores full alpha because holders are reused across rows.
        if (miniDetails.close.equals("1")) {         //Restaurant closed
            holder.tvClosed.setVisibility(View.VISIBLE);
            holder.tvRestaurant.setAlpha(0.8f);
            holder.ratingBar.setAlpha(0.8f);
            holder.tvOrderCount.setAlpha(0.8f);
        } else {
            holder.tvClosed.setVisibility(View.GONE);
            holder.tvRestaurant.setAlpha(1f);
            holder.ratingBar.setAlpha(1f);
            holder.tvOrderCount.setAlpha(1f);
        }
    }

    @Override
    public int getItemCount() {
        return restaurants.size();
    }

    /**
     * Holds the card's child views; the card click listener is attached once here rather than per
     * bind, so it uses getLayoutPosition() at click time to find the current restaurant.
     */
    protected class RestaurantViewHolder extends RecyclerView.ViewHolder {

        private SimpleRatingBar ratingBar;

        private ImageView ivFavourite;
        private ImageView ivRestaurantBanner;
        private ImageView ivRestaurantLogo;

        private LinearLayout llDistance;
        private LinearLayout llFreeDelivery;
        private LinearLayout llMinOrder;

        private CardView cvRestaurant;

        private TextView tvRestaurant;
        private TextView tvOrderCount;
        private TextView tvClosed;
        private TextView tvDistance;
        private TextView tvFreeDelivery;
        private TextView tvMinOrder;

        public RestaurantViewHolder(@NonNull View itemView) {
            super(itemView);

            tvRestaurant = itemView.findViewById(R.id.tvRestaurant);
            tvOrderCount = itemView.findViewById(R.id.tvOrderCount);
            tvClosed = itemView.findViewById(R.id.tvClosed);
            tvMinOrder = itemView.findViewById(R.id.tvMinOrder);
            tvDistance = itemView.findViewById(R.id.tvDistance);
            tvFreeDelivery = itemView.findViewById(R.id.tvDeliveryFee);

            ratingBar = itemView.findViewById(R.id.rating);

            ivFavourite = itemView.findViewById(R.id.ivFavourite);
            ivRestaurantBanner = itemView.findViewById(R.id.ivRestaurantBanner);
            ivRestaurantLogo = itemView.findViewById(R.id.ivRestaurantLogo);

            cvRestaurant = itemView.findViewById(R.id.cvRestaurant);

            llDistance = itemView.findViewById(R.id.llDistance);
            llFreeDelivery = itemView.findViewById(R.id.llDeliveryFee);
            llMinOrder = itemView.findViewById(R.id.llMinOrder);

            cvRestaurant.setOnClickListener(v -> {
                if (restaurantClickListener != null)
                    restaurantClickListener.onItemClick(getLayoutPosition(), restaurants.get(getLayoutPosition()));
            });

        }
    }
}
