/*
 * Lets the user set a delivery postcode, either typed or taken from the device location, and then
 * moves on to the next screen. initViews binds the views and attaches the adapter over
 * postcodearraylist, and onViewCreated then wires the listeners and fills the three info pages.
 * Typed or geocoded postcodes have their whitespace removed and are passed to searchPostcode on a
 * new thread. That call shows a progress dialog, queries the search endpoint, stores the parsed
 * Postcode in preferences and restarts into MainActivity. The location path runs
 * checkLocationPermission, then onRequestPermissionsResult if a prompt was needed, then
 * startLocationService, which ends by clicking the confirm button.
 */
package com.alrovik.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.alrovik.R;
import com.alrovik.activity.AuthActivity;
import com.alrovik.activity.MainActivity;
import com.alrovik.activity.SplashActivity;
import com.alrovik.adapters.EnterPostCodeViewPagerAdapter;
import com.alrovik.base.BaseFragment;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.MyLocation;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.Postcode;
import com.alrovik.models.PostcodeViewPager;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class EnterPostcodeFragment extends BaseFragment {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult acts only when this
     * same value comes back.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 99;

    private EditText etPostcode;
    private Button btnConfirm;
    private ImageView ivCurrentLocation;
    private ViewPager viewPager;
    private EnterPostCodeViewPagerAdapter viewPagerAdapter;
    /**
     * Pages of the info ViewPager; the list is handed to the adapter in initViews and filled later
     * by setUpData, which then notifies the adapter.
     */
    private ArrayList<PostcodeViewPager> postcodearraylist = new ArrayList<>();
    private ScrollingPagerIndicator dotsIndicator;
    private ImageView ivSearch;
    private TextView tvSkip;
    private LinearLayout llBanner;

    public static EnterPostcodeFragment getInstance() {
        return new EnterPostcodeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_set_postcode, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // setListeners and setUpData both dereference the view fields and viewPagerAdapter, so
        // initViews must have assigned them first or the first access throws a
        // NullPointerException.
        setListeners();
        setUpData();
    }

    /**
     * Appends the three fixed info pages in display order (menu, order, delivery) and tells the
     * adapter to redraw; each call adds three more entries to the list.
     */
    private void setUpData() {
        PostcodeViewPager postcodeViewPager = new PostcodeViewPager();
        postcodeViewPager = new PostcodeViewPager();
        postcodeViewPager.image = R.drawable.info_icon_addmenu;
        postcodeViewPager.title = "CHOOSE YOUR MENU";
        postcodeViewPager.subtitle = "Select your favourite dishes";
        postcodearraylist.add(postcodeViewPager);
        postcodeViewPager = new PostcodeViewPager();
        postcodeViewPager.image = R.drawable.info_icon_placeorder;
        postcodeViewPager.title = "PLACE ORDER";
        postcodeViewPager.subtitle = "Pay by card or cash";
        postcodearraylist.add(postcodeViewPager);
        postcodeViewPager = new PostcodeViewPager();
        postcodeViewPager.image = R.drawable.info_icon_delivery;
        postcodeViewPager.title = "GET DELIVERED";
        postcodeViewPager.subtitle = "And enjoy";
        postcodearraylist.add(postcodeViewPager);

        viewPagerAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        etPostcode = view.findViewById(R.id.etPostcode);
        btnConfirm = view.findViewById(R.id.btnConfirm);
        ivCurrentLocation = view.findViewById(R.id.ivCurrentLocation);
        viewPager = view.findViewById(R.id.viewPager);
        dotsIndicator = view.findViewById(R.id.dotsIndicator);
        ivSearch = view.findViewById(R.id.ivSearch);
        tvSkip = view.findViewById(R.id.tvSkip);
        llBanner = view.findViewById(R.id.llBanner);
        viewPagerAdapter = new EnterPostCodeViewPagerAdapter(getActivity(), postcodearraylist);
        viewPager.setAdapter(viewPagerAdapter);
        dotsIndicator.attachToPager(viewPager);
    }

    private void setListeners() {

        // Skip records the choice in preferences, then routes by stored state instead of searching
        // a postcode.
        tvSkip.setOnClickListener(v -> {
            myApp.getMyPreferences().postcodeSkipped(true);
            checkPostCodeAndOpenMainActivity();
        });
        etPostcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The confirm button follows isValid on every keystroke, so it is enabled only
                // while at least three non-whitespace characters are present.
                btnConfirm.setEnabled(isValid());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // All whitespace is removed before searching, e.g. "SW1A 1AA" is sent as "SW1A1AA"; the
        // request runs on a new thread and searchPostcode posts its own UI work back.
        btnConfirm.setOnClickListener(v -> {
            if (Validators.isNullOrEmpty(etPostcode.getText().toString().replaceAll("\\s+", "").trim())) {
                ToastUtils.makeToast(getActivity(), "Please enter postcode");
            } else {
                String postcode = etPostcode.getText().toString().replaceAll("\\s+", "").trim();
                new Thread(() -> searchPostcode(postcode)).start();
            }
        });
        ivCurrentLocation.setOnClickListener(v -> {
            if (checkLocationPermission()) {
                startLocationService();
            }
        });
        // Same flow as the confirm button, but inputs shorter than three characters after
        // whitespace removal only show a toast, e.g. "E 1" becomes "E1" (length 2).
        ivSearch.setOnClickListener(v -> {
            if (Validators.isNullOrEmpty(etPostcode.getText().toString().replaceAll("\\s+", "").trim())) {
                ToastUtils.makeToast(getActivity(), "Please enter postcode");
            } else if (etPostcode.getText().toString().replaceAll("\\s+", "").trim().length() < 3) {
                ToastUtils.makeToast(getActivity(), "Please valid postcode");
            } else {
                String postcode = etPostcode.getText().toString().replaceAll("\\s+", "").trim();
                new Thread(() -> searchPostcode(postcode)).start();
            }
        });
        // Every non-ACTION_DOWN event returns true and is consumed here. On ACTION_DOWN, Back
        // leaves through the activity and Enter repeats the search-icon validation. Returning
        // false lets default handling of the down event continue.
        etPostcode.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() != KeyEvent.ACTION_DOWN)
                return true;
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                getActivity().onBackPressed();
            } else if (event.getKeyCode() == event.KEYCODE_ENTER) {
                if (Validators.isNullOrEmpty(etPostcode.getText().toString().replaceAll("\\s+", "").trim())) {
                    ToastUtils.makeToast(getActivity(), "Please enter postcode");
                } else if (etPostcode.getText().toString().replaceAll("\\s+", "").trim().length() < 3) {
                    ToastUtils.makeToast(getActivity(), "Please valid postcode");
                } else {
                    String postcode = etPostcode.getText().toString().replaceAll("\\s+", "").trim();
                    new Thread(() -> searchPostcode(postcode)).start();
                }
            }
            return false;
        });
    }

    /**
     * Runs on a new thread and picks the next screen from preferences. With a current restaurant
     * stored, it opens AuthActivity when login was neither skipped nor completed, otherwise
     * MainActivity; with none stored, it opens SplashActivity. The flags clear the existing task,
     * so Back cannot return here.
     */
    private void checkPostCodeAndOpenMainActivity() {
        LogUtils.e("CHECKING POSTCODE");
        new Thread(() -> {
            if (myApp.getMyPreferences().getCurrentRestaurantDetail() != null) {
                if (!myApp.getMyPreferences().isLoginSkipped() && myApp.getMyPreferences().getLoggedInUserDetails() == null) {
                    getActivity().runOnUiThread(() -> {
                        startActivity(new Intent(getActivity(), AuthActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    });
                } else {
                    startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            } else {
                startActivity(new Intent(getActivity(), SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        }).start();
    }

    /**
     * Normalizes the same way as the click handlers: all whitespace is removed, then at least
     * three characters are required, so "AB1" passes and " A B " (two characters) fails.
     */
    private boolean isValid() {
        if (Validators.isNullOrEmpty(etPostcode.getText().toString().replaceAll("\\s+", "").trim())) {
            return false;
        } else if (etPostcode.getText().toString().replaceAll("\\s+", "").trim().length() < 3) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Every shown caller runs this on a new thread, so showing and dismissing the progress dialog
     * is posted with runOnUiThread. getActivity() is null-checked each time because the fragment
     * may be detached by the time the request finishes.
     */
    private void searchPostcode(String postcode) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> progressDialog.show());
        }
        AndroidNetworking.get(ApiEndPoints.search_postcode + postcode).build()
                .getAsObject(Postcode.class, new ParsedRequestListener<Postcode>() {
                    @Override
                    public void onResponse(Postcode response) {
                        if (getActivity() != null) {
                            CommonFunctions.hideKeyboard(getActivity(), etPostcode);
                        }
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                        // The parsed response is saved before MainActivity is started, so it is
                        // already in preferences when that screen opens.
                        myApp.getMyPreferences().saveCurrentPostcode(response);
                        if (getActivity() != null) {
                            startActivity(new Intent(getActivity(), MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        }
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> progressDialog.dismiss());
                        }
                        try {
                            // The server message is read from the JSON error body. With no body,
                            // "{}" has no "message" key, so getString throws, the JSONException is
                            // caught and no toast appears.
                            String message = new JSONObject(anError.getErrorBody() != null ? anError.getErrorBody() : "{}").getString("message");
                            ToastUtils.makeToast(getActivity(), message);
                        } catch (JSONException e){
                            e.printStackTrace();
                        }
                        // Whether or not a message was shown, a lost connection is also reported
                        // through the app-level noInternet handler.
                        if (!CommonFunctions.isConnected(getActivity())){
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * Returns true only when fine location is already granted. Otherwise it requests the
     * permission, first through an explanation dialog when Android says a rationale should be
     * shown, and returns false. The outcome then arrives in onRequestPermissionsResult, which
     * starts location itself on a grant.
     */
    public boolean checkLocationPermission() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(getActivity())
                        .setTitle("Location permission required")
                        .setMessage("To access your current postcode we require your location permission, Please allow to continue.")
                        .setPositiveButton("ALLOW", (dialogInterface, i) -> {
                            //Prompt the user once explanation has been shown
                            requestPermissions(
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                                    MY_PERMISSIONS_REQUEST_LOCATION);
                        })
                        .setNegativeButton("DENY", (a, i) -> a.dismiss())
                        .create()
                        .show();
            } else {
                // No explanation needed, we can request the permission.
                requestPermissions(
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        MY_PERMISSIONS_REQUEST_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Acts only on MY_PERMISSIONS_REQUEST_LOCATION. A grant is checked again before
     * startLocationService. On denial, a true rationale result means the user can still be asked,
     * so a toast is enough; a false result is treated as permanent.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
                    startLocationService();
                } else {
                    ToastUtils.makeToast(getActivity(), "Permission denied.");
                }

            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {
                    ToastUtils.makeToast(getActivity(), "Permission denied.");
                } else {
                    // Permission permanently denied: offer to open the app settings
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Location permission required")
                            .setMessage("To access your current postcode we require your location permission, Please allow to continue.")
                            .setPositiveButton("ALLOW", (dialogInterface, i) -> {
                                // Opens this app's details page in system settings, identified by
                                // a package: URI built from getPackageName, where the user can
                                // grant the permission by hand.
                                Intent intent = new Intent();
                                intent.setAction(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package",
                                        getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            })
                            .setNegativeButton("DENY", (a, i) -> a.dismiss())
                            .create()
                            .show();
                }
            }
        }
    }

    /**
     * Shows the progress dialog directly, so it expects the UI thread, as both shown callers
     * provide. A fix is reverse-geocoded to an Address. A non-empty postal code is written into
     * the field, and performClick then runs the confirm button's listener, which is the normal
     * postcode search.
     */
    private void startLocationService() {
        MyLocation myLocation = new MyLocation();
        progressDialog.show();
        myLocation.getLocation(getActivity(), new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                // Got the location!
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> progressDialog.dismiss());
                }
                Address address = CommonFunctions.getAddressByLocation(getActivity(), location.getLatitude(), location.getLongitude());
                if (address != null) {
                    String zipcode = address.getPostalCode();
                    LogUtils.e("Location::", new Gson().toJson(location));
                    LogUtils.e("Zipcode::", zipcode);
                    if (!Validators.isNullOrEmpty(zipcode)) {
                        etPostcode.setText(zipcode);
                        btnConfirm.setEnabled(isValid());
                        btnConfirm.performClick();
                    }
                }
            }
        });
    }

    /**
     * Opens MainActivity without task flags and finishes the hosting activity, unlike the
     * flag-clearing starts elsewhere in this class.
     */
    private DialogDismissListener addAddressDialogDismissListener = dialog -> {
        startActivity(new Intent(getActivity(), MainActivity.class));
        getActivity().finish();
    };
}
