/*
 * Shows the restaurants in InfoTabsFragment.restaurants both as a vertical list and as markers on
 * an embedded Google map centred on the saved current postcode. A background thread reads the
 * cart's restaurant id into res_id when the view is created and again on each resume. A tap on a
 * row compares the chosen restaurant with that id and either opens RestaurantDetailsActivity or
 * first asks to empty the cart. The child SupportMapFragment is created once, and this fragment's
 * own lifecycle callbacks pass their calls on to it.
 */
package com.alrovik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.alrovik.R;
import com.alrovik.activity.RestaurantDetailsActivity;
import com.alrovik.adapters.ExploreNearByRestaurantAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.models.Postcode;
import com.alrovik.models.Restaurant;
import com.alrovik.utils.Constants;

public class ExploreNearbyRestaurantsFragment extends BaseFragment {

    private RecyclerView rvRestaurant;
    private ExploreNearByRestaurantAdapter restaurantAdapter;
    private MapView mapView;
    private GoogleMap restuarantMap;
    private View mapImage;
    private NestedScrollView nestedScrollView;
    /**
     * Read from preferences once, when the fragment object is built; the map camera later centres
     * on its latitude and longitude, parsed as doubles.
     */
    private Postcode currentPostcode = myApp.getMyPreferences().getCurrentPostcode();

    public static ExploreNearbyRestaurantsFragment getInstance() {
        ExploreNearbyRestaurantsFragment fragment = new ExploreNearbyRestaurantsFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Restaurant id of the items in the cart; a value of 0 lets any restaurant open directly.
     * Background threads started from onCreateView and onResume fill it in, so it can still be 0
     * just after the screen appears.
     */
    int res_id = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The DAO query runs off the main thread, and the layout is returned without waiting for
        // it.
        new Thread(() -> {
            res_id = myApp.getAppDatabase().cartDao().getRestaurantId();
        }).start();
        return inflater.inflate(R.layout.fragment_explore_nearby, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        rvRestaurant = view.findViewById(R.id.rvNearBy);
        mapImage = view.findViewById(R.id.mapImage);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        // The adapter gets the shared list from InfoTabsFragment, so the rows and the map markers
        // come from the same data; row taps reach restaurantClick with the position and the item.
        restaurantAdapter = new ExploreNearByRestaurantAdapter(InfoTabsFragment.restaurants, this::restaurantClick);
        rvRestaurant.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvRestaurant.setAdapter(restaurantAdapter);
        // With nested scrolling off, scrolling is left to the outer NestedScrollView that also
        // holds the map.
        rvRestaurant.setNestedScrollingEnabled(false);
        // Both calls rely on the views found just above, so they must stay after the findViewById
        // lines.
        fixMapScrolling();
        loadGoogleMap();
    }

    /**
     * Kept so the map is added only once and so the lifecycle methods below can pass their calls
     * on to it.
     */
    private SupportMapFragment mapFragment = null;

    private void loadGoogleMap() {
        // The null check keeps a second initViews call from adding another map fragment to the
        // container.
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            mapFragment.getMapAsync(googleMap -> {
                // The callback arrives asynchronously; if the fragment has lost its activity in
                // the meantime, nothing is drawn.
                if (getActivity() != null) {
                    restuarantMap = googleMap;
                    googleMap.clear();
                    // One marker per restaurant, titled with its name; coordinates are stored as
                    // strings and parsed here, so a non-numeric value throws
                    // NumberFormatException.
                    for (Restaurant restaurant : InfoTabsFragment.restaurants) {
                        LatLng restaurantLatLng = new LatLng(Double.parseDouble(restaurant.sourcelatitude), Double.parseDouble(restaurant.sourcelongitude));
                        googleMap.addMarker(new MarkerOptions().position(restaurantLatLng).title(restaurant.restaurant_name));
                    }
                    // Zoom level 10 frames the area around the saved postcode, not the markers.
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(currentPostcode.latitude), Double.parseDouble(currentPostcode.longitude)), 10));
                }
            });
            // Adding the map fragment to R.id.mapView starts its creation; the getMapAsync
            // callback above fires only once the map is ready.
            getChildFragmentManager().beginTransaction().add(R.id.mapView, mapFragment).commit();
        }
    }

    private void fixMapScrolling() {
        // Toggles whether the NestedScrollView may take over the touch stream, so that drags on
        // mapImage move the map instead of scrolling the page.
        mapImage.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Disable the NestedScrollView when the user touches the map
                nestedScrollView.requestDisallowInterceptTouchEvent(true);
                return false; // Allow map to handle touch event
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Re-enable the NestedScrollView when the user releases the touch
                nestedScrollView.requestDisallowInterceptTouchEvent(false);
                return true; // Consume the touch event
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Disable the NestedScrollView when the user moves the touch
                nestedScrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
            // Other actions, such as ACTION_CANCEL, are consumed without changing the intercept
            // flag.
            return true;
        });
    }


    private void restaurantClick(int pos, Object object) {
        Restaurant selectedRestaurant = (Restaurant) object;
        // Example: with res_id 0 any restaurant opens; with res_id 12, restaurant 12 opens
        // directly while restaurant 15 shows the warning.
        if (res_id == 0 || selectedRestaurant.id == res_id) {
            Intent intent = new Intent(getActivity(), RestaurantDetailsActivity.class);
            intent.putExtra("resId", selectedRestaurant.id);
            intent.putExtra("res_name", selectedRestaurant.restaurant_name);
            startActivityForResult(intent, Constants.CODE_REFRESH);
        } else {
            showOtherRestaurantCartWarning(selectedRestaurant);
        }
    }

    /**
     * YES clears the saved order restaurant and the cart table on a background thread and then
     * opens the chosen restaurant; NO just closes the dialog.
     */
    private void showOtherRestaurantCartWarning(Restaurant selectedRestaurant) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Note");
        builder.setMessage("You have added some items in cart from other restaurant, Do you want to go back and choose different Restaurant?");
        // The cart is cleared before the intent is built, so the details screen starts with an
        // empty cart.
        builder.setPositiveButton("YES", (dialog, id) -> new Thread(() -> {
            myApp.getMyPreferences().deleteOrderRestaurant();
            myApp.getAppDatabase().cartDao().nukeTable();
            Intent intent = new Intent(getActivity(), RestaurantDetailsActivity.class);
            intent.putExtra("resId", selectedRestaurant.id);
            intent.putExtra("res_name", selectedRestaurant.restaurant_name);
            startActivityForResult(intent, Constants.CODE_REFRESH);
        }).start());
        builder.setNegativeButton("NO", (dialog, id) -> dialog.cancel());
        builder.show();

    }

    @Override
    public void onResume() {
        if (mapFragment != null) {
            mapFragment.onResume();
        }
        // Re-reads res_id on every resume, since the cart may have changed while another screen
        // was in front.
        new Thread(() -> {
            res_id = myApp.getAppDatabase().cartDao().getRestaurantId();
        }).start();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mapFragment != null) {
            mapFragment.onPause();
        }
        // The inherited progressDialog is dismissed on pause, stop and destroy, so it does not
        // outlive the visible screen.
        if (progressDialog != null) progressDialog.dismiss();
        super.onPause();
    }

    @Override
    public void onStop() {
        if (mapFragment != null) {
            mapFragment.onStop();
        }
        if (progressDialog != null) progressDialog.dismiss();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (mapFragment != null) {
            mapFragment.onDestroy();
        }
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

}
