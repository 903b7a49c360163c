/*
 * Shows the reviews and rating summary for the current restaurant. initViews takes the restaurant
 * from MyApp.openedRestaurantDetails, or else from stored preferences, and wires the list, rating
 * text and rating bar. After super.onViewCreated, fetchReviews requests every review for that
 * restaurant id without paging and stores the Gson-parsed list on the restaurant. updateViews then
 * copies the reviews into the adapter's list and fills the summary, using the views that initViews
 * found.
 */
package com.alrovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.adapters.RestaurantReviewsAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.Review;
import com.alrovik.network.ApiEndPoints;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class RestaurantReviewsFragment extends BaseFragment {

    public static RestaurantReviewsFragment getInstance() {
        RestaurantReviewsFragment fragment=new RestaurantReviewsFragment();
        Bundle bundle=new Bundle();
        fragment.setArguments(bundle);
        return  fragment;
    }

    private TextView tvAverageRating, tvRatingInfo;
    private SimpleRatingBar ratingBar;

    private RestaurantReviewsAdapter reviewsAdapter;
    private RecyclerView rvReviews;
    private BusinessRestaurant restaurant;
    private ArrayList<Review> reviews=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reviews, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        fetchReviews();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Any exception while choosing the restaurant or finding views is only logged, so
        // fetchReviews still runs afterwards.
        try {
            if (MyApp.openedRestaurantDetails!=null){
                this.restaurant= MyApp.openedRestaurantDetails;
            }else {
                this.restaurant=myApp.getMyPreferences().getCurrentRestaurantDetail();
            }

            rvReviews = view.findViewById(R.id.rvNearBy);

            tvAverageRating = view.findViewById(R.id.tvAverageRating);
            tvRatingInfo = view.findViewById(R.id.tvRatingInfo);
            ratingBar = view.findViewById(R.id.rating);

            reviewsAdapter = new RestaurantReviewsAdapter(getActivity(), reviews, (pos, object)->reviewClick(pos,object));
            rvReviews.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
            rvReviews.setAdapter(reviewsAdapter);

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void fetchReviews() {
        // With no restaurant there is nothing to request; updateViews then changes nothing,
        // because its guard needs a restaurant.
        if (restaurant == null) {
            updateViews();
            return;
        }
        // nopaginate=1 asks for the whole review list in one response, which is parsed as a JSON
        // array below.
        AndroidNetworking.get(ApiEndPoints.reviews)
                .addQueryParameter("restaurant_id", String.valueOf(restaurant.id))
                .addQueryParameter("nopaginate", "1")
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // The TypeToken subclass keeps the generic List<Review> type at runtime so
                        // Gson can build Review objects rather than plain maps.
                        Type reviewsList = new TypeToken<List<Review>>() {}.getType();

                        if (restaurant != null) {
                            restaurant.reviews = new Gson().fromJson(response.toString(), reviewsList);
                        }
                        updateViews();
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        // On failure, updateViews still shows any reviews the restaurant object
                        // already carried.
                        updateViews();
                    }
                });
    }

    private void updateViews() {
        // An empty or missing review list leaves the list, rating text and bar as the layout
        // defines them.
        if (restaurant != null && restaurant.reviews!=null && restaurant.reviews.size() > 0) {
            reviews.clear();
            reviews.addAll(restaurant.reviews);
            reviewsAdapter.notifyDataSetChanged();

            DecimalFormat decimalFormat = new DecimalFormat("#.#");
            // "#.#" keeps one decimal at most, so an average of 4.33 shows as "4.3/5" and 4.0 as
            // "4/5".
            tvAverageRating.setText(decimalFormat.format(restaurant.average_rating) + "/5");
            ratingBar.setRating(restaurant.average_rating);



            if (restaurant.reviews != null) {
                // The count comes from the restaurant's total_reviews field, not from the size of
                // the fetched list.
                tvRatingInfo.setText(String.format("Based on %d reviews from customers", restaurant.total_reviews));
            } else {
                tvRatingInfo.setText("No rating yet");
            }

        }
    }

   private void reviewClick(int pos,Object object){

    }

}
