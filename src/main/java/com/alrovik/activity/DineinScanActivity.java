/*
 * Lets a logged-in customer start a dine-in session by scanning or typing a restaurant code,
 * optionally followed by a comma and a table number. The code goes to fetchDineInMenuDetails. It
 * loads the restaurant, accepts it only if its id equals MyApp.RESTAURANT_ID, and then starts a
 * chain of requests: site settings, then payment methods, then table statuses, then users. Each
 * result is saved to preferences. The table comes from the response, the code's table part or a
 * picker dialog, and updateUi then swaps the layouts. The confirm button opens TransportActivity.
 * The callbacks share restaurant, selectedTable, tableNumber, restQrNumber and business_id, and
 * business_id must be set before the chain starts.
 */
package com.alrovik.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.base.BaseActivity;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.fragment.TableSelectDialogFragment;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.DineinModels.DineinPaymentMethods;
import com.alrovik.models.DineinModels.DineinSiteSettings;
import com.alrovik.models.DineinModels.TablesStatuses;
import com.alrovik.models.DineinModels.UsersList;
import com.alrovik.models.Tables;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DineinScanActivity extends BaseActivity {


    private ImageView ivBack, ivIncrease, ivDecrease;
    private Button btnSubmitCode, btnConfirm;
    private CodeScanner codeScanner;
    private EditText etCode, etTableNumber;
    /**
     * Raw text of the last decoded QR code, kept before it is split into restaurant and table
     * parts.
     */
    String codeResult;
    private CodeScannerView scannerView;
    /**
     * restQrNumber is the part before the first comma and is sent as qr_code. tableNumber is the
     * part after it, or whatever the table dialog picks, and null when there is none.
     */
    String tableNumber, restQrNumber;
    private TextView tvDineInInfo, tvGuestCount, tvRestaurant, tvTableNumber;
    /**
     * Starts at 1; the decrease button never takes it below 1, and the increase button sets no
     * upper limit.
     */
    private int guestCount = 1;
    private LinearLayout llBeforeScan, llAfterScan, llTableNumber;
    /**
     * Parsed from the dine-in detail response and read again by updateUi and the confirm button,
     * which dereference it.
     */
    private BusinessRestaurant restaurant;
    /**
     * Non-null only once a vacant table came back in the response or the dialog returned one;
     * while null, confirm opens the dialog instead of navigating.
     */
    private Tables selectedTable;
    private LottieAnimationView animationView;
    private LinearLayout llLoading;
    ArrayList<DineinSiteSettings> siteSettings = new ArrayList<>();
    ArrayList<DineinPaymentMethods> paymentMethods = new ArrayList<>();
    ArrayList<TablesStatuses> tablesStatuses = new ArrayList<>();
    ArrayList<UsersList> userMinis = new ArrayList<>();
    /**
     * Taken from restaurant.business.id in the detail response and sent as the business-id header
     * by all four follow-up requests.
     */
    private String business_id;
    /**
     * Holds the "destination" intent extra, or "" when absent; any non-empty value makes confirm
     * go to the dine-in history screen instead of the menu.
     */
    private String dinein_history = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dinein);
        try {
            if (getIntent() != null && getIntent().hasExtra("destination")) {
                dinein_history = getIntent().getStringExtra("destination");
            }
            initViews();
            setListeners();

            // Both DAO nukeTable calls run on a plain background thread because Room rejects
            // database access on the main thread by default.
            new Thread(() -> {
                myApp.getAppDatabase().dineinCartItemDao().nukeTable();
                myApp.getAppDatabase().orderItemDao().nukeTable();
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        try {
            scannerView = findViewById(R.id.scanner_view);
            etCode = findViewById(R.id.etCode);
            btnSubmitCode = findViewById(R.id.btnCodeSubmit);
            ivBack = findViewById(R.id.ivBackArrow);
            etTableNumber = findViewById(R.id.etTableNumber);
            llBeforeScan = findViewById(R.id.llBeforeScan);
            llAfterScan = findViewById(R.id.llAfterScan);
            llTableNumber = findViewById(R.id.llTableNumber);
            tvDineInInfo = findViewById(R.id.tvDineInInfo);
            tvGuestCount = findViewById(R.id.tvGuestCount);
            tvRestaurant = findViewById(R.id.tvRestaurant);
            tvTableNumber = findViewById(R.id.tvTableNumber);
            ivDecrease = findViewById(R.id.ivDecrease);
            ivIncrease = findViewById(R.id.ivIncrease);
            btnConfirm = findViewById(R.id.btnConfirm);

            // Binds the decoder to the scanner view; decoding starts only when onResume or the
            // animation-end listener calls startPreview.
            codeScanner = new CodeScanner(this, scannerView);
            llLoading = findViewById(R.id.llLoading);
            animationView = findViewById(R.id.animation_view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setListeners() {
        try {
            // Splitting example: "R1,7" gives restQrNumber "R1" and tableNumber "7". "R1," gives a
            // one-element array, because String.split drops trailing empty strings, so tableNumber
            // stays null. Text with no comma is used whole.
            codeScanner.setDecodeCallback(result -> {
                try {
                    codeResult = result.getText();
                    // Reset first so that a table left over from an earlier scan is never sent
                    // with a new code.
                    tableNumber = null;
                    if (result.getText().contains(",")) {
                        String[] split = result.getText().split(",");
                        if (split.length > 1)
                            tableNumber = split[1];
                        restQrNumber = split[0];
                    } else
                        restQrNumber = codeResult;
                    // The camera is released before the request so that no second decode fires
                    // while the restaurant is loading.
                    codeScanner.releaseResources();
                    fetchDineInMenuDetails(restQrNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            btnSubmitCode.setOnClickListener(view -> {
                try {
                    // Manual entry releases the camera even when the field is empty, so after the
                    // empty-code toast the scanner stays stopped until onResume restarts it.
                    codeScanner.releaseResources();
                    if (!etCode.getText().toString().isEmpty()) {
                        tableNumber = null;
                        if (etCode.getText().toString().contains(",")) {
                            String[] split = etCode.getText().toString().split(",");
                            if (split.length > 1)
                                tableNumber = split[1];
                            restQrNumber = split[0];
                        } else
                            restQrNumber = etCode.getText().toString();
                        fetchDineInMenuDetails(restQrNumber);
                    } else {
                        Toast.makeText(this, "Please enter restaurant code", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            ivBack.setOnClickListener(v -> {
                onBackPressed();
            });

            ivIncrease.setOnClickListener(v -> {
                guestCount++;
                tvGuestCount.setText(String.valueOf(guestCount));
            });

            ivDecrease.setOnClickListener(v -> {
                if (guestCount > 1) {
                    guestCount--;
                    tvGuestCount.setText(String.valueOf(guestCount));
                }
            });

            // Clears the local dine-in cart and order items again so the new session starts empty,
            // then branches in order: empty table field, no chosen table outside history mode,
            // menu mode, history mode.
            btnConfirm.setOnClickListener(view -> {

                try {
                    new Thread(() -> {
                        myApp.getAppDatabase().dineinCartItemDao().nukeTable();
                        myApp.getAppDatabase().orderItemDao().nukeTable();
                    }).start();

                    // updateUi copies a known tableNumber into etTableNumber even while hiding it,
                    // so this check passes whenever a table is known. A table known only from the
                    // code, with no table object in the response, still leaves selectedTable null
                    // and reopens the dialog here.
                    if (etTableNumber.getText().toString().isEmpty())
                        ToastUtils.makeToast(this, "Please enter table number");
                    else if (selectedTable == null && dinein_history.equalsIgnoreCase(""))
                        openTablesDialog();
                    else if (dinein_history.equalsIgnoreCase("")) {
                        // restaurant and selectedTable are non-null on this path: the field check
                        // and the previous branch rule out a missing table, and the layout with
                        // this button is shown only after the restaurant was parsed.
                        startActivity(new Intent(this, TransportActivity.class)
                                .putExtra("hideToolbar", true)
                                .putExtra("destination", "dinein_menu")
                                .putExtra("is_dinein", true)
                                .putExtra("qr_code", restQrNumber)
                                .putExtra("resId", restaurant.id)
                                .putExtra("res_name", restaurant.restaurant_name)
                                .putExtra("guests", String.valueOf(guestCount))
                                .putExtra("table_id", selectedTable.id)
                                .putExtra("table_number", tvTableNumber.getText().toString()));
                        // Finishing removes this screen from the back stack, so pressing back from
                        // the menu does not return to the scanner.
                        finish();
                    } else
                        startActivity(new Intent(this, TransportActivity.class)
                                .putExtra("restaurant_id", restaurant.business.restaurant_id)
                                .putExtra("destination", "dinein_history"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            });

            // The loading overlay stays up for one animation run; only when it ends is the overlay
            // hidden and the camera preview started.
            animationView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    llLoading.setVisibility(View.GONE);
                    codeScanner.startPreview();
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the progress dialog through runOnUiThread because the scanner's decode callback may
     * call this off the main thread. The response decides the next step: a wrong restaurant gives
     * a toast; a vacant table from the response is used directly; otherwise the code's table part
     * is used, or the picker dialog opens when there is none.
     */
    private void fetchDineInMenuDetails(String qrCode) {

        runOnUiThread(() -> {
            progressDialog.show();
        });
        // fetch detail for dine in
        AndroidNetworking.get(ApiEndPoints.business_restaurant_detail_dinein)
                .addQueryParameter("customer_id", String.valueOf(myApp.getMyPreferences().getLoggedInUserDetails().id))
                .addQueryParameter("qr_code", qrCode)
                .addQueryParameter("table_id", !Validators.isNullOrEmpty(tableNumber) ? tableNumber : "")
                .addHeaders("business-id", myApp.getMyPreferences().getCurrentRestaurantDetail().business.id)
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                runOnUiThread(() -> {
                    progressDialog.dismiss();

                });
                // Gson maps the whole response onto BusinessRestaurant; a response missing
                // business would make the next lines throw inside this callback.
                restaurant = new Gson().fromJson(response.toString(), BusinessRestaurant.class);

                myApp.getMyPreferences().saveCurrentDineinRestaurant(restaurant);
                business_id = restaurant.business.id;
                // The code is saved before the restaurant-id check, so a code for another
                // restaurant is stored even though it is rejected below.
                myApp.getMyPreferences().saveQrCode(qrCode);

                // Comparing as strings lets a numeric id match the String constant
                // MyApp.RESTAURANT_ID case-insensitively.
                if (String.valueOf(restaurant.id).equalsIgnoreCase(MyApp.RESTAURANT_ID)) {
                    restQrNumber = qrCode;

                    if (restaurant.table != null) {
                        // Only a table whose status text equals "Vacant", ignoring case, is
                        // accepted; any other status stops the flow before settings are fetched or
                        // the UI changes.
                        if (restaurant.table.table_status.status.equalsIgnoreCase("Vacant")) {
                            selectedTable = restaurant.table;
                            fetchSiteSettings();
                            updateUi();
                        } else
                            ToastUtils.makeToast(DineinScanActivity.this, "Sorry!! It seems selected table is not vacant");
                    } else {
                        // Settings are fetched before the table is chosen, so the request chain
                        // runs while the dialog is open.
                        fetchSiteSettings();
                        if (Validators.isNullOrEmpty(tableNumber)) {
                            openTablesDialog();
                        } else
                            updateUi();
                    }
                } else {
                    ToastUtils.makeToast(DineinScanActivity.this, "It seems the QR code you are scanning is not for "
                            + getString(R.string.app_name) + ". Please try again with correct QR code.");
                }
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                runOnUiThread(() -> {
                    progressDialog.dismiss();

                });
                try {
                    // The server's error body is expected to be JSON with a "message" field. An
                    // unparsable or missing body throws JSONException or a RuntimeException, which
                    // is caught, so only the connectivity check below runs.
                    JSONObject jObjError = new JSONObject(anError.getErrorBody());
                    String msg = jObjError.getString("message");
                    ToastUtils.makeToast(DineinScanActivity.this, msg);
                } catch (JSONException | RuntimeException e) {
                    e.printStackTrace();
                }
                if (!CommonFunctions.isConnected(DineinScanActivity.this)) {
                    myApp.noInternet(DineinScanActivity.this);
                }
            }
        });
    }

    private void openTablesDialog() {
        try {
            // The dialog cannot be cancelled, so the user must pick a table. Its listener casts
            // the result to Tables, so it must deliver a Tables instance or the cast throws and is
            // caught.
            TableSelectDialogFragment fragment = TableSelectDialogFragment.getInstance();
            fragment.show(getSupportFragmentManager(), "table_list");
            fragment.setCancelable(false);
            fragment.setDialogDismissListener(o -> {

                try {
                    selectedTable = (Tables) o;
                    // Keeping tableNumber in step with the picked table lets updateUi show it and
                    // fill etTableNumber for confirm's check.
                    tableNumber = selectedTable.number;
                    updateUi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of the chain, run by fetchDineInMenuDetails after business_id is set. Each step
     * starts the next one only after its own successful parse, so an error or a
     * JsonSyntaxException at any step stops the later requests.
     */
    private void fetchSiteSettings() {
        try {
            AndroidNetworking.get(ApiEndPoints.dinein_site_settings)
                    .addQueryParameter("nopaginate", "1")
                    .addHeaders("business-id", business_id)
                    .build().getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                        });
                        Type type = new TypeToken<List<DineinSiteSettings>>() {
                        }.getType();
                        // The activity's list is only ever appended to, while
                        // myApp.dineinSiteSettings is cleared before it is refilled; so after a
                        // second scan the app-level list mirrors the whole accumulated activity
                        // list.
                        siteSettings.addAll(new Gson().fromJson(response.toString(), type));

                        myApp.getMyPreferences().saveDineinSiteSettings(siteSettings);
                        myApp.dineinSiteSettings.clear();
                        myApp.dineinSiteSettings.addAll(siteSettings);
                        fetchPayments();

                        LogUtils.e("DINE IN SITE SETTINGS");

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    try {
                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                        });
                        anError.printStackTrace();
                        LogUtils.e("DINEIN SITE SETTING ERROR::" + anError.getErrorBody());
                        if (!CommonFunctions.isConnected(DineinScanActivity.this)) {
                            myApp.noInternet(DineinScanActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step; the progress dialog is dismissed here only on error, because the settings step
     * already dismissed it on success.
     */
    private void fetchPayments() {
        try {
            AndroidNetworking.get(ApiEndPoints.dinein_payment_methods)
                    .addQueryParameter("nopaginate", "1")
                    .addHeaders("business-id", business_id)
                    .build().getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onResponse(JSONArray response) {
                    try {

                        Type type = new TypeToken<List<DineinPaymentMethods>>() {
                        }.getType();
                        paymentMethods.addAll(new Gson().fromJson(response.toString(), type));
                        myApp.getMyPreferences().saveDineinPaymentMethods(paymentMethods);

                        myApp.dineinPaymentMethods.clear();
                        myApp.dineinPaymentMethods.addAll(paymentMethods);
                        LogUtils.e("DINE IN PAYMENTS");
                        fetchTableStatuses();

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    try {
                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                        });
                        anError.printStackTrace();
                        LogUtils.e("DINEIN PAYMENT METHOD ERROR::" + anError.getErrorBody());
                        if (!CommonFunctions.isConnected(DineinScanActivity.this)) {
                            myApp.noInternet(DineinScanActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the after-scan layout only when a restaurant was parsed. With a known table number the
     * number is shown as read-only text and the input field is hidden but still filled. Without
     * one, the input field is shown so the number can be typed.
     */
    @SuppressLint("SetTextI18n")
    private void updateUi() {

        if (restaurant != null) {
            llAfterScan.setVisibility(View.VISIBLE);
            llBeforeScan.setVisibility(View.GONE);
            tvRestaurant.setText(restaurant.restaurant_name);
            // The info text is set but its view is hidden, so the message is never visible from
            // this method.
            tvDineInInfo.setVisibility(View.GONE);
            tvDineInInfo.setText("Would you like to dine in at " + restaurant.restaurant_name);
            if (!Validators.isNullOrEmpty(tableNumber)) {
                llTableNumber.setVisibility(View.VISIBLE);
                etTableNumber.setText(tableNumber);
                etTableNumber.setVisibility(View.GONE);
                tvTableNumber.setText(tableNumber);
            } else {
                llTableNumber.setVisibility(View.GONE);
                etTableNumber.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Third step; table statuses are saved to preferences only, with no app-level list, and
     * success moves on to fetchUserMini.
     */
    private void fetchTableStatuses() {
        try {
            AndroidNetworking.get(ApiEndPoints.dinein_table_statuses)
                    .addQueryParameter("nopaginate", "1")
                    .addHeaders("business-id", business_id)
                    .build().getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        Type type = new TypeToken<List<TablesStatuses>>() {
                        }.getType();
                        tablesStatuses.addAll(new Gson().fromJson(response.toString(), type));

                        myApp.getMyPreferences().saveDineinTablesStatus(tablesStatuses);
                        LogUtils.e("DINE IN TABLES");

                        fetchUserMini();

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    try {
                        anError.printStackTrace();
                        LogUtils.e("DINEIN TABLES ERROR::" + anError.getErrorBody());
                        if (!CommonFunctions.isConnected(DineinScanActivity.this)) {
                            myApp.noInternet(DineinScanActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last step of the chain; it starts no further request.
     */
    private void fetchUserMini() {
        try {
            AndroidNetworking.get(ApiEndPoints.dinein_user_mini)
                    .addQueryParameter("nopaginate", "1")
                    .addHeaders("business-id", business_id)
                    .build().getAsJSONArray(new JSONArrayRequestListener() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        Type type = new TypeToken<List<UsersList>>() {
                        }.getType();
                        userMinis.addAll(new Gson().fromJson(response.toString(), type));

                        // Only the first user in the response is saved; an empty array leaves the
                        // saved dine-in user unchanged.
                        if (!userMinis.isEmpty())
                            myApp.getMyPreferences().saveDineinUser(userMinis.get(0));
                        LogUtils.e("USER MINI");

                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(ANError anError) {
                    try {
                        anError.printStackTrace();
                        LogUtils.e("DINEIN USERS ERROR::" + anError.getErrorBody());
                        if (!CommonFunctions.isConnected(DineinScanActivity.this)) {
                            myApp.noInternet(DineinScanActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {

            // Restarts decoding each time the screen returns, including after the camera was
            // released by a scan or a manual submit.
            codeScanner.startPreview();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        try {
            // The camera is released before super.onPause so it is free for other apps while this
            // screen is paused.
            codeScanner.releaseResources();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }
}
