/*
 * Shows one restaurant's header and a two-tab pager of menu and offers pages for the delivery or
 * collection flow. onCreate picks the restaurant id, then fetchRestaurant loads its details.
 * openRestaurantWithMenus fills in the menu categories when they are missing, and
 * setOpenedRestaurant publishes the result into static fields that the menu pages read.
 * showRestaurant then fills the views and builds the pager on the UI thread. When the request
 * fails while the device is online, the copy saved in preferences is used if its id matches. The
 * static hideDefaultUI and showDefaultUI let other code toggle the header of whichever instance is
 * resumed.
 */
package com.alrovik.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.androidnetworking.interfaces.ParsedRequestListener;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.MyApp;
import com.alrovik.R;
import com.alrovik.adapters.ViewpagerAdapter;
import com.alrovik.base.BaseActivity;
import com.alrovik.common.CommonFunctions;
import com.alrovik.common.Validators;
import com.alrovik.fragment.RestaurantMenuFragment;
import com.alrovik.fragment.RestaurantOffersFragment;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.Menu;
import com.alrovik.models.MenuItem;
import com.alrovik.models.MenuItemNew;
import com.alrovik.models.Restaurant;
import com.alrovik.network.ApiEndPoints;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RestaurantDetailsActivity extends BaseActivity {

    // State read by the menu screens (RestaurantMenuFragment, RestaurantOffersFragment, RestaurantMenuAdapter)
    public static boolean isDineIn;
    /**
     * Converted copy of the last restaurant passed to setOpenedRestaurant; it is null until then,
     * and onCreate then restores it from preferences when a saved detail exists.
     */
    public static Restaurant openedRestaurant;
    /**
     * Set from the restaurant's qr_code by setOpenedRestaurant, which also sets isDineIn to false
     * and clears tableNumber and guest_count to null for this flow.
     */
    public static String qrCode;
    public static String tableNumber;
    public static String guest_count;

    // The instance on screen, for hideDefaultUI()/showDefaultUI()
    private static WeakReference<RestaurantDetailsActivity> visibleActivity;

    private LinearLayout llHeader, llBackArrow;
    private TextView tvRestaurantName, tvRestaurantAddress;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ProgressBar pbLoading;
    /**
     * Id sent to the details endpoint: MyApp.RESTAURANT_ID unless the intent carries a resId
     * extra.
     */
    private String resId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The menu fragments read openedRestaurant when they are created, also when they are restored
        if (openedRestaurant == null && myApp.getMyPreferences().getCurrentRestaurantDetail() != null) {
            setOpenedRestaurant(myApp.getMyPreferences().getCurrentRestaurantDetail());
        }
        // Without a restaurant to show, the saved state is dropped so the fragment manager does
        // not recreate menu pages that would read a null openedRestaurant; the pager is built
        // again after the fetch.
        super.onCreate(openedRestaurant != null ? savedInstanceState : null);
        setContentView(R.layout.activity_restaurant_details);

        resId = MyApp.RESTAURANT_ID;
        // Each step is null-checked because the activity may be started without extras; the extra
        // is read as a plain Object so that either type comes through.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get("resId") != null) {
            // an int from the lists, a String from the deep links
            resId = String.valueOf(getIntent().getExtras().get("resId"));
        }

        initViews();
        setListeners();
        // The caller's name is shown while loading; updateViews later replaces it with the
        // server's name.
        if (getIntent() != null && !Validators.isNullOrEmpty(getIntent().getStringExtra("res_name"))) {
            tvRestaurantName.setText(getIntent().getStringExtra("res_name"));
        }
        fetchRestaurant();
    }

    @Override
    protected void initViews() {
        super.initViews();
        llHeader = findViewById(R.id.llHeader);
        llBackArrow = findViewById(R.id.llBackArrow);
        tvRestaurantName = findViewById(R.id.tvRestaurantName);
        tvRestaurantAddress = findViewById(R.id.tvRestaurantAddress);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        pbLoading = findViewById(R.id.pbLoading);
    }

    private void setListeners() {
        llBackArrow.setOnClickListener(view -> onBackPressed());
    }

    private void fetchRestaurant() {
        // The spinner stays up until showRestaurant or one of the failure paths hides it.
        runOnUiThread(() -> pbLoading.setVisibility(View.VISIBLE));
        // The id is appended straight to the endpoint path, and the networking library parses the
        // body into a BusinessRestaurant.
        AndroidNetworking.get(ApiEndPoints.business_restaurant_detail + resId)
                .build()
                .getAsObject(BusinessRestaurant.class, new ParsedRequestListener<BusinessRestaurant>() {
                    @Override
                    public void onResponse(BusinessRestaurant response) {
                        // A null body only hides the spinner, so the pager never gets an adapter.
                        if (response == null) {
                            runOnUiThread(() -> pbLoading.setVisibility(View.GONE));
                            return;
                        }
                        openRestaurantWithMenus(response, () -> showRestaurant(response));
                    }

                    @Override
                    public void onError(ANError anError) {
                        anError.printStackTrace();
                        runOnUiThread(() -> pbLoading.setVisibility(View.GONE));
                        // The error body is expected to be JSON with a message field; a missing or
                        // non-JSON body is caught and no toast is shown.
                        try {
                            JSONObject jsonObject = new JSONObject(anError.getErrorBody());
                            ToastUtils.makeToast(RestaurantDetailsActivity.this, jsonObject.getString("message"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // When offline, the failure goes to MyApp.noInternet and the cached
                        // fallback is skipped.
                        if (!CommonFunctions.isConnected(RestaurantDetailsActivity.this)) {
                            myApp.noInternet(RestaurantDetailsActivity.this);
                            return;
                        }
                        // This app serves one restaurant: fall back to the copy the app holds
                        BusinessRestaurant cached = myApp.getMyPreferences().getCurrentRestaurantDetail();
                        // The cached id is turned into text so it can be compared with the String
                        // resId.
                        if (cached != null && String.valueOf(cached.id).equals(resId)) {
                            // The spinner was hidden above, so it is shown again while the menus
                            // of the cached copy load.
                            runOnUiThread(() -> pbLoading.setVisibility(View.VISIBLE));
                            openRestaurantWithMenus(cached, () -> showRestaurant(cached));
                        }
                    }
                });
    }

    private void showRestaurant(BusinessRestaurant restaurant) {
        runOnUiThread(() -> {
            // The spinner is hidden first so it never stays up, but a finishing activity gets no
            // views or fragments added to its fragment manager.
            pbLoading.setVisibility(View.GONE);
            if (isFinishing()) {
                return;
            }
            updateViews(restaurant);
            setUpViewPager();
        });
    }

    private void updateViews(BusinessRestaurant restaurant) {
        tvRestaurantName.setText(restaurant.restaurant_name);
        // contact_address is preferred and street_address is used only when it is empty; the
        // address line is hidden when both are empty.
        String address = !Validators.isNullOrEmpty(restaurant.contact_address) ? restaurant.contact_address : restaurant.street_address;
        if (!Validators.isNullOrEmpty(address)) {
            tvRestaurantAddress.setText(address);
            tvRestaurantAddress.setVisibility(View.VISIBLE);
        } else {
            tvRestaurantAddress.setVisibility(View.GONE);
        }
    }

    private void setUpViewPager() {
        // With this behaviour only the page on screen reaches the resumed state. Both pages are
        // added before setAdapter, so getCount is final when the pager first asks for it.
        ViewpagerAdapter adapter = new ViewpagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        adapter.addFragment(RestaurantMenuFragment.getInstance(), getString(R.string.screens_tab_menu));
        adapter.addFragment(RestaurantOffersFragment.getInstance(), getString(R.string.screens_tab_offers));
        viewPager.setAdapter(adapter);
        // The tab labels come from getPageTitle, which returns the titles passed to addFragment.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * RestaurantOffersFragment names the products of the offers from openedRestaurant.restaurant_menus:
     * fetches the restaurant's menu categories when the restaurant came without them, then sets the
     * opened restaurant and runs onOpened (also when the menus could not be fetched).
     */
    public static void openRestaurantWithMenus(BusinessRestaurant restaurant, Runnable onOpened) {
        // When menus are already present, the restaurant opens at once and onOpened runs on the
        // caller's thread, with no request made.
        if (restaurant.restaurant_menus != null && !restaurant.restaurant_menus.isEmpty()) {
            setOpenedRestaurant(restaurant);
            onOpened.run();
            return;
        }
        ApiUtils.getRestaurantMenuDetails("1", String.valueOf(restaurant.id), "1").getAsJSONArray(new JSONArrayRequestListener() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    Type type = new TypeToken<List<MenuItemNew>>() {
                    }.getType();
                    // Gson maps the JSON array onto a list of MenuItemNew categories; a parse
                    // failure is only logged.
                    List<MenuItemNew> categories = new Gson().fromJson(response.toString(), type);
                    // The categories are added to the restaurant object that was passed in, so the
                    // caller's instance gains them too, including the cached copy that
                    // fetchRestaurant passes.
                    if (restaurant.restaurant_menus == null) {
                        restaurant.restaurant_menus = new ArrayList<>();
                    }
                    if (categories != null) {
                        restaurant.restaurant_menus.addAll(categories);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This also runs after a parse failure, so the screen still opens, with whatever
                // menus were added.
                setOpenedRestaurant(restaurant);
                onOpened.run();
            }

            @Override
            public void onError(ANError anError) {
                anError.printStackTrace();
                // A failed menu request still opens the restaurant with restaurant_menus left null
                // or empty; toMenuItems then turns that into an empty list.
                setOpenedRestaurant(restaurant);
                onOpened.run();
            }
        });
    }

    /**
     * Sets the state the menu screens read for the delivery/collection menu of this restaurant.
     */
    public static void setOpenedRestaurant(BusinessRestaurant restaurant) {
        // Resets the dine-in state, so a table and guest count from an earlier dine-in session do
        // not carry over into this menu.
        isDineIn = false;
        qrCode = restaurant.qr_code;
        tableNumber = null;
        guest_count = null;
        openedRestaurant = toRestaurant(restaurant);
        // Both forms are also stored on MyApp: the converted Restaurant and the raw
        // BusinessRestaurant.
        MyApp.openedRestaurant = openedRestaurant;
        MyApp.openedRestaurantDetails = restaurant;
    }

    /**
     * The menu screens read models.Restaurant; the restaurant endpoint answers a BusinessRestaurant.
     * Copies the fields both hold (the menus themselves are fetched by RestaurantMenuFragment).
     */
    public static Restaurant toRestaurant(BusinessRestaurant business) {
        Restaurant restaurant = new Restaurant();
        restaurant.id = business.id;
        restaurant.user_id = business.user_id;
        restaurant.restaurant_name = business.restaurant_name;
        restaurant.restaurant_phone = business.restaurant_phone;
        restaurant.restaurant_about = business.restaurant_about;
        restaurant.restaurant_logo = business.restaurant_logo;
        restaurant.logo_name = business.logo_name;
        restaurant.image_type = business.image_type;
        restaurant.contact_name = business.contact_name;
        restaurant.contact_phone = business.contact_phone;
        restaurant.contact_email = business.contact_email;
        restaurant.contact_address = business.contact_address;
        restaurant.street_address = business.street_address;
        restaurant.zipcode = business.zipcode;
        restaurant.city_id = business.city_id;
        restaurant.sourcelatitude = business.sourcelatitude;
        restaurant.sourcelongitude = business.sourcelongitude;
        restaurant.qr_code = business.qr_code;
        // Boolean flags become the string forms the Restaurant model uses: a true dine_in gives
        // "yes" and a true status gives "1".
        restaurant.dine_in = business.dine_in ? "yes" : "no";
        restaurant.status = business.status ? "1" : "0";
        // valueOr replaces empty values with defaults. For example, an empty restaurant_delivery
        // becomes "no" and an empty delivery_charge becomes "0".
        restaurant.currentStatus = valueOr(business.currentStatus, "");
        restaurant.close = business.close;
        restaurant.working_time = business.working_time;
        restaurant.timezone = business.timezone;
        restaurant.seo_url = business.seo_url;
        restaurant.restaurant_delivery = valueOr(business.restaurant_delivery, "no");
        restaurant.restaurant_pickup = valueOr(business.restaurant_pickup, "no");
        restaurant.restaurant_booktable = valueOr(business.restaurant_booktable, "no");
        restaurant.online_order = valueOr(business.online_order, "");
        restaurant.reward_option = valueOr(business.reward_option, "no");
        restaurant.wallet_payment = business.wallet_payment;
        restaurant.dinein_wallet_payment = business.dinein_wallet_payment;
        restaurant.cuisineLists = business.restaurant_cuisine;
        restaurant.delivery_charge = valueOr(business.delivery_charge, "0");
        restaurant.currency = business.currency;
        restaurant.currency_code = business.currency_code;
        restaurant.minimum_order = business.minimum_order;
        restaurant.paypal_minimum_order = business.paypal_minimum_order;
        restaurant.service_charge = business.service_charge;
        restaurant.service_charge_type = business.service_charge_type;
        restaurant.finalReview = business.average_rating;
        restaurant.totalRating = business.total_reviews;
        restaurant.reviews = business.reviews;
        restaurant.food_rating = business.food_rating;
        restaurant.facebook_login = business.facebook_login;
        restaurant.google_login = business.google_login;
        restaurant.apple_login = business.apple_login;
        restaurant.twitter_login = business.twitter_login;
        restaurant.promotionList = business.promotionList;
        restaurant.offertexts = business.offer_text;
        restaurant.offers = business.offers;
        restaurant.productoffer = business.product_offers;
        restaurant.priceoffer = business.price_offers;
        restaurant.multiple_price_offer = business.multiple_price_offers;
        restaurant.Dayoffer = business.day_offers;
        restaurant.DayPriceoffer = business.day_price_offers;
        restaurant.DayProductoffer = business.day_product_offers;
        restaurant.checkout_list = business.checkout_list;
        restaurant.pickup_time_slot = business.pickup;
        restaurant.delivery_time_slot = business.delivery;
        // The categories are flattened into a single item list; the dine-in menus start empty and
        // are not filled here.
        restaurant.restaurant_menus = toMenuItems(business.restaurant_menus);
        restaurant.dinein_restaurant_menus = new ArrayList<>();
        // Favourite state is looked up in MyApp.favouriteList by the id as text.
        restaurant.isFavourite = MyApp.favouriteList.contains(String.valueOf(business.id));
        return restaurant;
    }

    // The restaurant endpoint groups the products by category (MenuItemNew.menu); the menu screens list MenuItems
    private static ArrayList<MenuItem> toMenuItems(ArrayList<MenuItemNew> categories) {
        // Never returns null: a null category list yields an empty list.
        ArrayList<MenuItem> menuItems = new ArrayList<>();
        if (categories == null) {
            return menuItems;
        }
        for (MenuItemNew category : categories) {
            // Categories without a menu array add no items.
            if (category.menu == null) {
                continue;
            }
            for (Menu menu : category.menu) {
                MenuItem item = new MenuItem();
                item.id = menu.id;
                item.restaurant_id = menu.restaurant_id;
                // A product with category_id 0 takes the id of its enclosing category. For
                // example, category_id 0 inside category 7 gives 7, while a category_id of 3 stays
                // 3.
                item.category_id = menu.category_id != 0 ? menu.category_id : category.id;
                item.menu_name = menu.menu_name;
                item.menu_description = menu.menu_description;
                item.short_name = menu.short_name;
                item.image_url = menu.image_url;
                item.thumb_url = menu.thumb_url;
                item.menu_image = menu.menu_image;
                item.menu_type = menu.menu_type;
                // Empty strings get defaults as in toRestaurant: price_option becomes "single",
                // and menu_addon and featured become "no".
                item.price_option = valueOr(menu.price_option, "single");
                item.menu_addon = valueOr(menu.menu_addon, "no");
                item.featured = valueOr(menu.featured, "no");
                item.popular_dish = menu.popular_dish;
                item.spicy_dish = menu.spicy_dish;
                item.favourite = menu.favourite;
                item.product_percentage = menu.product_percentage;
                item.status = menu.status;
                item.delete_status = menu.delete_status;
                item.is_suggest = menu.is_suggest;
                item.showImage = menu.showImage;
                item.menu_details = menu.menu_details;
                item.dinein_menu_details = menu.dinein_menu_details;
                item.created = menu.created;
                item.modified = menu.modified;
                menuItems.add(item);
            }
        }
        return menuItems;
    }

    private static String valueOr(String value, String fallback) {
        // Returns fallback when Validators.isNullOrEmpty reports the value as empty, and the value
        // itself otherwise.
        return Validators.isNullOrEmpty(value) ? fallback : value;
    }

    public static void hideDefaultUI() {
        // Acts only on the resumed instance; when none is resumed, or it has already been
        // collected, the call does nothing.
        RestaurantDetailsActivity activity = visibleActivity != null ? visibleActivity.get() : null;
        if (activity != null && activity.llHeader != null && activity.llHeader.getVisibility() != View.GONE) {
            // The change is posted through runOnUiThread so the method can be called from any
            // thread; the visibility check avoids posting when the header is already hidden.
            activity.runOnUiThread(() -> activity.llHeader.setVisibility(View.GONE));
        }
    }

    public static void showDefaultUI() {
        RestaurantDetailsActivity activity = visibleActivity != null ? visibleActivity.get() : null;
        // The mirror of hideDefaultUI: it posts only when the header is not already visible.
        if (activity != null && activity.llHeader != null && activity.llHeader.getVisibility() != View.VISIBLE) {
            activity.runOnUiThread(() -> activity.llHeader.setVisibility(View.VISIBLE));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume so the static helpers reach the instance currently in front.
        visibleActivity = new WeakReference<>(this);
    }

    @Override
    protected void onPause() {
        // Cleared only while the reference still points to this instance, so it never drops a
        // reference that another instance has set.
        if (visibleActivity != null && visibleActivity.get() == this) {
            visibleActivity = null;
        }
        super.onPause();
    }
}
