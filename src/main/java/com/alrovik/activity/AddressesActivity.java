/*
 * Shows the signed-in user's saved delivery addresses for the configured restaurant, plus a card
 * with the user's current location. onCreate sets up views and the adapter, fills the location
 * card, and then either loads addresses from the server or sends a signed-out user to the login
 * screen. The adapter reads the same ArrayList this activity holds, so each load clears and
 * refills that list in place and then notifies the adapter. Adding or editing opens an address
 * dialog whose dismissal triggers a reload, and deleting asks for confirmation, calls the delete
 * endpoint and reloads on success. The location text comes from a saved postcode, a saved locality
 * name, or a fresh location fix once location permission is granted.
 */
package com.alrovik.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.adapters.AddressBookAdapter;
import com.alrovik.base.BaseActivity;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.MyLocation;
import com.alrovik.common.Validators;
import com.alrovik.fragment.DeliverableChangeAddressDialog;
import com.alrovik.models.Address;
import com.alrovik.models.Postcode;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressesActivity extends BaseActivity {

    /**
     * The adapter is built over this exact list object, so its contents are swapped but the
     * reference is never reassigned; a new list here would leave the adapter showing stale rows.
     */
    private ArrayList<Address> addresses = new ArrayList<>();
    private AddressBookAdapter addressAdapter;
    private TextView tvAddAddress, tv_CurrentLocation, tvScreenName;
    private RecyclerView rvAddress;
    private ImageView ivBackArrow;
    private LinearLayout llBackArrow,cvCurrentLocation;
    /**
     * Read once, when the activity object is constructed; fetchAddress uses its id, and onCreate
     * only calls fetchAddress after checking that preferences hold a user.
     */
    private UserDetails loggedInUser = myApp.getMyPreferences().getLoggedInUserDetails();
    private boolean withCard = true;
    private ProgressBar pbLoading;
    private LottieAnimationView loadingView;
    private TextView tvSavedLocations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresses);
        // Must run before updateCurrentLocation and fetchAddress, which both use the views and the
        // adapter that initViews creates.
        initViews();
        updateUserName();
        updateCurrentLocation();
        if (myApp.getMyPreferences().getLoggedInUserDetails() != null) {
            fetchAddress();
        } else {
            // No stored user: open the login screen and close this one, so no address request is
            // made without a user id.
            startActivity(new Intent(AddressesActivity.this, AuthActivity.class));
            finish();
            ToastUtils.makeToast(this, "Please login first");
        }
        tvScreenName.setText("Address Book");
        tvScreenName.setVisibility(View.VISIBLE);
        setListener();
    }

    /**
     * Chooses the location text in priority order: a saved postcode, reverse geocoded; else a
     * saved locality string; else a live fix, but only if location permission is already held. The
     * card stays hidden when no source applies or geocoding finds nothing.
     */
    private void updateCurrentLocation(){
        Geocoder geocoder = new Geocoder(this, Locale.getDefault());
        Postcode currentPostcode = myApp.getMyPreferences().getCurrentPostcode();
        if(currentPostcode == null){
            if(myApp.getMyPreferences().getCurrentLocation() != null){
                LogUtils.e("Current_location::"+myApp.getMyPreferences().getCurrentLocation());
                cvCurrentLocation.setVisibility(View.VISIBLE);
                tv_CurrentLocation.setText(myApp.getMyPreferences().getCurrentLocation());
            }else{
                // checkLocationPermission returns false while it is still asking; if the user then
                // grants it, onRequestPermissionsResult starts the location service instead of
                // this branch.
                if(checkLocationPermission()){
                    cvCurrentLocation.setVisibility(View.VISIBLE);
                    startLocationService();
                }else{
                    cvCurrentLocation.setVisibility(View.GONE);
                }
            }
        }else{
            try {
                // The postcode keeps latitude and longitude as strings, so they are parsed here;
                // at most one result is requested and only its first address line is shown.
                List<android.location.Address> addresses = geocoder.getFromLocation(Double.parseDouble(currentPostcode.latitude), Double.parseDouble(currentPostcode.longitude), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    cvCurrentLocation.setVisibility(View.VISIBLE);
                    tv_CurrentLocation.setText(addresses.get(0).getAddressLine(0));
                }
            } catch (IOException e) {
                // On a geocoder I/O failure the card keeps the hidden state set in initViews.
                e.printStackTrace();
            }
        }
    }

    private void setListener() {
        llBackArrow.setOnClickListener(view -> onBackPressed());
        tvAddAddress.setOnClickListener(view -> {
            DeliverableChangeAddressDialog dialogFragment = DeliverableChangeAddressDialog.getInstance(true);
            dialogFragment.show(getSupportFragmentManager(), "dialog");
            // Reloads on every dismissal, whether or not an address was saved, so the list always
            // reflects the server after the dialog closes.
            dialogFragment.setDialogDismissListener(isFromMySelf -> fetchAddress());
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        cvCurrentLocation = findViewById(R.id.cvCurrentLocation);
        rvAddress = findViewById(R.id.rvAddress);
        pbLoading = findViewById(R.id.pbLoading);
        tvScreenName = findViewById(R.id.tvScreenTitle);
        tvUserName = findViewById(R.id.tvUserName);
        ivBackArrow = findViewById(R.id.ivBackArrow);
        llBackArrow = findViewById(R.id.llBackArrow);
        tv_CurrentLocation = findViewById(R.id.tvCurrentLocation);
        tvAddAddress = findViewById(R.id.tvAddAddress);
        loadingView = findViewById(R.id.lodingView);
        tvSavedLocations = findViewById(R.id.tvSavedLocations);
        // Hidden by default; only updateCurrentLocation or the location callback makes the card
        // visible.
        cvCurrentLocation.setVisibility(View.GONE);
        // The "**" key path matches every layer of the animation, and SRC_ATOP keeps each layer's
        // shape and alpha while painting it in the restaurant's primary colour on every frame.
        loadingView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(ContextCompat.getColor(AddressesActivity.this,R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                });
        // Runs last so rvAddress has already been found when the adapter is attached to it.
        setAdapter();
    }

    /**
     * Loads the user's addresses for this restaurant, showing the loading animation until either
     * callback hides it.
     */
    private void fetchAddress() {
        runOnUiThread(() -> loadingView.setVisibility(View.VISIBLE));
        // The restaurant id is held as a string and parsed to an int here, so a non-numeric value
        // throws before any request is sent.
        ApiUtils.getCheckoutAddressesList(loggedInUser.id, Integer.parseInt(MyApp.RESTAURANT_ID))
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        runOnUiThread(() -> loadingView.setVisibility(View.GONE));
                        Type listType = new TypeToken<List<Address>>() {
                        }.getType();
                        try {
                            // Clearing before addAll makes a reload replace the old rows rather
                            // than append to them.
                            addresses.clear();
                            addresses.addAll(new Gson().fromJson(response.toString(), listType));
                            tvSavedLocations.setVisibility(View.VISIBLE);
                            addressAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // When the response cannot be parsed into addresses, the
                            // saved-locations heading is hidden.
                            tvSavedLocations.setVisibility(View.INVISIBLE);
                            LogUtils.e("JSON EXCEPTION ", e.getLocalizedMessage());
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        runOnUiThread(() -> loadingView.setVisibility(View.GONE));
                        // On a failed request the list is emptied and the heading hidden so
                        // earlier addresses are not left on screen; the no-internet handler runs
                        // only when the device reports no connection.
                        addresses.clear();
                        addressAdapter.notifyDataSetChanged();
                        tvSavedLocations.setVisibility(View.INVISIBLE);
                        if (!CommonFunctions.isConnected(AddressesActivity.this))
                            myApp.noInternet(AddressesActivity.this);
                    }
                });
    }

    private void setAdapter() {
        // The adapter takes three callbacks: the first, for a row tap, does nothing; the second
        // opens the address dialog prefilled with that address and reloads on dismissal; the third
        // asks before deleting.
        addressAdapter = new AddressBookAdapter(this, addresses,
                (position, item) -> {

                },
                (position, item) -> {
                    DeliverableChangeAddressDialog dialogFragment = DeliverableChangeAddressDialog.getInstance(true, (Address) item);
                    dialogFragment.show(getSupportFragmentManager(), "dialog");
                    dialogFragment.setDialogDismissListener(isFromMySelf -> fetchAddress());
                }, (position, item) -> deleteConfirmation((Address) item));
        rvAddress.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        rvAddress.setAdapter(addressAdapter);
    }

    /**
     * Builds the dialog from a custom layout on a transparent window so only the layout's own
     * background shows; it is not cancelable, so only Cancel or Confirm close it.
     */
    private void deleteConfirmation(Address address) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View dialogView = layoutInflater.inflate(R.layout.dialog_remove_card, null);
        TextView tvMessage = dialogView.findViewById(R.id.tvMessage);
        tvMessage.setText("Are you sure you want to remove this address?");
        TextView tvCancel = dialogView.findViewById(R.id.tvCancel);
        TextView tvConfirm = dialogView.findViewById(R.id.tvConfirm);
        tvConfirm.setOnClickListener(view -> {
            deleteCard(address);
            Address currentAddress = myApp.getMyPreferences().getCurrentAddress();
            // Addresses are matched by id; if the one being deleted is stored as the current
            // address, that stored value is cleared at once, before the server has answered the
            // delete request.
            if (currentAddress != null && currentAddress.id == address.id) {
                myApp.getMyPreferences().saveCurrentAddress(null);
            }
            alertDialog.dismiss();
        });
        tvCancel.setOnClickListener(view -> {
            alertDialog.dismiss();
        });
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Sends a DELETE to the address-book endpoint with the address id appended, for example id 42
     * gives that endpoint path followed by 42. The progress dialog stays up until a response
     * arrives, and success triggers fetchAddress, which shows its own loading animation.
     */
    private void deleteCard(Address address) {
        runOnUiThread(() -> progressDialog.show());
        AndroidNetworking.delete(ApiEndPoints.address_book + address.id)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The reload starts before the progress dialog is dismissed, so the
                        // refreshed list follows straight after the success toast.
                        fetchAddress();
                        ToastUtils.makeToast(AddressesActivity.this, "Address deleted successfully");
                        runOnUiThread(() -> progressDialog.dismiss());
                    }

                    @Override
                    public void onError(ANError anError) {
                        runOnUiThread(() -> progressDialog.dismiss());
                        anError.printStackTrace();
                        if (!CommonFunctions.isConnected(AddressesActivity.this))
                            myApp.noInternet(AddressesActivity.this);
                    }
                });
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it either shows an
     * explanation whose ALLOW button asks for the permission, or asks directly, and returns false;
     * the actual result arrives later in onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                new android.app.AlertDialog.Builder(this)
                        .setTitle("Location permission required")
                        .setMessage("To access your current postcode we require your location permission, Please allow to continue.")
                        .setPositiveButton("ALLOW", (dialog, which) -> {
                            // Runtime permission requests exist only on Android M and newer, so
                            // the request is made only there.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                        Constants.PERMISSION_CODE_LOCATION);
                            }
                        })
                        .setNegativeButton("DENY", (dialog, which) -> dialog.dismiss())
                        .create()
                        .show();

            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            Constants.PERMISSION_CODE_LOCATION);
                }
            }
            return false;
        } else {
            return true;
        }

    }

    private void startLocationService() {
        MyLocation myLocation = new MyLocation();
        // The fix arrives asynchronously through gotLocation, after this method has returned.
        myLocation.getLocation(this, new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                // Reverse geocodes the fix and keeps only the locality; if no address is found the
                // card is left as it was.
                android.location.Address address = CommonFunctions.getAddressByLocation(AddressesActivity.this, location.getLatitude(), location.getLongitude());
                if (address != null) {
                    String addressString = address.getLocality();
                    LogUtils.e("Location::", new Gson().toJson(location));
                    LogUtils.e("Address::", addressString);
                    if (!Validators.isNullOrEmpty(addressString)) {
                        cvCurrentLocation.setVisibility(View.VISIBLE);
                        tv_CurrentLocation.setText(addressString);
                        // Saving the locality lets later visits fill the card from preferences
                        // without waiting for a new fix.
                        myApp.getMyPreferences().saveCurrentLocation(addressString);
                    } else {
                       cvCurrentLocation.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case Constants.PERMISSION_CODE_LOCATION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Checks the permission again before starting the location service, and shows
                    // a toast if it is not held.
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                            == PackageManager.PERMISSION_GRANTED) {
                        startLocationService();
                    } else {
                        ToastUtils.makeToast(this, "Permission denied.");
                    }
                } else {
                    // When Android will no longer show its own prompt, the only way to grant the
                    // permission is the app's system settings page, so the dialog's ALLOW button
                    // opens it.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        // Permanently denied: send the user to the app settings
                        new android.app.AlertDialog.Builder(this)
                                .setTitle("Location permission required")
                                .setMessage("To access your current postcode we require your location permission, Please allow to continue.")
                                .setPositiveButton("ALLOW", (dialog, which) -> {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A "package" scheme URI with this app's package name points
                                    // the settings screen at this app's details page.
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    intent.setData(uri);
                                    startActivity(intent);
                                })
                                .setNegativeButton("DENY", (dialog, which) -> dialog.dismiss())
                                .create()
                                .show();
                    } else {
                        // The user denied but can still be asked again later, so only a short
                        // toast is shown here.
                        ToastUtils.makeToast(this, "Permission denied.");
                    }
                }
                return;
            }
        }
    }
}
