/*
 * Shows the app's label and version and the current restaurant's contact details. updateViews runs
 * once the view exists and fills the fields found by initViews. The version comes from the package
 * manager and falls back to BuildConfig.VERSION_NAME. The restaurant block is hidden when
 * preferences hold no restaurant, and setTextOrHide hides each contact line whose value is empty.
 */
package com.alrovik.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alrovik.BuildConfig;
import com.alrovik.R;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.Validators;
import com.alrovik.models.BusinessRestaurant;

public class AboutFragment extends BaseFragment {

    private TextView tvAppName, tvAppVersion, tvRestaurantName, tvRestaurantAddress, tvRestaurantPhone, tvRestaurantEmail;
    private View llRestaurant;

    public static AboutFragment getInstance() {
        AboutFragment fragment = new AboutFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on the views from initViews already being set when it runs after
        // super.onViewCreated.
        updateViews();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        tvAppName = view.findViewById(R.id.tvAppName);
        tvAppVersion = view.findViewById(R.id.tvAppVersion);
        llRestaurant = view.findViewById(R.id.llRestaurant);
        tvRestaurantName = view.findViewById(R.id.tvRestaurantName);
        tvRestaurantAddress = view.findViewById(R.id.tvRestaurantAddress);
        tvRestaurantPhone = view.findViewById(R.id.tvRestaurantPhone);
        tvRestaurantEmail = view.findViewById(R.id.tvRestaurantEmail);
    }

    private void updateViews() {
        // The build-time version is the fallback when there is no activity, when the package
        // lookup fails or when its versionName is empty.
        String versionName = BuildConfig.VERSION_NAME;
        if (getActivity() != null) {
            PackageManager packageManager = getActivity().getPackageManager();
            tvAppName.setText(getActivity().getApplicationInfo().loadLabel(packageManager));
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
                if (!Validators.isNullOrEmpty(packageInfo.versionName)) {
                    versionName = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        tvAppVersion.setText(getString(R.string.screens_about_version, versionName));

        BusinessRestaurant restaurant = myApp.getMyPreferences().getCurrentRestaurantDetail();
        // With no stored restaurant the whole block is hidden and the inner views are left
        // untouched.
        if (restaurant == null) {
            llRestaurant.setVisibility(View.GONE);
            return;
        }
        llRestaurant.setVisibility(View.VISIBLE);
        setTextOrHide(tvRestaurantName, restaurant.restaurant_name);
        // contact_address is preferred; street_address is used when it is empty.
        String address = !Validators.isNullOrEmpty(restaurant.contact_address) ? restaurant.contact_address : restaurant.street_address;
        // The zipcode is appended only when the address does not already contain it, e.g. 12 Main
        // St with 10001 gives 12 Main St, 10001, while 12 Main St 10001 stays as it is.
        if (!Validators.isNullOrEmpty(address) && !Validators.isNullOrEmpty(restaurant.zipcode) && !address.contains(restaurant.zipcode)) {
            address = address + ", " + restaurant.zipcode;
        }
        setTextOrHide(tvRestaurantAddress, address);
        // restaurant_phone is preferred; contact_phone covers an empty one.
        setTextOrHide(tvRestaurantPhone, !Validators.isNullOrEmpty(restaurant.restaurant_phone) ? restaurant.restaurant_phone : restaurant.contact_phone);
        setTextOrHide(tvRestaurantEmail, restaurant.contact_email);
    }

    private void setTextOrHide(TextView textView, String value) {
        // Validators.isNullOrEmpty also treats blank text and the literal null as empty, so such
        // values hide the line instead of being shown.
        if (Validators.isNullOrEmpty(value)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(value);
            // Visibility is set back to VISIBLE, so a line hidden earlier shows again once it has
            // a value.
            textView.setVisibility(View.VISIBLE);
        }
    }
}
