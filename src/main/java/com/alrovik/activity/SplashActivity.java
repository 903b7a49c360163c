/*
 * Chooses the first screen after launch by chaining network requests and reading saved
 * preferences. On a first launch (not yet welcomed) it loads the restaurant detail, saves it and
 * opens country selection. Otherwise it loads gallery and video visibility and a server version
 * number, then either opens an update screen or fetches site settings and routes on from there.
 * Routing uses the saved restaurant, user and skip flags to pick login, postcode entry, profile
 * completion or the main screen. Whenever the device is offline it opens NoInternetActivity for a
 * result, and onActivityResult restarts the same branch onCreate took.
 */
package com.alrovik.activity;

import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieFrameInfo;
import com.airbnb.lottie.value.SimpleLottieValueCallback;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.gson.Gson;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.base.BaseActivity;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.models.BusinessGallary;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.BusinessRestaurantGallery;
import com.alrovik.models.ButtonStates;
import com.alrovik.models.Postcode;
import com.alrovik.models.Referral;
import com.alrovik.models.RestaurantGallery;
import com.alrovik.models.Rewards;
import com.alrovik.models.SiteSettings;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * myApp and progressDialog are not declared here, so they come from the superclass chain; every
 * request chain below relies on myApp.getMyPreferences() as its shared store.
 */
public class SplashActivity extends BaseActivity {

    LottieAnimationView loadingAnim;
    /**
     * Read once when the activity object is built, before onCreate, so a postcode saved later by
     * other screens is not reflected in this field.
     */
    Postcode currentPostcode = myApp.getMyPreferences().getCurrentPostcode();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Must run before either branch, because both branches immediately change the visibility
        // of loadingAnim, which is only assigned in initViews.
        initViews();

