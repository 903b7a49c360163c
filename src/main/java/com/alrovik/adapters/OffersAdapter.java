/*
 * Binds a list of offer summaries into a RecyclerView in one of two layouts, chosen once by the
 * restaurantOffers flag set in the constructor. onCreateViewHolder and onBindViewHolder read the
 * same flag, and nothing changes it after construction, so each bound holder is always of the type
 * that the cast in onBindViewHolder expects. The home layout only shows title and subtitle. The
 * restaurant layout also tints each card from a three-colour cycle and sets the alignment of title
 * and subtitle from the item's position.
 */
package com.alrovik.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.R;
import com.alrovik.models.OfferSimplify;

import java.util.ArrayList;

public class OffersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used only as the context for inflating item layouts.
     */
    private Activity activity;
    /**
     * The caller's list is kept by reference and read by index, so later changes to it show only
     * after the caller notifies the adapter.
     */
    private ArrayList<OfferSimplify> objects;
    /**
     * Chooses both the layout and the binding path; it stays false unless the three-argument
     * constructor sets it.
     */
    private boolean restaurantOffers;

    /**
     * Leaves restaurantOffers false, so every item uses the home layout.
     */
    public OffersAdapter(Activity activity, ArrayList<OfferSimplify> objects) {
        this.objects = objects;
        this.activity = activity;
    }

    public OffersAdapter(Activity activity, ArrayList<OfferSimplify> objects, boolean restaurantOffers) {
        this.objects = objects;
        this.restaurantOffers = restaurantOffers;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (restaurantOffers) {
            return new RestaurantOfferViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_restaurant_offer, parent, false));
        }

        return new HomeOfferViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_restaurant_offer_home, parent, false));
    }

    @SuppressLint({"RtlHardcoded", "UseCompatLoadingForColorStateLists"})
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (restaurantOffers) {
            RestaurantOfferViewHolder holder = (RestaurantOfferViewHolder) viewHolder;
            OfferSimplify item = objects.get(position);
            holder.tvTitle.setText(item.title);
            holder.tvSubTitle.setText(item.subtitle);

            // Card colour cycles by position: positions 0, 3 and 6 get brand_color, 1, 4 and 7 get
            // main_app_brand_color, and 2, 5 and 8 get center_card.
            int[] color = new int[]{R.color.brand_color, R.color.main_app_brand_color, R.color.center_card};

            holder.cvOffer.setCardBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), color[position % 3]));

            // A fresh params object is made on each bind, and every branch below sets both params
            // and text alignment, so a recycled holder never keeps the previous item's layout.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
            // r is the 1-based position, so every third item (positions 2, 5, 8 and so on) is
            // centred.
            int r = position + 1;

            if (r % 3 == 0) {
                layoutParams.weight = 1f;
                layoutParams.gravity = Gravity.CENTER;
                holder.tvTitle.setLayoutParams(layoutParams);
                holder.tvSubTitle.setLayoutParams(layoutParams);
                holder.tvTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                holder.tvSubTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            } else {
                // The first five positions have their own rules: position 0 is start-aligned,
                // position 1 is end-aligned, and positions 3 and 4 follow the parity of r.
                if (position <= 4) {
                    if (position == 0) {
                        layoutParams.weight = 1f;
                        // Uses absolute LEFT rather than START, so this first item stays on the
                        // left even in right-to-left layouts.
                        layoutParams.gravity = Gravity.LEFT;
                        holder.tvTitle.setLayoutParams(layoutParams);
                        holder.tvSubTitle.setLayoutParams(layoutParams);
                        holder.tvTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                        holder.tvSubTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    } else if (position == 1) {
                        layoutParams.weight = 1f;
                        layoutParams.gravity = Gravity.END;
                        holder.tvTitle.setLayoutParams(layoutParams);
                        holder.tvSubTitle.setLayoutParams(layoutParams);
                        holder.tvTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                        holder.tvSubTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                    } else {
                        // Position 4 gives r = 5, which is odd, so it is end-aligned; position 3
                        // gives r = 4 and falls to the start-aligned branch.
                        if (r % 2 != 0) {
                            layoutParams.weight = 1f;
                            layoutParams.gravity = Gravity.END;
                            holder.tvTitle.setLayoutParams(layoutParams);
                            holder.tvSubTitle.setLayoutParams(layoutParams);
                            holder.tvTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                            holder.tvSubTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                        } else {
                            // Gravity stays END here while the text itself is start-aligned.
                            layoutParams.weight = 1f;
                            layoutParams.gravity = Gravity.END;
                            holder.tvTitle.setLayoutParams(layoutParams);
                            holder.tvSubTitle.setLayoutParams(layoutParams);
                            holder.tvTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                            holder.tvSubTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                        }
                    }
                } else {
                    // From position 6 on, the parity of the position itself decides: positions 6
                    // and 10 are start-aligned, and positions 7 and 9 are end-aligned.
                    if (position % 2 != 0) {
                        layoutParams.weight = 1f;
                        layoutParams.gravity = Gravity.END;
                        holder.tvTitle.setLayoutParams(layoutParams);
                        holder.tvSubTitle.setLayoutParams(layoutParams);
                        holder.tvTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                        holder.tvSubTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                    } else {
                        layoutParams.weight = 1f;
                        layoutParams.gravity = Gravity.END;
                        holder.tvTitle.setLayoutParams(layoutParams);
                        holder.tvSubTitle.setLayoutParams(layoutParams);
                        holder.tvTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                        holder.tvSubTitle.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    }
                }
            }
        } else {
            // Home layout: only title and subtitle are set, with no colour or alignment changes.
            HomeOfferViewHolder holder = (HomeOfferViewHolder) viewHolder;
            OfferSimplify item = objects.get(position);
            holder.tvTitle.setText(item.title);
            holder.tvSubTitle.setText(item.subtitle);
        }
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    /**
     * Holder for item_restaurant_offer_home, which has no card view to tint.
     */
    protected static class HomeOfferViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvSubTitle;

        public HomeOfferViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubtitle);
        }
    }

    /**
     * Holder for item_restaurant_offer; cvOffer is the card whose background onBindViewHolder
     * tints.
     */
    protected static class RestaurantOfferViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTitle;
        private TextView tvSubTitle;
        private CardView cvOffer;

        public RestaurantOfferViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvSubTitle = itemView.findViewById(R.id.tvSubtitle);
            cvOffer = itemView.findViewById(R.id.cvOffer);
        }
    }
}
