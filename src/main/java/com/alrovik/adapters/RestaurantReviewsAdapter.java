/*
 * Lists customer reviews, each with its message, star rating, creation date, optional reviewer
 * first name and optional restaurant reply. Rows are inflated with the Activity passed to the
 * constructor rather than with the parent's context.
 */
package com.alrovik.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.alrovik.R;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.RecyclerViewItemClickListener;
import com.alrovik.models.Review;

import java.util.ArrayList;

public class RestaurantReviewsAdapter extends RecyclerView.Adapter<RestaurantReviewsAdapter.RestaurantViewHolder> {

    private RecyclerViewItemClickListener recyclerViewItemClickListener;
    private Activity activity;
    private ArrayList<Review> reviews = new ArrayList<>();

    public RestaurantReviewsAdapter(Activity activity, ArrayList<Review> reviews, RecyclerViewItemClickListener recyclerViewItemClickListener) {
        this.activity = activity;
        this.reviews = reviews;
        this.recyclerViewItemClickListener = recyclerViewItemClickListener;


    }

    @NonNull
    @Override
    public RestaurantViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params without
        // attaching the view; RecyclerView attaches it itself.
        return new RestaurantViewHolder(LayoutInflater.from(activity).inflate(R.layout.restaurant_review_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RestaurantViewHolder holder, final int position) {
        Review review = reviews.get(position);
        holder.tvReview.setText(review.message);
        // The reply block shows only for a non-empty responce. GONE removes its space, and the
        // explicit else resets recycled holders that showed a reply before.
        if (!Validators.isNullOrEmpty(review.responce)) {
            holder.llRestaurantReply.setVisibility(View.VISIBLE);
            holder.tvRestaurantReply.setText(review.responce);

        } else {
            holder.llRestaurantReply.setVisibility(View.GONE);
        }
        // Only null hides the name; an empty first_name still shows the view, with no text.
        if (review.first_name != null) {
            holder.tvRatingUserName.setVisibility(View.VISIBLE);
            holder.tvRatingUserName.setText(review.first_name);
        } else {

            holder.tvRatingUserName.setVisibility(View.GONE);

        }

        holder.userRating.setRating(review.rating);
        // created goes through formatTimestampZulu with the dd/MM/yyyy pattern: two-digit day,
        // two-digit month and four-digit year separated by slashes.
        holder.tvDate.setText(CommonFunctions.formatTimestampZulu(review.created, "dd/MM/yyyy"));

    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    /**
     * An inner, non-static class, though its constructor only looks up the six views.
     */
    protected class RestaurantViewHolder extends RecyclerView.ViewHolder {

        private TextView tvDate;
        private LinearLayout llRestaurantReply;
        private TextView tvRestaurantReply;
        private TextView tvReview;
        private TextView tvRatingUserName;
        private SimpleRatingBar userRating;


        public RestaurantViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.tvReviewDate);
            tvRestaurantReply = view.findViewById(R.id.tvRestaurantReply);
            tvReview = view.findViewById(R.id.tvReview);
            tvRatingUserName = view.findViewById(R.id.tvRatingUserName);
            llRestaurantReply = view.findViewById(R.id.llRestaurantReply);
            userRating = view.findViewById(R.id.userRating);


        }
    }


}
