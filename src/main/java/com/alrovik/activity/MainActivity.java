/*
 * Hosts the app's main screen: a bottom navigation bar whose selection swaps fragments in the
 * flHome container or opens other activities, plus counter badges on two of its items. onCreate
 * reads an optional "destination" extra and preselects a tab, and manageFragments then uses that
 * value once to open a deep screen and clears it. Local broadcasts registered in onResume and
 * removed in onStop keep the cart badge, chat badge and an in-layout toast banner current. At
 * startup it also starts the notification service if it is not running and sets the shared banquet
 * flags on myApp from two site settings.
 */
package com.alrovik.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.base.BaseActivity;
import com.alrovik.common.Validators;
import com.alrovik.fragment.CartCheckoutFragment;
import com.alrovik.fragment.DineinCartCheckoutFragment;
import com.alrovik.fragment.InfoTabsFragment;
import com.alrovik.fragment.ProfileFragment;
import com.alrovik.fragment.RestaurantHomeFragment;
import com.alrovik.fragment.SettingsFragment;
import com.alrovik.models.CartSummary;
import com.alrovik.models.DineinModels.DineinSiteSettings;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.notification.NotificationService;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;
import com.alrovik.utils.ToastUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class MainActivity extends BaseActivity {
    private BottomNavigationView bottomNavigationView;
    private UserDetails loggedInUser;
    /**
     * Values from the launching intent; destination is set to null after manageFragments uses it
     * once, so later taps on the same tab show the normal fragment.
     */
    private String destination, order_id, booking_id;
    Intent mServiceIntent;
    private BroadcastReceiver broadcastReceiver, chatCountBroadCastReceiver;
    public TextView tvSettingNotification_Badge;
    public static TextView tvCartItemsCountBadge;
    public static int totalMessageCount = 0;

    /**
     * Order matters: setListeners must run before setSelectedItemId, because selecting an item
     * calls the navigation listener, which loads the fragment or opens the deep screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        destination = getIntent().getStringExtra("destination");
        order_id = getIntent().getStringExtra("order_id");
        booking_id = getIntent().getStringExtra("booking_id");
        initViews();
        toastListener();
        setListeners();
        // Maps destination to a tab: "profile", "orderView", "trackOrder" and
        // "reservation_history" select Profile; "settings", "restaurant_chat" and
        // "alrovik_chat_window" select Settings; "cart" selects Cart; null, empty or any other
        // value selects Home.
        if (!Validators.isNullOrEmpty(destination) && destination.equalsIgnoreCase("profile")) {
            bottomNavigationView.setSelectedItemId(R.id.btmProfile);
        } else if (!Validators.isNullOrEmpty(destination) && destination.equalsIgnoreCase("settings")) {
            bottomNavigationView.setSelectedItemId(R.id.btmSettings);
        } else if (!Validators.isNullOrEmpty(destination) && destination.equalsIgnoreCase("cart")) {
            bottomNavigationView.setSelectedItemId(R.id.btmCart);
        } else if (!Validators.isNullOrEmpty(destination) && destination.equalsIgnoreCase("orderView")) {
            bottomNavigationView.setSelectedItemId(R.id.btmProfile);
        } else if (!Validators.isNullOrEmpty(destination) && destination.equalsIgnoreCase("trackOrder")) {
            bottomNavigationView.setSelectedItemId(R.id.btmProfile);
        } else if (!Validators.isNullOrEmpty(destination) && destination.equalsIgnoreCase("reservation_history")) {
            bottomNavigationView.setSelectedItemId(R.id.btmProfile);
        } else if (!Validators.isNullOrEmpty(destination) && destination.equalsIgnoreCase("restaurant_chat")) {
            bottomNavigationView.setSelectedItemId(R.id.btmSettings);
        } else if (!Validators.isNullOrEmpty(destination) && destination.equalsIgnoreCase("alrovik_chat_window")) {
            bottomNavigationView.setSelectedItemId(R.id.btmSettings);
        } else {
            bottomNavigationView.setSelectedItemId(R.id.btmHome);
        }
        initService();
        // Seeds the chat badge from the count held on myApp; later changes arrive through
        // chatCountBroadCastReceiver.
        updateChatCount(myApp.chatCount);

        DineinSiteSettings banquetDay = myApp.findSetting("banquet_day");
        DineinSiteSettings banquetOrderType = myApp.findSetting("banquet_type");
        // Plain substring test against the lower-cased current day: a value "friday,saturday" with
        // current_day "Friday" matches "friday" and turns banquet products on. banquetOrderTypes
        // is only overwritten when a non-empty banquet_type setting exists, so otherwise it keeps
        // its earlier value.
        if (banquetDay != null && !Validators.isNullOrEmpty(banquetDay.value) && banquetDay.value.contains(myApp.current_day.toLowerCase())) {
            myApp.banquetDay = myApp.current_day;
            if (banquetOrderType != null && !Validators.isNullOrEmpty(banquetOrderType.value))
                myApp.banquetOrderTypes = banquetOrderType.value;
            myApp.showBanquetPorducts = true;
        } else {
            myApp.banquetDay = null;
            myApp.showBanquetPorducts = false;
        }


    }

    @Override
    protected void initViews() {
        super.initViews();
        loggedInUser = MyApp.getInstance().getMyPreferences().getLoggedInUserDetails();
        bottomNavigationView = findViewById(R.id.bottmNavigationView);
        bottomNavigationView.getMenu().findItem(R.id.btmHome).setChecked(true);
        bottomNavigationView.setItemIconTintList(null);
        llToastLayout = findViewById(R.id.llToastMessage);
        tvToastMessage = findViewById(R.id.tvToastMessage);
        // Badges are added by reaching into the menu view (child 0) and taking the item views by
        // position: the fourth item (index 3) gets the chat badge and the fifth (index 4) gets the
        // cart badge, so reordering the menu moves the badges.
        BottomNavigationMenuView bottomsettingMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        BottomNavigationItemView itemsettingMenuView = (BottomNavigationItemView) bottomsettingMenuView.getChildAt(3);
        View settingBadge = LayoutInflater.from(this).inflate(R.layout.bottomnavigation_notification_badge, bottomsettingMenuView, false);
        tvSettingNotification_Badge = settingBadge.findViewById(R.id.tvNotification_Badge);
        tvSettingNotification_Badge.setVisibility(View.GONE);
        itemsettingMenuView.addView(settingBadge);

        BottomNavigationMenuView bottomcartMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        BottomNavigationItemView itemcartMenuView = (BottomNavigationItemView) bottomcartMenuView.getChildAt(4);
        View cartBadge = LayoutInflater.from(this).inflate(R.layout.bottomnavigation_notification_badge, bottomcartMenuView, false);
        // Static, so it points at the badge of the most recently created MainActivity.
        tvCartItemsCountBadge = cartBadge.findViewById(R.id.tvNotification_Badge);
        tvCartItemsCountBadge.setVisibility(View.GONE);
        itemcartMenuView.addView(cartBadge);
        // The token upload needs a logged-in user, because gernrateParams reads every field from
        // loggedInUser.
        if (loggedInUser != null)
            updateFcmToken();

    }

    /**
     * Builds the profile-update form body from the stored user, with the saved FCM token as
     * device_id and "Android" as device_type; numeric fields are sent as their String.valueOf
     * text.
     */
    private HashMap<String, String> gernrateParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(loggedInUser.id));
        params.put("first_name", loggedInUser.first_name);
        params.put("last_name", loggedInUser.last_name);
        params.put("phone_number", loggedInUser.phone_number);
        params.put("wallet_amount", String.valueOf(loggedInUser.wallet_amount));
        params.put("device_type", "Android");
        params.put("device_id", myApp.getMyPreferences().getUserFCMToken());
        params.put("order_place", loggedInUser.order_place);
        params.put("order_accept", loggedInUser.order_accept);
        params.put("order_reject", loggedInUser.order_reject);
        params.put("order_delivered", loggedInUser.order_delivered);
        params.put("book_table", loggedInUser.book_table);
        params.put("status", loggedInUser.status);
        params.put("important_update", loggedInUser.important_update);
        params.put("email_verify", loggedInUser.email_verify);
        params.put("phone_verify", loggedInUser.phone_verify);

        return params;
    }

    /**
     * Posts the profile to profile_update followed by the user id. The response is ignored and
     * errors are only logged, so a failed upload is never retried here.
     */
    private void updateFcmToken() {
        AndroidNetworking.post(ApiEndPoints.profile_update + loggedInUser.id)
                .addBodyParameter(gernrateParams())
                .build().getAsJSONObject(new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {

            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                LogUtils.e("updatetoken error::" + anError.getErrorBody());
            }
        });
    }

    private void setListeners() {

        // A false return from manageFragments leaves the previous item selected, for example when
        // a login is required first.
        bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
            return manageFragments(item);
        });

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only reacts when the sender sets update_cart_count to true; the badge itself is
                // re-read from the database, not from the intent.
                if (intent.getBooleanExtra("update_cart_count", false))
                    updateCartCount();
            }
        };

        chatCountBroadCastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing count defaults to 0, which hides the badge.
                int count = intent.getIntExtra("count", 0);
                updateChatCount(count);
            }
        };

        toastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Shows the message in the banner, or hides the banner when the intent, its extras
                // or the message are missing. Every message schedules a hide after 2500 ms, and an
                // earlier pending hide is not removed, so a second message can vanish before its
                // own 2500 ms have passed.
                runOnUiThread(() -> {
                    if (intent != null && intent.getExtras() != null) {
                        String message = intent.getStringExtra("message");
                        if (!Validators.isNullOrEmpty(message)) {
                            llToastLayout.setVisibility(View.VISIBLE);
                            tvToastMessage.setText(message);
                        } else {
                            llToastLayout.setVisibility(View.GONE);
                        }
                    } else llToastLayout.setVisibility(View.GONE);
                    llToastLayout.postDelayed(() -> llToastLayout.setVisibility(View.GONE), 2500);
                });
            }
        };
    }

    /**
     * The parameter hides the static field of the same name; only the value passed in is shown.
     * The text is set even for 0, and the badge is visible only for counts above 0.
     */
    private void updateChatCount(int totalMessageCount) {
        runOnUiThread(() -> {
            tvSettingNotification_Badge.setText("" + totalMessageCount);
            if (totalMessageCount > 0) {
                tvSettingNotification_Badge.setVisibility(View.VISIBLE);
            } else tvSettingNotification_Badge.setVisibility(View.GONE);

        });
    }

    /**
     * Runs the cart summary query on a new thread and posts the result to the UI thread. A null
     * summary or zero items hides the badge and resets its text to "0".
     */
    private void updateCartCount() {
        new Thread(() -> {
            CartSummary cartSummary = myApp.getAppDatabase().cartDao().getCartSummary();
            this.runOnUiThread(() -> {
                if (cartSummary != null && cartSummary.items > 0) {
                    tvCartItemsCountBadge.setVisibility(View.VISIBLE);
                    tvCartItemsCountBadge.setText(String.valueOf(cartSummary.items));
                } else {
                    tvCartItemsCountBadge.setVisibility(View.GONE);
                    tvCartItemsCountBadge.setText("0");
                }
            });
        }).start();
    }

    /**
     * Returns whether the tapped item should become selected. Profile and Cart need a logged-in
     * user and otherwise open the login screen. A pending destination makes Profile or Settings
     * start the matching activity instead of replacing the fragment, and they still return true.
     */
    private boolean manageFragments(MenuItem item) {
        if (item.getItemId() == R.id.btmHome) {
            changeFragment(RestaurantHomeFragment.getInstance());
            return true;
        } else if (item.getItemId() == R.id.btmExplore) {
            changeFragment(InfoTabsFragment.getInstance());
            return true;
        } else if (item.getItemId() == R.id.btmProfile) {
            if (myApp.getMyPreferences().getLoggedInUserDetails() == null) {
                openLoginScreen();
                return false;
            } else {

                // The orderView and trackOrder branches differ only in the destination they pass
                // on. Both forward the order_id from the launching intent.
                if (!Validators.isNullOrEmpty(destination) && destination.equalsIgnoreCase("orderView")) {
                    Intent mIntent = new Intent(MainActivity.this, TransportActivity.class);
                    mIntent.putExtra("destination", "orderView");
                    mIntent.putExtra("hideToolbar", true);
                    mIntent.putExtra("order_id", order_id);
                    mIntent.putExtra("order_place", true);
                    startActivity(mIntent);
                    destination = null;

                } else if (!Validators.isNullOrEmpty(destination) && destination.equalsIgnoreCase("trackOrder")) {
                    Intent mIntent = new Intent(MainActivity.this, TransportActivity.class);
                    mIntent.putExtra("destination", "trackOrder");
                    mIntent.putExtra("hideToolbar", true);
                    mIntent.putExtra("order_id", order_id);
                    mIntent.putExtra("order_place", true);
                    startActivity(mIntent);
                    destination = null;
                } else if (!Validators.isNullOrEmpty(destination) && destination.equalsIgnoreCase("reservation_history")) {
                    startActivity(new Intent(MainActivity.this, ReservationHistoryActivity.class));
                    destination = null;
                } else
                    changeFragment(ProfileFragment.getInstance());

                return true;
            }
        } else if (item.getItemId() == R.id.btmCart) {
            // When checkout is already showing, either kind, nothing is replaced and the tap is
            // refused.
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.flHome);
            if (f instanceof CartCheckoutFragment || f instanceof DineinCartCheckoutFragment) {
                return false;
            } else if (myApp.getMyPreferences().getLoggedInUserDetails() == null) {
                openLoginScreen();
                return false;
            } else {
                changeFragment(CartCheckoutFragment.getInstance());
                return true;
            }
        } else if (item.getItemId() == R.id.btmSettings) {
            if (!Validators.isNullOrEmpty(destination) && destination.equalsIgnoreCase("restaurant_chat")) {
                startActivity(new Intent(this, TransportActivity.class)
                        .putExtra("destination", "restaurant_chat")
                        .putExtra("name", "Chat")
                        .putExtra("order_id", order_id)
                        .putExtra("order_place", true)
                        .putExtra("hideToolbar", true));
                destination = null;
            } else if (!Validators.isNullOrEmpty(destination) && destination.equalsIgnoreCase("alrovik_chat_window")) {
                startActivity(new Intent(this, TransportActivity.class)
                        .putExtra("destination", "alrovik_chat_window")
                        .putExtra("name", "Chat")
                        .putExtra("order_place", true)
                        .putExtra("hideToolbar", true));
                destination = null;
            } else
                changeFragment(SettingsFragment.getInstance());
            return true;
        }
        // Any other item id, such as one added to the menu later, is refused.
        return false;

    }

    private void openLoginScreen() {
        // The login screen is started with CODE_REFRESH, which onActivityResult below does not
        // handle.
        startActivityForResult(new Intent(this, AuthActivity.class), Constants.CODE_REFRESH);
    }

    /**
     * Replaces whatever is in flHome without adding to the back stack, so back navigation is
     * handled in onBackPressed rather than by the fragment manager.
     */
    private void changeFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.flHome, fragment);
        fragmentTransaction.commit();

    }

    /**
     * From any fragment other than home, back returns to home and marks the home item checked. It
     * only finishes the activity when home is already showing or the container is empty.
     */
    @Override
    public void onBackPressed() {
        Fragment f = this.getSupportFragmentManager().findFragmentById(R.id.flHome);

        if (f != null && !(f instanceof RestaurantHomeFragment)) {
            bottomNavigationView.getMenu().findItem(R.id.btmHome).setChecked(true);
            changeFragment(RestaurantHomeFragment.getInstance());
        } else finish();
    }

    /**
     * The service instance is created only to get its class for the intent and the running check;
     * the service is started only when no running service has that class name.
     */
    private void initService() {
        NotificationService mYourService = new NotificationService(this);
        mServiceIntent = new Intent(this, mYourService.getClass());
        if (!isMyServiceRunning(mYourService.getClass())) {
            startService(mServiceIntent);
        }
    }

    /**
     * Compares class names against every entry returned by getRunningServices, logging the outcome
     * either way.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?", true + "");
                return true;
            }
        }
        Log.i("isMyServiceRunning?", false + "");
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart badge on each resume, since cart changes broadcast while the activity
        // was stopped were not received.
        updateCartCount();
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(Constants.CART_UPDATE));
        LocalBroadcastManager.getInstance(this).registerReceiver(chatCountBroadCastReceiver, new IntentFilter(Constants.CHAT_COUNT_UPDATE));
        LocalBroadcastManager.getInstance(this).registerReceiver(toastReceiver, new IntentFilter(Constants.TOAST_UPDATE));
    }

    /**
     * Undoes the three registrations made in onResume, so while stopped, badge and toast
     * broadcasts are missed until the next resume.
     */
    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(chatCountBroadCastReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(toastReceiver);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only CODE_MESSAGE with RESULT_OK: registers the toast receiver again, passes the
        // same result data on to this activity's caller, and shows any non-empty message as a
        // snack toast.
        if (requestCode == Constants.CODE_MESSAGE && resultCode == RESULT_OK) {
            LocalBroadcastManager.getInstance(this).registerReceiver(toastReceiver, new IntentFilter(Constants.TOAST_UPDATE));
            if (data != null) {
                setResult(RESULT_OK, data);
                String message = data.getStringExtra("message");
                if (!Validators.isNullOrEmpty(message))
                    ToastUtils.makeSnackToast(this, message);
            }
        }
    }

}
