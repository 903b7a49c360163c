/*
 * Lists the user's favourite restaurants, with pull-to-refresh and an empty-state view. fetchData
 * starts a background thread that builds the list from the restaurant detail saved in preferences
 * and the ids in MyApp.favouriteList. It then hands the list to the UI thread, which replaces the
 * adapter's backing list and toggles the spinner and the empty view. Tapping the favourite icon
 * removes the id and reloads. Tapping a row checks the cart's restaurant id in res_id, read on
 * each resume, before opening RestaurantDetailsActivity or offering to clear the cart.
 */
package com.alrovik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.RestaurantDetailsActivity;
import com.alrovik.adapters.FavouriteRestaurantAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.models.FavouriteRestaurant;
import com.alrovik.models.Postcode;
import com.alrovik.models.Restaurant;
import com.alrovik.utils.Constants;

import java.util.ArrayList;

public class FavouriteRestaurantsFragment extends BaseFragment {

    private LinearLayout llNoData;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rvRestaurants;
    private FavouriteRestaurantAdapter favouriteRestaurantAdapter;
    /**
     * Backing list shared with the adapter; it is only cleared and refilled in place on the UI
     * thread, so the adapter keeps the same reference.
     */
    private ArrayList<FavouriteRestaurant> favouriteRestaurants = new ArrayList<>();
    private Postcode currentPostcode = myApp.getMyPreferences().getCurrentPostcode();

    public static FavouriteRestaurantsFragment getInstance() {
        FavouriteRestaurantsFragment fragment = new FavouriteRestaurantsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favourite_restaurants, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setListeners and fetchData both use swipeRefreshLayout, which initViews assigns.
        setListeners();
        fetchData();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        rvRestaurants = view.findViewById(R.id.rvRestaurants);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        llNoData = view.findViewById(R.id.llNoData);
        // Two callbacks: one for the favourite toggle and one for the row itself.
        favouriteRestaurantAdapter = new FavouriteRestaurantAdapter(getActivity(), favouriteRestaurants, this::favouriteClick, this::restaurantItemClick);
        rvRestaurants.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvRestaurants.setAdapter(favouriteRestaurantAdapter);
    }

    private void setListeners() {
        swipeRefreshLayout.setOnRefreshListener(this::fetchData);
    }

    private void favouriteClick(int pos, Object object) {
        FavouriteRestaurant favouriteRestaurant = (FavouriteRestaurant) object;
        // favouriteList holds ids as strings, so the int id is converted before removal; the list
        // is then rebuilt without it.
        MyApp.favouriteList.remove(String.valueOf(favouriteRestaurant.RestaurantsDetails.id));
        fetchData();
    }

    private void restaurantItemClick(int pos, Object object) {
        FavouriteRestaurant restaurant = (FavouriteRestaurant) object;
        // Example: with res_id 0 any favourite opens; with res_id 7, a favourite with id 7 opens
        // directly and one with id 9 brings up the warning.
        if (res_id == 0 || restaurant.RestaurantsDetails.id == res_id) {
            Intent intent = new Intent(getActivity(), RestaurantDetailsActivity.class);
            intent.putExtra("resId", restaurant.RestaurantsDetails.id);
            intent.putExtra("res_name", restaurant.RestaurantsDetails.restaurant_name);
            startActivityForResult(intent, Constants.CODE_REFRESH);
        } else {
            showOtherRestaurantCartWarning(restaurant);
        }
    }

    /**
     * YES wipes the saved order restaurant and the cart table off the main thread, then opens the
     * chosen restaurant; NO closes the dialog.
     */
    private void showOtherRestaurantCartWarning(FavouriteRestaurant restaurant) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyDialog);
        builder.setTitle("Note");
        builder.setMessage("You have added some items in cart from other restaurant, Do you want to go back and choose different Restaurant?");
        builder.setPositiveButton("YES", (dialog, id) -> new Thread(() -> {
            myApp.getMyPreferences().deleteOrderRestaurant();
            myApp.getAppDatabase().cartDao().nukeTable();
            Intent intent = new Intent(getActivity(), RestaurantDetailsActivity.class);
            intent.putExtra("resId", restaurant.RestaurantsDetails.id);
            intent.putExtra("res_name", restaurant.RestaurantsDetails.restaurant_name);
            startActivityForResult(intent, Constants.CODE_REFRESH);
        }).start());
        builder.setNegativeButton("NO", (dialog, id) -> dialog.cancel());
        builder.show();
    }


    private void fetchData() {
        // Each call starts a new thread; view creation, every pull to refresh and every favourite
        // removal trigger one.
        new Thread(this::fetchFavouriteRestaurants).start();
    }


    private void fetchFavouriteRestaurants() {
        // Turns the spinner on and hides the empty view while the list is rebuilt; this is skipped
        // when the fragment has no activity.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                swipeRefreshLayout.setRefreshing(true);
                llNoData.setVisibility(View.GONE);
            });
        // This app serves one restaurant: the list holds the restaurant the app holds, if it is a favourite
        ArrayList<FavouriteRestaurant> favourites = new ArrayList<>();
        // With no saved restaurant detail, the list ends up empty.
        if (myApp.getMyPreferences().getCurrentRestaurantDetail() != null) {
            Restaurant restaurant = RestaurantDetailsActivity.toRestaurant(myApp.getMyPreferences().getCurrentRestaurantDetail());
            if (MyApp.favouriteList.contains(String.valueOf(restaurant.id))) {
                FavouriteRestaurant favourite = new FavouriteRestaurant();
                favourite.RestaurantsDetails = favourite.new RestaurantMiniDetails();
                favourite.RestaurantsDetails.id = restaurant.id;
                favourite.RestaurantsDetails.restaurant_name = restaurant.restaurant_name;
                favourite.RestaurantsDetails.currency = restaurant.currency;
                // minimum_order is turned into text through the app-wide MyApp.df format.
                favourite.RestaurantsDetails.minimum_order = MyApp.df.format(restaurant.minimum_order);
                // close is "1" when currentStatus equals "closed" in any letter case, otherwise
                // "0"; for example "Closed" gives "1" and "open" gives "0".
                favourite.RestaurantsDetails.close = restaurant.currentStatus.equalsIgnoreCase("closed") ? "1" : "0";
                // delivery_charge is held as a string; a non-numeric value throws
                // NumberFormatException on this worker thread.
                favourite.deliveryCharge = Float.parseFloat(restaurant.delivery_charge);
                favourite.finalReview = restaurant.finalReview;
                favourite.logo_path = restaurant.restaurant_logo;
                favourites.add(favourite);
            }
        }
        // The finished list is applied on the UI thread, because the adapter and views may only be
        // changed there.
        if (getActivity() != null)
            getActivity().runOnUiThread(() -> {
                favouriteRestaurants.clear();
                favouriteRestaurants.addAll(favourites);
                favouriteRestaurantAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
                // The empty view shows only when no favourite matched.
                llNoData.setVisibility(favouriteRestaurants.isEmpty() ? View.VISIBLE : View.GONE);
            });
    }

    /**
     * Restaurant id of the current cart, as loaded in onResume; a value of 0 lets any restaurant
     * open directly.
     */
    int res_id = 0;

    @Override
    public void onResume() {
        super.onResume();
        // The DAO call runs off the main thread, so a click right after resuming can still see the
        // previous value.
        new Thread(() -> {
            res_id = myApp.getAppDatabase().cartDao().getRestaurantId();
        }).start();
    }
}
