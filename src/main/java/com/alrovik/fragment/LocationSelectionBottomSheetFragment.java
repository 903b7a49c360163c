/*
 * A bottom-sheet dialog that lets the user choose a location by typing a postcode, by using the
 * device's current position, or by tapping an entry in the address list. A typed or located
 * postcode is looked up at the search endpoint on a background thread. On success the returned
 * Postcode is saved to preferences, the registered DialogDismissListener receives the postcode
 * string, and the sheet closes. Tapping a listed address saves it as the current address and
 * passes it to the listener. The current-location path first secures ACCESS_FINE_LOCATION,
 * possibly across the permission callback, then reverse-geocodes the position into a postcode and
 * feeds it into the same search.
 */
package com.alrovik.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.gson.Gson;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.adapters.AddressAdapter;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.MyLocation;
import com.alrovik.common.Validators;
import com.alrovik.interfaces.DialogDismissListener;
import com.alrovik.models.Address;
import com.alrovik.models.ApiError;
import com.alrovik.models.Postcode;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class LocationSelectionBottomSheetFragment extends BottomSheetDialogFragment {

    /**
     * Set in the constructor and used for preferences and for the offline notice in
     * searchPostcode.
     */
    private MyApp myApp;
    private ImageView ivClose, ivSearch;
    private EditText etSearch;
    private ProgressBar pbLoading;

    private AlertDialog progressDialog;
    private LottieAnimationView lodingView;

    private RecyclerView rvAddress;
    private TextView tvCurrentLocation, tvSavedAddress;
    private AddressAdapter addressAdapter;
    /**
     * The same list instance is handed to AddressAdapter, so the adapter shows whatever this list
     * holds.
     */
    private ArrayList<Address> addresses = new ArrayList<>();

    /**
     * Optional. When it is null, a postcode search still saves and dismisses, but a tapped address
     * does nothing at all because the adapter callback checks this listener first.
     */
    private DialogDismissListener dialogDismissListener;
    /**
     * Forwards whatever a nested dialog reports to this sheet's listener, then closes this sheet
     * too.
     */
    private DialogDismissListener addAddressDialogDismissListener = data -> {
        if (dialogDismissListener != null)
            dialogDismissListener.onDialogDismiss(data);
        dismiss();
    };

    public void setDialogDismissListener(DialogDismissListener dialogDismissListener) {
        this.dialogDismissListener = dialogDismissListener;
    }

    /**
     * The no-argument constructor is what the platform uses to recreate the fragment. The app
     * singleton is taken here instead of from a context.
     */
    public LocationSelectionBottomSheetFragment() {
        myApp = MyApp.getInstance();
    }

    @Override
    public int getTheme() {
        // API 22 and above get the custom bottom-sheet theme. LOLLIPOP (21) and below keep the
        // default theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP)
            return R.style.BottomSheetDialogTheme;
        else
            return super.getTheme();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        // The sheet container can only be found once the dialog is showing, so the lookup happens
        // in the show listener. Forcing STATE_EXPANDED opens the sheet at full height instead of
        // its peek height.
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;

            FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                BottomSheetBehavior.from(bottomSheet).setState(
                        BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_selection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        setListeners();
        myApp.getMyPreferences().getLoggedInUserDetails();
    }

    private void initViews(View view) {
        // Created once per view and shared by the search and location flows. onDismiss closes it.
        progressDialog = CommonFunctions.customProgressDialog(getActivity(), "Loading...");
        ivClose = view.findViewById(R.id.ivClose);
        ivSearch = view.findViewById(R.id.ivSearch);
        etSearch = view.findViewById(R.id.etPincode);
        pbLoading = view.findViewById(R.id.pbLoading);
        rvAddress = view.findViewById(R.id.rvAddress);
        tvSavedAddress = view.findViewById(R.id.tvSavedAddress);
        tvCurrentLocation = view.findViewById(R.id.tvCurrentLocation);

        lodingView = view.findViewById(R.id.lodingView);
        lodingView.addValueCallback(
                new KeyPath("**"),
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        return new PorterDuffColorFilter(ContextCompat.getColor(getActivity(), R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                }
        );

        // Acts only when a listener is set. The item is cast to the app's Address model, saved as
        // the current address, forwarded, and the sheet is dismissed.
        addressAdapter = new AddressAdapter(getActivity(), addresses, (type, data) -> {
            if (dialogDismissListener != null) {
                myApp.getMyPreferences().saveCurrentAddress((Address) data);
                dialogDismissListener.onDialogDismiss(data);
                dismiss();
            }
        });
        rvAddress.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        rvAddress.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        rvAddress.setAdapter(addressAdapter);

        etSearch.clearFocus();
    }

    private void setListeners() {
        ivClose.setOnClickListener(view -> dismiss());
        // The postcode is read on the UI thread before the thread starts, so the background work
        // only touches a captured String.
        ivSearch.setOnClickListener(view -> {
            if (getActivity() != null && isValid()) {
                String postcode = etSearch.getText().toString();
                Thread thread = new Thread(() -> searchPostcode(postcode));
                thread.start();
            }
        });

        // The event is null for an IME action button and non-null for a hardware Enter key.
        // Counting only ACTION_DOWN means one key press starts one search, not one on key down and
        // another on key up. Returning false leaves the action unconsumed.
        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (event == null || (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                if (getActivity() != null && isValid()) {
                    String postcode = etSearch.getText().toString();
                    Thread thread = new Thread(() -> searchPostcode(postcode));
                    thread.start();
                }
            }
            return false;
        });

        // When permission is already held, location lookup starts at once. Otherwise
        // checkLocationPermission starts a request and the flow continues in
        // onRequestPermissionsResult.
        tvCurrentLocation.setOnClickListener(view -> {
            if (checkLocationPermission()) {
                startLocationService();
            }
        });
    }

    /**
     * Any non-empty text passes, and no postcode format is checked here. On failure the error
     * shows on the field and the field takes focus.
     */
    private boolean isValid() {
        if (Validators.isNullOrEmpty(etSearch.getText().toString())) {
            etSearch.setError("Please enter valid post code");
            etSearch.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Called from background threads (the search listeners) and from the location callback, so UI
     * work is posted with runOnUiThread. The getActivity checks skip UI work once the fragment is
     * detached.
     */
    private void searchPostcode(String postcode) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(
                    () -> progressDialog.show()
            );
        }

        // The postcode is appended unchanged to the endpoint path. For example, "AB1" requests
        // search_postcode followed directly by "AB1".
        AndroidNetworking
                .get(ApiEndPoints.search_postcode + postcode)
                .build()
                .getAsObject(Postcode.class, new ParsedRequestListener<Postcode>() {
                    @Override
                    public void onResponse(Postcode response) {
                        if (getActivity() != null)
                            CommonFunctions.hideKeyboard(getActivity(), etSearch);
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(
                                    () -> progressDialog.dismiss()
                            );
                        }
                        // The full Postcode response is stored in preferences, but the listener
                        // receives only the postcode string that was searched.
                        myApp.getMyPreferences().saveCurrentPostcode(response);
                        if (dialogDismissListener != null)
                            dialogDismissListener.onDialogDismiss(postcode);
                        dismiss();
                    }

                    @Override
                    public void onError(ANError anError) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(
                                    () -> progressDialog.dismiss()
                            );
                        }
                        // Only a 400 response is parsed as ApiError and shown as a snackbar, and
                        // other codes show nothing here. The offline check below runs separately,
                        // so a request that failed while offline also triggers the app's
                        // no-internet handling.
                        if (anError.getErrorCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                            ApiError apiError = anError.getErrorAsObject(ApiError.class);
                            ToastUtils.makeSnackToast(getActivity(), apiError.getMessage());
                        }
                        if (!CommonFunctions.isConnected(getActivity())) {
                            myApp.noInternet(getActivity());
                        }
                    }
                });
    }

    /**
     * Returns true only when the permission is already granted. A false result means a rationale
     * dialog or a permission request has been started. The fragment's own requestPermissions is
     * used, so the answer arrives in this fragment's onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        // Check if the Location permission is already available.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Location permission has not been granted.
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example, if the request has been denied previously.
            if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION)) {


                new android.app.AlertDialog.Builder(getActivity())
                        .setTitle("Location permission required")
                        .setMessage("To access your current postcode we require your location permission, Please allow to continue.")
                        .setPositiveButton("ALLOW", (dialog, whichButton) -> requestPermissions(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.PERMISSION_CODE_LOCATION))
                        .setNegativeButton("DENY", (dialog, whichButton) -> dialog.dismiss())
                        .create()
                        .show();

            } else {
                // Location permission has not been granted yet. Request it directly.
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Constants.PERMISSION_CODE_LOCATION);
            }
            return false;
        } else {
            return true;
        }
    }

    // Callback with the request from calling requestPermissions(...)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored. A grant here resumes the location flow that
        // checkLocationPermission interrupted.
        if (requestCode == Constants.PERMISSION_CODE_LOCATION) {
            // Request for location permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    startLocationService();
                } else {
                    // Reached only when the result reports a grant but re-checking the permission
                    // does not confirm it.
                    ToastUtils.makeToast(getActivity(), "Permission denied.");
                }
            } else {
                // Permission request was denied.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                        Manifest.permission.ACCESS_FINE_LOCATION)) {

                    // After a denial, a false rationale flag means the system will not prompt
                    // again, so ALLOW opens this app's details screen in Settings, where the
                    // permission can be granted by hand. The user must then tap current location
                    // again.
                    new android.app.AlertDialog.Builder(getActivity())
                            .setTitle("Location permission required")
                            .setMessage("To access your current postcode we require your location permission, Please allow to continue.")
                            .setPositiveButton("ALLOW", (dialog, whichButton) -> {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            })
                            .setNegativeButton("DENY", (dialog, whichButton) -> dialog.dismiss())
                            .create()
                            .show();
                } else {
                    // The rationale flag is still true, so the next tap on current location shows
                    // the rationale dialog again.
                    ToastUtils.makeToast(getActivity(), "Permission denied.");
                }
            }
        }
    }

    /**
     * One instance is reused for every current-location request.
     */
    MyLocation myLocation = new MyLocation();

    private void startLocationService() {
        // Reached from a click or from the permission callback, both on the UI thread, so the
        // dialog is shown directly.
        progressDialog.show();
        myLocation.getLocation(getActivity(), new MyLocation.LocationResult() {
            @Override
            public void gotLocation(Location location) {
                // The result may arrive off the UI thread, so the dismiss is posted to it.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(
                            () -> progressDialog.dismiss()
                    );
                }

                // Reverse-geocodes the position into the platform's android.location.Address,
                // which is a different type from the app's Address model used in the list.
                android.location.Address address = CommonFunctions.getAddressByLocation(getActivity(), location.getLatitude(), location.getLongitude());
                if (address != null) {
                    String zipcode = address.getPostalCode();
                    LogUtils.e("Location::", new Gson().toJson(location));
                    LogUtils.e("Zipcode::", zipcode);
                    // If there is no address or no postal code, the flow stops here with no
                    // message, and the progress dialog is already closed.
                    if (!Validators.isNullOrEmpty(zipcode)) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(
                                    () -> etSearch.setText(zipcode)
                            );
                        }
                        // The located postcode is also written into the search field, so the user
                        // sees what was searched. searchPostcode shows the progress dialog again
                        // for the network call.
                        searchPostcode(zipcode);
                    }
                }
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Keeps the progress dialog from outliving the sheet when the sheet closes during a search
        // or location lookup. The null check covers a dismiss that happens before initViews has
        // run.
        if (progressDialog != null)
            progressDialog.dismiss();
        super.onDismiss(dialog);
    }
}
