/*
 * Shows a list holding at most one restaurant: the restaurant detail saved in preferences,
 * optionally filtered by a cuisine read from the hosting activity's intent. onCreateView reads the
 * filter extras, initViews wires the adapter to the shared restaurants list, and onViewCreated
 * fills that list through setUpData, so initViews must have created the adapter and views before
 * setUpData runs. A tap on a row opens RestaurantDetailsActivity for a result, and any return with
 * CODE_REFRESH rebuilds the list. A favourite tap only updates the static MyApp.favouriteList.
 */
package com.alrovik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.RestaurantDetailsActivity;
import com.alrovik.adapters.RestaurantAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.Validators;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.Restaurant;
import com.alrovik.utils.Constants;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment {

    private RecyclerView rvRestaurants;
    private TextView tvNoData;
    private RestaurantAdapter restaurantAdapter;
    /**
     * Handed to the adapter in initViews; setUpData clears and refills this same instance rather
     * than assigning a new list, then notifies the adapter.
     */
    private ArrayList<Restaurant> restaurants = new ArrayList<>();
    private boolean isFiltered;
    /**
     * Stays 0 when the extra is absent; servesCuisine compares it as text against each id in
     * restaurant_cuisine.
     */
    private int cuisineId;
    private String cuisineName;

    public static HomeFragment getInstance() {
        HomeFragment fragment = new HomeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // ExploreCategoryFragment puts the cuisine on TransportActivity's intent ("restaurants")
        if (getActivity() != null && getActivity().getIntent() != null) {
            // Missing extras fall back to false, 0 and null, so a launch without them leaves the
            // list unfiltered.
            isFiltered = getActivity().getIntent().getBooleanExtra("isFiltered", false);
            cuisineId = getActivity().getIntent().getIntExtra("cuisine_id", 0);
            cuisineName = getActivity().getIntent().getStringExtra("cuisine_name");
        }
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpData();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        rvRestaurants = view.findViewById(R.id.rvRestaurants);
        tvNoData = view.findViewById(R.id.tvNoData);
        // Both callbacks receive the row position and the row's item as a plain Object, which the
        // handlers cast back to Restaurant.
        restaurantAdapter = new RestaurantAdapter(restaurants, this::favouriteClick, this::restaurantClick);
        rvRestaurants.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvRestaurants.setAdapter(restaurantAdapter);
    }

    // This app serves one restaurant: the list holds the restaurant the app holds, if it serves the cuisine asked for
    private void setUpData() {
        restaurants.clear();
        BusinessRestaurant restaurant = myApp.getMyPreferences().getCurrentRestaurantDetail();
        // Unfiltered, any saved restaurant is shown; filtered, only one that servesCuisine
        // accepts. With no saved restaurant the list stays empty and tvNoData shows.
        if (restaurant != null && (!isFiltered || servesCuisine(restaurant))) {
            restaurants.add(RestaurantDetailsActivity.toRestaurant(restaurant));
        }
        restaurantAdapter.notifyDataSetChanged();
        tvNoData.setVisibility(restaurants.isEmpty() ? View.VISIBLE : View.GONE);
    }

    // restaurant_cuisine holds the comma separated ids of the restaurant's cuisines
    private boolean servesCuisine(BusinessRestaurant restaurant) {
        if (Validators.isNullOrEmpty(restaurant.restaurant_cuisine)) {
            return false;
        }
        // Example: restaurant_cuisine "3, 7,12" with cuisineId 7 splits into "3", " 7" and "12";
        // trimming turns " 7" into "7", which equals "7" and returns true. A piece equal to
        // cuisineName ignoring case, such as "indian" for "Indian", also matches.
        for (String cuisine : restaurant.restaurant_cuisine.split(",")) {
            String value = cuisine.trim();
            if (value.equals(String.valueOf(cuisineId))
                    || (!Validators.isNullOrEmpty(cuisineName) && value.equalsIgnoreCase(cuisineName))) {
                return true;
            }
        }
        return false;
    }

    private void restaurantClick(int position, Object object) {
        Restaurant restaurant = (Restaurant) object;
        Intent intent = new Intent(getActivity(), RestaurantDetailsActivity.class);
        intent.putExtra("resId", restaurant.id);
        intent.putExtra("res_name", restaurant.restaurant_name);
        // The request code lets onActivityResult recognise this launch and refresh the list when
        // the details screen returns.
        startActivityForResult(intent, Constants.CODE_REFRESH);
    }

    private void favouriteClick(int position, Object object) {
        Restaurant restaurant = (Restaurant) object;
        String id = String.valueOf(restaurant.id);
        // isFavourite is read as the state to record: when true the id is added unless already
        // present, so it is never added twice; when false it is removed.
        if (restaurant.isFavourite) {
            if (!MyApp.favouriteList.contains(id)) {
                MyApp.favouriteList.add(id);
            }
        } else {
            MyApp.favouriteList.remove(id);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code is checked; the result code and data are ignored, so any return
        // from the details screen rebuilds the list.
        if (requestCode == Constants.CODE_REFRESH) {
            setUpData();
        }
    }
}
