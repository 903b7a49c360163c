/*
 * Home screen for the app's single restaurant: shows its name and address, a dine-in button when
 * dine-in is offered, and Menu and Offers tabs. The restaurant comes from preferences when one is
 * saved; otherwise it is fetched by MyApp.RESTAURANT_ID and saved. Either way openRestaurant
 * passes it to RestaurantDetailsActivity.openRestaurantWithMenus, and only in that call's callback
 * are the views filled and the tabs built. onCreate publishes the saved restaurant to
 * RestaurantDetailsActivity before super.onCreate, so the tab fragments find it when they are
 * created.
 */
package com.alrovik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.android.material.tabs.TabLayout;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.activity.DineinScanActivity;
import com.alrovik.activity.RestaurantDetailsActivity;
import com.alrovik.adapters.ViewpagerAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.LogUtils;

public class RestaurantHomeFragment extends BaseFragment {

    private TextView tvRestaurantName, tvRestaurantAddress;
    private Button btnDineIn;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar pbLoading;
    /**
     * Null until loaded, either from preferences in onCreate or from the fetch response.
     */
    private BusinessRestaurant restaurant;

    public static RestaurantHomeFragment getInstance() {
        RestaurantHomeFragment fragment = new RestaurantHomeFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The menu fragments read RestaurantDetailsActivity's state when they are created, also when restored
        restaurant = myApp.getMyPreferences().getCurrentRestaurantDetail();
        if (restaurant != null) {
            RestaurantDetailsActivity.setOpenedRestaurant(restaurant);
        }
        // Called after setOpenedRestaurant because restored child fragments are recreated during
        // super.onCreate and must already find the restaurant.
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_restaurant_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setListeners();
        if (restaurant != null) {
            // fetchRestaurant shows the progress bar itself, so only this branch sets it here.
            pbLoading.setVisibility(View.VISIBLE);
            openRestaurant();
        } else {
            fetchRestaurant();
        }
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        tvRestaurantName = view.findViewById(R.id.tvRestaurantName);
        tvRestaurantAddress = view.findViewById(R.id.tvRestaurantAddress);
        btnDineIn = view.findViewById(R.id.btnDineIn);
        tabLayout = view.findViewById(R.id.tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        pbLoading = view.findViewById(R.id.pbLoading);
    }

    private void setListeners() {
        btnDineIn.setOnClickListener(v -> startActivity(new Intent(getActivity(), DineinScanActivity.class)));
    }

    private void fetchRestaurant() {
        pbLoading.setVisibility(View.VISIBLE);
        // The request URL is the detail endpoint followed by the restaurant id.
        AndroidNetworking.get(ApiEndPoints.business_restaurant_detail + "" + MyApp.RESTAURANT_ID)
                .build()
                .getAsObject(BusinessRestaurant.class, new ParsedRequestListener<BusinessRestaurant>() {
                    @Override
                    public void onResponse(BusinessRestaurant response) {
                        // Returns when the fragment is detached or nothing was parsed; in both
                        // cases nothing is saved or shown.
                        if (getActivity() == null || response == null) {
                            return;
                        }
                        // Saved so that later creations of this screen take the cached branch in
                        // onViewCreated instead of fetching again.
                        myApp.getMyPreferences().saveCurrentRestaurant(response);
                        restaurant = response;
                        openRestaurant();
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        LogUtils.e("restaurant fetch error::" + anError.getErrorBody());
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(() -> pbLoading.setVisibility(View.GONE));
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    // Sets what the menu screens read (with the products RestaurantOffersFragment names), then shows them
    private void openRestaurant() {
        RestaurantDetailsActivity.openRestaurantWithMenus(restaurant, () -> {
            // The callback can arrive after the user has left, so it returns when the activity is
            // gone, and the UI block re-checks that the fragment is still added and has a view
            // before touching any widget.
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                if (!isAdded() || getView() == null) {
                    return;
                }
                pbLoading.setVisibility(View.GONE);
                setUpRestaurant();
            });
        });
    }

    private void setUpRestaurant() {
        tvRestaurantName.setText(restaurant.restaurant_name);
        // contact_address is preferred and street_address used when it is empty; when both are
        // empty the address line is hidden.
        String address = !Validators.isNullOrEmpty(restaurant.contact_address) ? restaurant.contact_address : restaurant.street_address;
        if (!Validators.isNullOrEmpty(address)) {
            tvRestaurantAddress.setText(address);
            tvRestaurantAddress.setVisibility(View.VISIBLE);
        } else {
            tvRestaurantAddress.setVisibility(View.GONE);
        }
        btnDineIn.setVisibility(restaurant.dine_in ? View.VISIBLE : View.GONE);

        // Child fragments belong to this fragment's manager; with this behaviour only the visible
        // tab is resumed while the other waits in a started state.
        ViewpagerAdapter adapter = new ViewpagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // Tab order is Menu first, then Offers; tabLayout takes its titles from these strings.
        adapter.addFragment(RestaurantMenuFragment.getInstance(), getString(R.string.screens_tab_menu));
        adapter.addFragment(RestaurantOffersFragment.getInstance(), getString(R.string.screens_tab_offers));
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
    }
}