        // The same welcomed check is repeated in onActivityResult, so a retry after the
        // no-internet screen follows the same path as this first run.
        if (!myApp.getMyPreferences().isWelcomed()) {
            getResturantDetails();
        } else {
            authenticateRestaurant();
        }
    }

    /**
     * First-launch path: a single request whose success saves the restaurant and hands off to the
     * country-selection screen, with no settings, profile or gallery requests.
     */
    private void getResturantDetails() {
        runOnUiThread(() -> loadingAnim.setVisibility(View.VISIBLE));
        // The endpoint is joined with MyApp.RESTAURANT_ID; the empty string forces string
        // concatenation whatever the ID's type is.
        AndroidNetworking.get(ApiEndPoints.business_restaurant_detail + "" + MyApp.RESTAURANT_ID)
                .build()
                .getAsObject(BusinessRestaurant.class, new ParsedRequestListener<BusinessRestaurant>() {
                    @Override
                    public void onResponse(BusinessRestaurant response) {

                        runOnUiThread(() -> loadingAnim.setVisibility(View.GONE));
                        // Saving here means that later runs of checkPostCodeAndOpenMainActivity
                        // find a stored restaurant detail and do not need to call fetchRestaurant.
                        myApp.getMyPreferences().saveCurrentRestaurant(response);

                        // TransportActivity reads these keys: destination picks the screen to
                        // show, and the two booleans control its toolbar and finishing.
                        Bundle bundle = new Bundle();
                        bundle.putString("destination", "select_country");
                        bundle.putBoolean("hideToolbar", true);
                        bundle.putBoolean("finish", true);

                        // Goes through the delayed overload, which clears the task, so this splash
                        // screen is not left in the back stack.
                        openActivity(TransportActivity.class, bundle);
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        runOnUiThread(() -> loadingAnim.setVisibility(View.GONE));
                        // Connectivity is checked first; when the device is online and the error
                        // has a body, the server's message is shown. In every other case the error
                        // is only logged and the spinner stays hidden.
                        if (!CommonFunctions.isConnected(SplashActivity.this)) {
                            startActivityForResult(new Intent(SplashActivity.this, NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                        } else if (anError.getErrorBody() != null) {
                            try {
                                // The error body is expected to be a JSON object with a message
                                // field; a missing field or a body that is not JSON raises
                                // JSONException, which is only logged.
                                JSONObject obj = new JSONObject(anError.getErrorBody());
                                String msg = obj.getString("message");
                                ToastUtils.makeSnackToast(SplashActivity.this, msg);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }
                });
    }


    /**
     * Returning-user path. The gallery response decides three things: which gallery buttons to
     * show, which media go into the shared gallery list, and whether a forced update blocks the
     * rest of startup.
     */
    private void authenticateRestaurant() {
        runOnUiThread(() -> loadingAnim.setVisibility(View.VISIBLE));
        LogUtils.e("current urls::" + ApiEndPoints.business_restaurant_detail + "" + MyApp.RESTAURANT_ID);

        try {
            AndroidNetworking.get(ApiEndPoints.fetch_gallary_video + "" + MyApp.RESTAURANT_ID)
                    .build()
                    .getAsObject(BusinessGallary.class, new ParsedRequestListener<BusinessGallary>() {
                        @Override
                        public void onResponse(BusinessGallary response) {
                            runOnUiThread(() -> loadingAnim.setVisibility(View.GONE));


                            // MyApp.restaurantGallery is static and shared, so it is cleared
                            // before refilling; without this, a retry after the no-internet screen
                            // would add duplicate entries.
                            MyApp.restaurantGallery.clear();
                            ButtonStates buttonStates = new ButtonStates();
                            // Visibility is stored as the strings Show or Hide rather than as
                            // booleans, for whatever screen later reads the saved ButtonStates.
                            buttonStates.gallery = response.gallery_image_visible ? "Show" : "Hide";
                            buttonStates.video = response.gallery_video_visible ? "Show" : "Hide";
                            myApp.getMyPreferences().saveButtonStates(buttonStates);

                            // Server-side version newer than this build forces an update
                            boolean isForceToUpdate = response.android_restaurant_app_version > Float.parseFloat("2.2");

                            // Images are added only when their flag is true and the list is
                            // non-null, and videos are added after them. Entries built with false
                            // are images and entries built with true are videos.
                            if (response.gallery_image_visible && response.images != null) {
                                for (BusinessRestaurantGallery images : response.images) {
                                    MyApp.restaurantGallery.add(new RestaurantGallery(false, images.image_url));
                                }

                            }
                            if (response.gallery_video_visible && response.videos != null) {
                                for (BusinessRestaurantGallery videos : response.videos) {
                                    MyApp.restaurantGallery.add(new RestaurantGallery(true, videos.link));
                                }
                            }
                            // Example: a server version of 2.3 is greater than 2.2, so the update
                            // screen opens and settings are never fetched; a version of exactly
                            // 2.2 is not greater, so startup continues.
                            if (!isForceToUpdate) {
                                fetchSiteSettings();
                            } else {
                                showUpdateVersion();
                            }
                        }

                        @Override
                        public void onError(ANError error) {
                            error.printStackTrace();
                            runOnUiThread(() -> loadingAnim.setVisibility(View.GONE));

                            // A 400 shows the server message and ends the chain, with no
                            // navigation. Any other error while online still continues to
                            // fetchSiteSettings, leaving the gallery list empty and the saved
                            // button states unchanged.
                            if (error.getErrorCode() == 400) {
                                try {
                                    JSONObject obj = new JSONObject(error.getErrorBody());
                                    String msg = obj.getString("message");
                                    ToastUtils.makeSnackToast(SplashActivity.this, msg);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                LogUtils.e("AUTH RES EROOR");
                                LogUtils.e("auth res error::" + new Gson().toJson(error));
                            } else if (!CommonFunctions.isConnected(SplashActivity.this)) {
                                startActivityForResult(new Intent(SplashActivity.this, NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                            } else {
                                fetchSiteSettings();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike openActivity, this starts the update screen at once, without the 100 ms delay or
     * task-clearing flags, and removes the splash by calling finish instead.
     */
    private void showUpdateVersion() {
        startActivity(new Intent(this, TransportActivity.class)
                .putExtra("destination", "app_update")
                .putExtra("hideToolbar", true)
                .putExtra("finish", true));
        finish();
    }


    /**
     * On success the settings are saved, and then referrals, rewards and navigation are started.
     * On failure navigation still runs, using whatever settings were saved before.
     */
    private void fetchSiteSettings() {
        try {
            runOnUiThread(() -> loadingAnim.setVisibility(View.VISIBLE));
            AndroidNetworking.get(ApiEndPoints.site_settings)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // The progress dialog comes from the superclass and is dismissed on
                            // both outcomes. loadingAnim is set visible again, so the animation
                            // keeps showing while navigation proceeds.
                            runOnUiThread(() -> progressDialog.dismiss());
                            runOnUiThread(() -> loadingAnim.setVisibility(View.VISIBLE));
                            SiteSettings siteSettings = new Gson().fromJson(response.toString(), SiteSettings.class);
                            myApp.getMyPreferences().saveSiteSettings(siteSettings);
                            // Referrals and rewards are started without waiting for them, and
                            // handleNavigation runs straight after. Their results may therefore be
                            // saved after the next screen has already opened.
                            fetchReferrals();
                            fetchRewards();
                            handleNavigation();
                        }

                        @Override
                        public void onError(ANError error) {
                            runOnUiThread(() -> progressDialog.dismiss());
                            error.printStackTrace();
                            LogUtils.e(error.getErrorBody());
                            // Navigation is started before the connectivity check, so when offline
                            // both the next screen and NoInternetActivity are launched.
                            handleNavigation();
                            if (!CommonFunctions.isConnected(SplashActivity.this)) {
                                startActivityForResult(new Intent(SplashActivity.this, NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background fetch whose only effect on success is saving the referral data to preferences;
     * nothing in the startup flow waits on it.
     */
    private void fetchReferrals() {

        try {

            AndroidNetworking.get(ApiEndPoints.get_referrals)
                    .addQueryParameter("nopaginate", "1")
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {

                            Referral referral = new Gson().fromJson(response.toString(), Referral.class);
                            myApp.getMyPreferences().saveReferral(referral);
                        }

                        @Override
                        public void onError(ANError anError) {
                            anError.printStackTrace();
                            LogUtils.e(anError.getErrorBody());
                            // An offline failure here also opens NoInternetActivity, and its
                            // result restarts the whole startup branch through onActivityResult.
                            if (!CommonFunctions.isConnected(SplashActivity.this)) {
                                startActivityForResult(new Intent(SplashActivity.this, NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Background fetch that saves the parsed Rewards object as reward points; like fetchReferrals,
     * its outcome does not affect navigation.
     */
    private void fetchRewards() {
        try {
            AndroidNetworking.get(ApiEndPoints.get_rewards)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Rewards referral = new Gson().fromJson(response.toString(), Rewards.class);
                            myApp.getMyPreferences().saveRewardPoint(referral);
                        }

                        @Override
                        public void onError(ANError anError) {
                            anError.printStackTrace();
                            LogUtils.e(anError.getErrorBody());
                            if (!CommonFunctions.isConnected(SplashActivity.this)) {
                                startActivityForResult(new Intent(SplashActivity.this, NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With no stored user, routing runs straight away; with a stored user, the profile is
     * refreshed from the server first, and routing happens in its callbacks.
     */
    private void handleNavigation() {
        if (myApp.getMyPreferences().getLoggedInUserDetails() == null) {
            checkPostCodeAndOpenMainActivity();
        } else {
            fetchProfile();
        }
    }

    /**
     * A 401 logs the user out. Offline opens the retry screen. Any other error continues routing
     * with the previously stored user details.
     */
    private void fetchProfile() {
        try {
            AndroidNetworking.get(ApiEndPoints.user_account)
                    .build()
                    .getAsObject(UserDetails.class, new ParsedRequestListener<UserDetails>() {
                        @Override
                        public void onResponse(UserDetails userDetails) {
                            try {
                                // Wrapped so that a failure while storing still lets routing
                                // continue with whatever user details were already saved.
                                myApp.getMyPreferences().saveLoggedInUserDetails(userDetails);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            checkPostCodeAndOpenMainActivity();
                        }

                        @Override
                        public void onError(ANError error) {
                            error.printStackTrace();
                            LogUtils.e(error.getErrorBody());
                            if (error.getErrorCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                                myApp.logout(SplashActivity.this);
                            } else if (!CommonFunctions.isConnected(SplashActivity.this)) {
                                startActivityForResult(new Intent(SplashActivity.this, NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                            } else {
                                checkPostCodeAndOpenMainActivity();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The routing rules, checked in order: no saved restaurant leads to fetchRestaurant. Login not
     * skipped and no user leads to the auth screen. Postcode not skipped, delivery marked yes and
     * no postcode leads to the postcode screen. Otherwise a user with a missing first or last name
     * goes to profile edit, and the rest go to the main screen.
     */
    private void checkPostCodeAndOpenMainActivity() {

        try {
            // Preferences are read on a new thread. The auth branch is posted through
            // runOnUiThread because openActivity creates a Handler, which needs a thread with a
            // Looper.
            new Thread(() -> {
                if (myApp.getMyPreferences().getCurrentRestaurantDetail() != null) {

                    if (!myApp.getMyPreferences().isLoginSkipped() && myApp.getMyPreferences().getLoggedInUserDetails() == null) {
                        runOnUiThread(() -> openActivity(AuthActivity.class));
                    } else if (!myApp.getMyPreferences().isPostcodeSkipped() && myApp.getMyPreferences().getCurrentRestaurantDetail().restaurant_delivery.equalsIgnoreCase("yes") && myApp.getMyPreferences().getCurrentPostcode() == null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("destination", "postcode");
                        bundle.putBoolean("hideToolbar", true);
                        bundle.putBoolean("finish", true);

                        startActivity(new Intent(this, TransportActivity.class).putExtras(bundle)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    } else if (myApp.getMyPreferences().isLoginSkipped() || myApp.getMyPreferences().getLoggedInUserDetails() != null) {

                        // Profile edit is opened without clearing flags or finish, so the splash
                        // stays below it; it is reached only for a stored user whose first or last
                        // name is null or empty.
                        if (myApp.getMyPreferences().getLoggedInUserDetails() != null && (Validators.isNullOrEmpty(myApp.getMyPreferences().getLoggedInUserDetails().first_name) || Validators.isNullOrEmpty(myApp.getMyPreferences().getLoggedInUserDetails().last_name))) {
                            startActivity(new Intent(this, TransportActivity.class)
                                    .putExtra("destination", "profile_edit")
                                    .putExtra("name", "Profile")
                                    .putExtra("hideBackArrow", true)
                                    .putExtra("fromAuth", true));
                        } else {
                            startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            finish();
                        }
                    }
                } else {
                    // With no stored restaurant, the detail is fetched and this routing method is
                    // called again from the fetch callback.
                    fetchRestaurant();
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the restaurant detail by hand with Gson and saves it, then re-runs routing. On error
     * it falls back to navigation when a restaurant is stored, opens the retry screen when
     * offline, or shows a toast otherwise.
     */
    private void fetchRestaurant() {
        try {
            runOnUiThread(() -> loadingAnim.setVisibility(View.VISIBLE));

            AndroidNetworking.get(ApiEndPoints.business_restaurant_detail + "" + MyApp.RESTAURANT_ID)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            BusinessRestaurant restaurant;
                            try {

                                restaurant = new Gson().fromJson(response.toString(), BusinessRestaurant.class);
                                myApp.getMyPreferences().saveCurrentRestaurant(restaurant);

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            checkPostCodeAndOpenMainActivity();

                        }

                        @Override
                        public void onError(ANError anError) {
                            anError.printStackTrace();
                            runOnUiThread(() -> loadingAnim.setVisibility(View.GONE));
                            LogUtils.e("fetch res error::" + anError.getErrorBody());

                            // When a restaurant detail is stored, the failed refresh is ignored
                            // and navigation continues through handleNavigation, which may also
                            // refresh the profile.
                            if (myApp.getMyPreferences().getCurrentRestaurantDetail() != null) {
                                handleNavigation();
                            } else if (!CommonFunctions.isConnected(SplashActivity.this)) {
                                startActivityForResult(new Intent(SplashActivity.this, NoInternetActivity.class), Constants.CODE_NO_INTERNET);
                            } else {
                                ToastUtils.makeToast(SplashActivity.this, "Unknown error");
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the target 100 ms later through a Handler on the calling thread's Looper. The flags
     * clear the existing task, so no separate finish call is needed.
     */
    private void openActivity(Class clazz) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, clazz).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the overload above, but it also copies the given bundle's extras into the intent.
     */
    private void openActivity(Class clazz, Bundle bundle) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, clazz)
                            .putExtras(bundle).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            }, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        loadingAnim = findViewById(R.id.loadingAnim);
        // The wildcard key path matches every layer, so the whole animation is tinted with
        // restaurant_primary; SRC_ATOP keeps each layer's original transparency.
        KeyPath keyPath = new KeyPath("**");
        loadingAnim.addValueCallback(
                keyPath,
                LottieProperty.COLOR_FILTER,
                new SimpleLottieValueCallback<ColorFilter>() {
                    @Override
                    public ColorFilter getValue(LottieFrameInfo<ColorFilter> frameInfo) {
                        // The callback is asked for a value as frames render and builds a new
                        // filter each time, resolving the color against this activity's context.
                        return new PorterDuffColorFilter(ContextCompat.getColor(SplashActivity.this, R.color.restaurant_primary), PorterDuff.Mode.SRC_ATOP);
                    }
                }
        );
    }

    /**
     * Triggered when NoInternetActivity returns; the startup branch is retried whatever resultCode
     * is returned.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constants.CODE_NO_INTERNET) {
            if (!myApp.getMyPreferences().isWelcomed()) {
                getResturantDetails();
            } else {
                authenticateRestaurant();
            }
        }
    }
}
