/*
 * Renders restaurant cards in a RecyclerView from a caller-supplied list of Restaurant models.
 * onBindViewHolder fills the name, delivery fee, minimum order, distance, rating, logo, banner,
 * offer text and open, closed or pre-order state. The card click reports the holder's current
 * layout position and its restaurant. The heart click checks the stored login details first, sends
 * a signed-out user to AuthActivity, and otherwise toggles the model's isFavourite before
 * reporting it. The context field is refreshed on each create and bind, so Glide and the sign-in
 * Intent use the context of the views on screen.
 */
package com.alrovik.adapters;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.AuthActivity;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Restaurant;

import java.util.ArrayList;

public class RestaurantAdapter extends RecyclerView.Adapter<RestaurantAdapter.RestaurantViewHolder> {

    private RecyclerViewItemClickListener restaurantclickListener;
    private RecyclerViewItemClickListener favouriteClickListener;
    /**
     * Context of the view most recently created or bound. It is reassigned in onCreateViewHolder
     * and onBindViewHolder and read by the Glide loads and by the login Intent in the heart
     * listener.
     */
    private Context activity;
    private ArrayList<Restaurant> restaurants = new ArrayList<>();

    /**
     * The favourites listener comes first and the card listener second. Either may be null,
     * because both are null-checked before each call.
     */
    public RestaurantAdapter(ArrayList<Restaurant> restaurants,RecyclerViewItemClickListener favouriteClickListener, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        // The list is held by reference, so the caller's list and this adapter share the same
        // Restaurant objects and the same isFavourite changes.
        this.restaurants = restaurants;
        this.favouriteClickListener = favouriteClickListener;
        this.restaurantclickListener = recyclerViewItemClickListener;
    }

    @NonNull
    @Override
    public RestaurantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        activity = parent.getContext();
        return new RestaurantViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_restaurant_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RestaurantViewHolder holder, final int position) {
        activity = holder.itemView.getContext();
        final Restaurant restaurant = restaurants.get(position);
        holder.tvRestaurant.setText(restaurant.restaurant_name);
        // delivery_charge is text, and a value that does not parse as a float throws
        // NumberFormatException and stops the bind. For example, "2.5" gives 2.5 > 0, so the label
        // is built from the currency symbol, the df-formatted amount and " Del Fee"; "0" falls
        // through to "Free Del".
        float charge = Float.parseFloat(restaurant.delivery_charge);
        if (charge > 0) {
            holder.tvDeliveryFee.setText(CommonFunctions.StringAppender(MyApp.getInstance().getCurrencySymbol(), CommonFunctions.df.format(charge), " Del Fee"));

        } else {

            holder.tvDeliveryFee.setText("Free Del");
        }
        // This is separate from the numeric charge above: the row shows only when deliveryCharge
        // equals "yes", ignoring case. INVISIBLE rather than GONE keeps its space, so the card
        // layout does not shift.
        if (restaurant.deliveryCharge != null && restaurant.deliveryCharge.equalsIgnoreCase("yes")) {
            holder.llFreeDelivery.setVisibility(View.VISIBLE);
        } else {
            holder.llFreeDelivery.setVisibility(View.INVISIBLE);
        }
        holder.tvMinOrder.setText(CommonFunctions.StringAppender(MyApp.getInstance().getCurrencySymbol(), CommonFunctions.df.format((restaurant.minimum_order)), " min cost"));
        holder.tvDistance.setText(CommonFunctions.StringAppender(String.valueOf(restaurant.to_distance), " miles"));
        // currentStatus is matched ignoring case and must not be null. "closed" shows only the
        // closed tag at 20sp, and "open" hides both tags and sets the name to 24sp. "preorder" or
        // "pre-order" shows both tags at 20sp. Any other status hides both tags and sets no text
        // size.
        if (restaurant.currentStatus.equalsIgnoreCase("closed")) {
            holder.tvClosed.setVisibility(View.VISIBLE);
            holder.tvPreorder.setVisibility(View.GONE);
            holder.tvRestaurant.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        } else if (restaurant.currentStatus.equalsIgnoreCase("open")) {
            holder.tvClosed.setVisibility(View.GONE);
            holder.tvPreorder.setVisibility(View.GONE);
            holder.tvRestaurant.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        } else if (restaurant.currentStatus.equalsIgnoreCase("preorder") || restaurant.currentStatus.equalsIgnoreCase("pre-order")) {
            holder.tvClosed.setVisibility(View.VISIBLE);
            holder.tvPreorder.setVisibility(View.VISIBLE);
            holder.tvRestaurant.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        } else {
            holder.tvClosed.setVisibility(View.GONE);
            holder.tvPreorder.setVisibility(View.GONE);
        }
        // The loading state and a failed load both show the same logo placeholder.
        Glide.with(activity).load(restaurant.restaurant_logo).placeholder(R.drawable.restaurant_logo_placeholder).error(R.drawable.restaurant_logo_placeholder).into(holder.ivRestaurantLogo);
        holder.ratingBar.setRating(restaurant.finalReview);
        // The banner uses only the first promotion, and only when that promotion's promo_image is
        // non-empty; the URL actually loaded is its image_url. Otherwise the placeholder drawable
        // is loaded through Glide, which replaces any earlier request on the recycled view.
        if (restaurant.promotionList != null && restaurant.promotionList.size() > 0 && !Validators.isNullOrEmpty(restaurant.promotionList.get(0).promo_image)) {
            String url = restaurant.promotionList.get(0).image_url;
            Glide.with(activity).load(url).placeholder(R.drawable.restaurant_banner_placeholder).error(R.drawable.restaurant_banner_placeholder).into(holder.ivRestaurantBanner);

        } else {
            Glide.with(activity).load(R.drawable.restaurant_banner_placeholder).into(holder.ivRestaurantBanner);
        }
        // Offer names appear only for open restaurants, joined with ", " and with no trailing
        // separator. For example, offers "10% off" and "Free drink" build "10% off, Free drink".
        // setSelected(true) is what lets a TextView set to marquee ellipsizing start scrolling.
        if (restaurant.offertexts != null && restaurant.offertexts.size() > 0) {
            if (restaurant.currentStatus.equalsIgnoreCase("open")) {
                StringBuilder texts = new StringBuilder();
                for (int i = 0; i < restaurant.offertexts.size(); i++) {
                    texts.append(restaurant.offertexts.get(i).offer_name);
                    if (i != (restaurant.offertexts.size() - 1)) {
                        texts.append(", ");
                    }
                }
                holder.tvDiscount.setSelected(true);
                holder.tvDiscount.setText(texts.toString());
                holder.tvDiscount.setVisibility(View.VISIBLE);

            } else {

                holder.tvDiscount.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.tvDiscount.setSelected(false);
            holder.tvDiscount.setVisibility(View.INVISIBLE);
        }
        // The heart icon is set on every bind because holders are recycled and would otherwise
        // keep the previous restaurant's icon.
        if (restaurant.isFavourite) {
            holder.ivFavouriteImage.setImageResource(R.drawable.ic_baseline_favorite_24);
        } else {
            holder.ivFavouriteImage.setImageResource(R.drawable.ic_baseline_favorite_border_24);
        }
        // The listener captures this bind's restaurant and position. When the logged-in user
        // details are null, AuthActivity opens and the flag is left unchanged. Otherwise the
        // model's isFavourite flips, the Lottie view plays or pauses, the icon switches, and the
        // listener receives the model with its flag already flipped.
        holder.ivFavouriteImage.setOnClickListener(view -> {
            if (MyApp.getInstance().getMyPreferences().getLoggedInUserDetails() == null) {
                Intent intent = new Intent(activity, AuthActivity.class);
                activity.startActivity(intent);
            } else {

                restaurant.isFavourite = !restaurant.isFavourite;
                if (restaurant.isFavourite) {
                    holder.ivFavourite.playAnimation();
                    holder.ivFavouriteImage.setImageResource(R.drawable.ic_baseline_favorite_24);
                } else {
                    holder.ivFavourite.pauseAnimation();
                    holder.ivFavouriteImage.setImageResource(R.drawable.ic_baseline_favorite_border_24);
                }
                if (favouriteClickListener != null) {
                    favouriteClickListener.onItemClick(position, restaurant);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return restaurants.size();
    }

    /**
     * Non-static so the card click can read the adapter's restaurants list and listener.
     */
    protected class RestaurantViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivRestaurantLogo;
        private ImageView ivRestaurantBanner;
        private TextView tvRestaurant;
        private TextView tvDiscount;
        private TextView tvMinOrder;
        private TextView tvDistance;
        private TextView tvDeliveryFee;
        private TextView tvClosed;
        private TextView tvPreorder;
        private ImageView ivFavouriteImage;
        private SimpleRatingBar ratingBar;
        private CardView cvRestaurant;
        private LottieAnimationView ivFavourite;
        private LinearLayout llDistance;
        private LinearLayout llFreeDelivery;
        private LinearLayout llMinOrder;

        public RestaurantViewHolder(View view) {
            super(view);
            tvRestaurant = view.findViewById(R.id.tvRestaurant);
            tvClosed = view.findViewById(R.id.tvClosed);
            tvPreorder = view.findViewById(R.id.tvPreOrder);
            tvDiscount = view.findViewById(R.id.tvDiscount);
            tvMinOrder = view.findViewById(R.id.tvMinOrder);
            tvDistance = view.findViewById(R.id.tvDistance);
            tvDeliveryFee = view.findViewById(R.id.tvDeliveryFee);
            ratingBar = view.findViewById(R.id.rating);
            ivFavourite = view.findViewById(R.id.ivFavourite);
            ivFavouriteImage = view.findViewById(R.id.ivFavouriteImage);
            ivRestaurantBanner = view.findViewById(R.id.ivRestaurantBanner);
            ivRestaurantLogo = view.findViewById(R.id.ivRestaurantLogo);
            cvRestaurant = view.findViewById(R.id.cvRestaurant);
            llDistance = view.findViewById(R.id.llDistance);
            llFreeDelivery = view.findViewById(R.id.llDeliveryFee);
            llMinOrder = view.findViewById(R.id.llMinOrder);
            // The tap reads getLayoutPosition() at click time rather than at bind time, so it
            // indexes the list at the holder's current place. With a null listener the tap does
            // nothing.
            cvRestaurant.setOnClickListener(view1 -> {
                if (restaurantclickListener != null) {
                    restaurantclickListener.onItemClick(getLayoutPosition(), restaurants.get(getLayoutPosition()));
                }
            });
        }
    }


}
