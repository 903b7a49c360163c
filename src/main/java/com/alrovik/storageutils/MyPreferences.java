/*
 * Keeps app state on the device in nine private SharedPreferences files, each opened once in the
 * constructor and held in a field. Every save method writes one value (a primitive, a plain
 * string, or a model object turned into JSON by Gson) under a fixed key, and the matching get
 * method reads that key back, returning null, false or 0 when nothing usable is stored. All writes
 * go through apply(), so a read made straight after a save sees the new value in memory even
 * before it reaches disk. Some keys are shared by several methods, so the last writer decides what
 * the readers get. logout() wipes only the user file.
 */
package com.alrovik.storageutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alrovik.common.Validators;
import com.alrovik.models.Address;
import com.alrovik.models.BusinessRestaurant;
import com.alrovik.models.ButtonStates;
import com.alrovik.models.DineinModels.DineinPaymentMethods;
import com.alrovik.models.DineinModels.DineinSiteSettings;
import com.alrovik.models.DineinModels.TablesStatuses;
import com.alrovik.models.DineinModels.UsersList;
import com.alrovik.models.PaymentMethod;
import com.alrovik.models.Postcode;
import com.alrovik.models.Referral;
import com.alrovik.models.Restaurant;
import com.alrovik.models.Rewards;
import com.alrovik.models.SiteSettings;
import com.alrovik.models.User;
import com.alrovik.models.UserDetails;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Android hands out one SharedPreferences object per file name within a process, so several
 * MyPreferences instances built from the same app see each other's writes at once.
 */
public class MyPreferences {


    private Context context;

    /**
     * Each PREFERENCE_* string names its own preferences file. Keys are scoped per file, so equal
     * key strings in different files do not overwrite each other.
     */
    private String PREFERENCE_NAME = "Alrovik";
    private SharedPreferences userPreferences;

    private String PREFERENCE_SETTINGS = "SiteSettings";
    private SharedPreferences siteSharedPreferences;

    private String PREFERENCE_DINEIN_SETTINGS = "DineInSiteSettings";
    private SharedPreferences dineInSiteSharedPreferences;

    private String PREFERENCE_DEVICE = "DeviceDetails";
    private SharedPreferences deviceSharedPref;

    /**
     * Holds only the restaurant QR string under KEY_RES_QRCODE, in its own file, so logout() does
     * not touch it.
     */
    private SharedPreferences qrPrefrence;

    private String PREFERENCE_QRCODE = "QrCode";

    private String PREFERENCE_RESTAURANT_RELATED = "CurrentRestaurant";
    private SharedPreferences restaurantPreferences;

    private String PREFERENCE_DINEINRESTAURANT_RELATED = "CurrentDineinRestaurant";
    private SharedPreferences dineinRestuarntPrefrence ;

    private String PREFERENCE_CART_TOTAL = "CartTotalDetails";
    private SharedPreferences cartTotalPref;



    private String PREFERENCE_APPVERSION_RELATED = "AppVersion";
    private SharedPreferences appversionPref;

    /**
     * Stored in the device file together with the device id and the remembered login details, so
     * all three outlive logout().
     */
    private String KEY_FCM_ID = "fcm_id";
    private String KEY_DATABASE_DETAILS = "database_connection_details";
    private String KEY_ACTIVE_TERMINAL = "active_terminal";

    /**
     * These keys live in the user file. "id" here does not clash with KEY_RESTAURANT_ID, which is
     * also "id" but sits in the restaurant files.
     */
    private String KEY_LOGGED_IN_USER = "logged_in_user";
    private String KEY_LOGGED_IN_USER_ID = "id";
    private String KEY_LOGGED_IN_USER_NAME = "name";
    private static final String KEY_REMEMBER_DETAILS = "remember_me";

    private String KEY_LOGIN_SKIPPED = "login_skipped";
    private String KEY_POSTCODE_SKIPPED = "postcode_skipped";

    private String KEY_CURRENT_POSTCODE = "current_postcode";
    private String KEY_CURRENT_ADDRESS = "current_address";
    private String KEY_CURRENT_LOCATION = "current_location";

    private String KEY_RESTAURANT = "current_restaurant";
    private String KEY_RESTAURANT_BUTTON_STATES = "current_restaurant_button_states";
    private String KEY_RESTAURANT_ID = "id";
    private String KEY_RESTAURANT_NAME = "name";

    private String KEY_DEVICE_ID = "device_id";
    private String KEY_RES_QRCODE = "res_qrcode";

    /**
     * Both settings keys are "fetched_settings", but one is written to the site file and the other
     * to the dine-in settings file, so the two values stay apart.
     */
    private static final String KEY_SITE_SETTINGS = "fetched_settings";
    private static final String KEY_DINEIN_SITE_SETTINGS= "fetched_settings";
    private static final String KEY_DINEIN_PAYMENT_METHOD = "dinein_payment_method";
    private static final String KEY_DINEIN_USER_MINI = "dinein_user_mini";
    private static final String KEY_DINEIN_TABLES = "dine_in_tables";



    private static final String KEY_REFERRAL = "fetched_referrals";
    private static final String KEY_REWARDS = "fetched_rewards";
    private static final String KEY_REVIEWS = "fetched_review";

    private static final String KEY_WELCOMED = "welcomed";
    private static final String KEY_COUNTRY = "selected_country";

    private static final String KEY_DEFAULT_PAYMENT_METHOD = "default_payment_method";


    private String KEY_CART_TOTAL = "cartTotal";

    private static final String KEY_APP_VERSION = "current_app_version";
    private static final String KEY_APP_VERSION_NAME = "current_app_version_name";

    private SharedPreferences.Editor editor;

    /**
     * Opens every file with MODE_PRIVATE. The context must be non-null, because each
     * getSharedPreferences call dereferences it.
     */
    public MyPreferences(Context context) {

        this.context = context;
        this.userPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
        this.siteSharedPreferences = context.getSharedPreferences(PREFERENCE_SETTINGS, Context.MODE_PRIVATE);
        this.deviceSharedPref = context.getSharedPreferences(PREFERENCE_DEVICE, Context.MODE_PRIVATE);
        this.qrPrefrence = context.getSharedPreferences(PREFERENCE_QRCODE, Context.MODE_PRIVATE);
        this.restaurantPreferences = context.getSharedPreferences(PREFERENCE_RESTAURANT_RELATED, Context.MODE_PRIVATE);
        this.dineinRestuarntPrefrence= context.getSharedPreferences(PREFERENCE_DINEINRESTAURANT_RELATED, Context.MODE_PRIVATE);
        this.dineInSiteSharedPreferences = context.getSharedPreferences(PREFERENCE_DINEIN_SETTINGS, Context.MODE_PRIVATE);
        this.cartTotalPref = context.getSharedPreferences(PREFERENCE_CART_TOTAL, Context.MODE_PRIVATE);
        this.appversionPref = context.getSharedPreferences(PREFERENCE_APPVERSION_RELATED, Context.MODE_PRIVATE);

    }

    // get and save tokens
    public String getToken(String type) {
        // The argument is used directly as the key in the user file. The result is null when that
        // key was never written or has been removed.
        return userPreferences.getString(type, null);
    }

    /**
     * Builds a new map on each call and leaves out any token that is absent. If neither is stored,
     * it returns an empty map rather than null.
     */
    public Map<String, String> getHeaderTokens() {

        String accessToken = getToken("x-token");
        String refreshToken = getToken("x-refresh-token");
        Map<String, String> headerTokens = new HashMap<>();
        if (accessToken != null)
            headerTokens.put("x-token", accessToken);
        if ( refreshToken != null)
            headerTokens.put("x-refresh-token", refreshToken);

        return headerTokens;
    }

    /**
     * Both tokens are committed in a single edit, so readers never see one updated without the
     * other. Passing null for either one removes that key, and getHeaderTokens then leaves it out.
     */
    public void saveHeaderTokens(String accessToken, String refreshToken) {
        SharedPreferences.Editor editor = userPreferences.edit();
        editor.putString("x-token", accessToken);
        editor.putString("x-refresh-token", refreshToken);
        editor.apply();
    }

    // store and retrieve loggedin user
    public void saveLoggedInUser(User user) {
        // A null user is ignored. The JSON, the id and the name are written in one edit.
        if (userPreferences != null && user != null) {
            SharedPreferences.Editor editor = userPreferences.edit();
            editor.putString(KEY_LOGGED_IN_USER, new Gson().toJson(user));
            editor.putString(KEY_LOGGED_IN_USER_ID, String.valueOf(user.customerId));
            // When customerDetails is null the name key is not written, so any name saved earlier
            // stays in place.
            if (user.customerDetails != null)
                editor.putString(KEY_LOGGED_IN_USER_NAME, String.valueOf(user.customerDetails.username));
            editor.apply();
        }
    }

    /**
     * Reads the same key that saveLoggedInUserDetails writes. Gson fills only the User fields
     * whose names match the stored JSON. Nothing here catches malformed JSON, so Gson's parse
     * exception reaches the caller.
     */
    public User getLoggedInUser() {
        if (userPreferences != null) {
            String rawUser = userPreferences.getString(KEY_LOGGED_IN_USER, null);
            if (Validators.isNullOrEmpty(rawUser))
                return null;
            return new Gson().fromJson(rawUser, User.class);
        }
        return null;
    }


    public void saveLoggedInUserDetails(UserDetails userDetails) {
        if (userPreferences != null && userDetails != null) {
            SharedPreferences.Editor editor = userPreferences.edit();
            // Uses the same KEY_LOGGED_IN_USER slot as saveLoggedInUser, so whichever of the two
            // ran last decides the JSON that both getters parse.
            editor.putString(KEY_LOGGED_IN_USER, new Gson().toJson(userDetails));
            editor.putString(KEY_LOGGED_IN_USER_ID, String.valueOf(userDetails.id));
            if (userDetails != null)
                editor.putString(KEY_LOGGED_IN_USER_NAME, String.valueOf(userDetails.username));
            editor.apply();
        }
    }




    /**
     * Parses the shared logged-in user JSON as UserDetails. A value saved from a User object fills
     * only the fields whose names match.
     */
    public UserDetails getLoggedInUserDetails() {
        if (userPreferences != null) {

            String rawUser = userPreferences.getString(KEY_LOGGED_IN_USER, null);
            if (Validators.isNullOrEmpty(rawUser))
                return null;
            return new Gson().fromJson(rawUser, UserDetails.class);
        }

        return null;
    }


    public void logout() {
        if (userPreferences != null) {

            // Clears every key in the user file: header tokens, the logged-in user, the login and
            // postcode skip flags, the postcode, the address, the location, the default payment
            // method and the dine-in payment methods. Settings, device, QR, restaurant, cart and
            // version files are left untouched.
            userPreferences.edit().clear().apply();
        }
    }

    /**
     * Both skip flags live in the user file, so logout() resets them to their false default.
     */
    public void login_skipped(boolean loginSkipped) {
        if (userPreferences != null) {
            userPreferences.edit().putBoolean(KEY_LOGIN_SKIPPED, loginSkipped).apply();
        }
    }

    public boolean isLoginSkipped() {
        if (userPreferences != null) {
            return userPreferences.getBoolean(KEY_LOGIN_SKIPPED, false);
        }
        return false;
    }


    /**
     * Reads default to false until this has been called with true.
     */
    public void postcodeSkipped(boolean skipped) {
        if (userPreferences != null) {
            userPreferences.edit().putBoolean(KEY_POSTCODE_SKIPPED, skipped).apply();
        }
    }

    public boolean isPostcodeSkipped() {
        if (userPreferences != null) {
            return userPreferences.getBoolean(KEY_POSTCODE_SKIPPED, false);
        }
        return false;
    }

    /**
     * Stored in the site file rather than the user file, so the welcomed flag survives logout().
     */
    public void welcomed(boolean loginSkipped) {
        if (siteSharedPreferences != null) {
            siteSharedPreferences.edit().putBoolean(KEY_WELCOMED, loginSkipped).apply();
        }
    }

    public boolean isWelcomed() {
        if (siteSharedPreferences != null) {
            return siteSharedPreferences.getBoolean(KEY_WELCOMED, false);
        }
        return false;
    }



    public void saveCurrentPostcode(Postcode postcode) {
        if (userPreferences != null) {
            // There is no null check on postcode. Gson turns null into the text "null", and when
            // getCurrentPostcode reads it back, Gson parses "null" to null. A cleared postcode
            // therefore round-trips to null.
            userPreferences.edit().putString(KEY_CURRENT_POSTCODE, new Gson().toJson(postcode)).apply();
        }
    }

    public Postcode getCurrentPostcode() {
        if (userPreferences != null) {
            String rawPostcode = userPreferences.getString(KEY_CURRENT_POSTCODE, null);
            if (Validators.isNullOrEmpty(rawPostcode))
                return null;
            return new Gson().fromJson(rawPostcode, Postcode.class);
        }
        return null;
    }



    /**
     * Store device_id
     */
    public void setDeviceId(String device_id) {
        // Kept in the device file, so the id stays across logout(). Passing null removes the key,
        // and getDeviceId then returns null.
        if (deviceSharedPref != null) {
            deviceSharedPref.edit().putString(KEY_DEVICE_ID, device_id).apply();
        }
    }

    /**
     * Get device_id if it exists.
     */
    public String getDeviceId() {
        if (deviceSharedPref != null) {
            return deviceSharedPref.getString(KEY_DEVICE_ID, null);
        }
        return null;
    }

    /**
     * Passing null removes the stored code, and getQrCode then returns null.
     */
    public void saveQrCode(String qrcode) {
        if (qrPrefrence != null) {
            qrPrefrence.edit().putString(KEY_RES_QRCODE, qrcode).apply();
        }
    }

    public String getQrCode() {
        if (qrPrefrence != null) {
            return qrPrefrence.getString(KEY_RES_QRCODE, null);
        }
        return null;
    }

    /**
     * Add user FCM token to Sharedpreferences
     */
    public void setUserFCMToken(String token) {
        if (deviceSharedPref != null) {
            deviceSharedPref.edit().putString(KEY_FCM_ID, token).apply();
        }
    }

    public String getUserFCMToken() {
        if (deviceSharedPref != null) {
            // An unset token comes back as an empty string. Only a null file reference makes this
            // return null, so callers should treat both empty and null as "no token".
            return deviceSharedPref.getString(KEY_FCM_ID, "");
        }
        return null;
    }


    /**
     * Saved in the device file, so remembered login details survive logout() until
     * removeRememberDetails runs.
     */
    public void saveRememberUserDetails(UserDetails details) {
        if (deviceSharedPref != null) {
            deviceSharedPref.edit().putString(KEY_REMEMBER_DETAILS, new Gson().toJson(details)).apply();
        }
    }

    public UserDetails getRememberUserDetails() {
        if (deviceSharedPref != null) {
            String rawDetails = deviceSharedPref.getString(KEY_REMEMBER_DETAILS, null);
            if (Validators.isNullOrEmpty(rawDetails))
                return null;
            return new Gson().fromJson(rawDetails, UserDetails.class);
        }
        return null;
    }

    /**
     * Writing null for a key removes it, so afterwards getRememberUserDetails finds nothing and
     * returns null.
     */
    public void removeRememberDetails() {
        if (deviceSharedPref != null) {
            deviceSharedPref.edit().putString(KEY_REMEMBER_DETAILS, null).apply();
        }
    }

    /**
     * The whole SiteSettings object is replaced on each save. Nothing merges old and new fields.
     */
    public void saveSiteSettings(SiteSettings siteSettings) {
        if (siteSharedPreferences != null) {
            siteSharedPreferences.edit().putString(KEY_SITE_SETTINGS, new Gson().toJson(siteSettings)).apply();
        }
    }

    public SiteSettings getSiteSettings() {
        if (siteSharedPreferences != null) {
            String rawSettings = siteSharedPreferences.getString(KEY_SITE_SETTINGS, null);
            if (Validators.isNullOrEmpty(rawSettings))
                return null;
            return new Gson().fromJson(rawSettings, SiteSettings.class);
        }
        return null;
    }

    public void saveDineinSiteSettings(ArrayList<DineinSiteSettings> siteSettings) {
        if (dineInSiteSharedPreferences != null) {
            dineInSiteSharedPreferences.edit().putString(KEY_DINEIN_SITE_SETTINGS, new Gson().toJson(siteSettings)).apply();
        } }



    /**
     * The list is stored as a single JSON array string. Reading it back needs a TypeToken, because
     * a plain class literal cannot carry the element type.
     */
    public ArrayList<DineinSiteSettings> getDineinSiteSettings() {
        if (dineInSiteSharedPreferences != null) {
            String rawSettings = dineInSiteSharedPreferences.getString(KEY_DINEIN_SITE_SETTINGS, null);
            if (Validators.isNullOrEmpty(rawSettings))
                return null;

            // Gson builds an ArrayList for a List target, which is what lets the declared
            // ArrayList return type accept the result.
            Type type = new TypeToken<List<DineinSiteSettings>>(){}.getType();

            return new Gson().fromJson(rawSettings, type);
        }
        return null;
    }

    public void saveDineinPaymentMethods(ArrayList<DineinPaymentMethods> paymentMethods) {
        // Unlike the other dine-in data, payment methods go into the user file, so logout() erases
        // them.
        if (userPreferences != null) {
            userPreferences.edit().putString(KEY_DINEIN_PAYMENT_METHOD, new Gson().toJson(paymentMethods)).apply();
        } }



    public ArrayList<DineinPaymentMethods> getDineinPaymentMethods() {
        if (userPreferences != null) {
            String rawPayments = userPreferences.getString(KEY_DINEIN_PAYMENT_METHOD, null);
            if (Validators.isNullOrEmpty(rawPayments))
                return null;

            Type type = new TypeToken<List<DineinPaymentMethods>>(){}.getType();

            return new Gson().fromJson(rawPayments, type);
        }
        return null;
    }

    public void saveDineinTablesStatus(ArrayList<TablesStatuses> tablesStatuses) {
        if (dineinRestuarntPrefrence != null) {
            // Table statuses and the dine-in user share the dine-in restaurant file with the
            // current dine-in restaurant. None of them is cleared by logout().
            dineinRestuarntPrefrence.edit().putString(KEY_DINEIN_TABLES, new Gson().toJson(tablesStatuses)).apply();
        } }



    public ArrayList<TablesStatuses> getDineinTablesStatus() {
        if (dineinRestuarntPrefrence != null) {
            String  rawTables= dineinRestuarntPrefrence.getString(KEY_DINEIN_TABLES, null);
            if (Validators.isNullOrEmpty(rawTables))
                return null;

            Type type = new TypeToken<List<TablesStatuses>>(){}.getType();

            return new Gson().fromJson(rawTables, type);
        }
        return null;
    }


    public void saveDineinUser(UsersList usersList) {
        if (dineinRestuarntPrefrence != null) {
            dineinRestuarntPrefrence.edit().putString(KEY_DINEIN_USER_MINI, new Gson().toJson(usersList)).apply();
        } }



    public UsersList getDineinUser() {
        if (dineinRestuarntPrefrence != null) {
            String  rawUser= dineinRestuarntPrefrence.getString(KEY_DINEIN_USER_MINI, null);
            if (Validators.isNullOrEmpty(rawUser))
                return null;
            return new Gson().fromJson(rawUser, UsersList.class);
        }
        return null;
    }

    /**
     * Referral and reward data live in the site file and outlast logout(). Each save replaces the
     * whole stored object.
     */
    public void saveReferral(Referral referral) {
        if (siteSharedPreferences != null) {
            siteSharedPreferences.edit().putString(KEY_REFERRAL, new Gson().toJson(referral)).apply();
        }
    }

    public Referral getReferral() {
        if (siteSharedPreferences != null) {
            String rawReferral = siteSharedPreferences.getString(KEY_REFERRAL, null);
            if (Validators.isNullOrEmpty(rawReferral))
                return null;
            return new Gson().fromJson(rawReferral, Referral.class);
        }
        return null;
    }

    public void saveRewardPoint(Rewards reward) {
        if (siteSharedPreferences != null) {
            siteSharedPreferences.edit().putString(KEY_REWARDS, new Gson().toJson(reward)).apply();
        }
    }

    public Rewards getRewardPoint() {
        if (siteSharedPreferences != null) {
            String rawReward = siteSharedPreferences.getString(KEY_REWARDS, null);
            if (Validators.isNullOrEmpty(rawReward))
                return null;
            return new Gson().fromJson(rawReward, Rewards.class);
        }
        return null;
    }

    public void saveSelectedCountry(String countryCode) {
        if (siteSharedPreferences != null) {
            siteSharedPreferences.edit().putString(KEY_COUNTRY, countryCode).apply();
        }
    }

    public String getSelectedCountry() {
        if (siteSharedPreferences != null) {
            String rawCountry = siteSharedPreferences.getString(KEY_COUNTRY, null);
            // An absent value, or one rejected by Validators.isNullOrEmpty, comes back as null.
            // Otherwise the raw country code is returned unchanged.
            if (Validators.isNullOrEmpty(rawCountry))
                return null;
            return rawCountry;
        }
        return null;
    }


    /**
     * A null method is stored as the JSON text "null", which getDefaultPaymentMethod parses back
     * to null.
     */
    public void saveDefaultPaymentMethod(PaymentMethod method) {
        if (userPreferences != null) {
            userPreferences.edit().putString(KEY_DEFAULT_PAYMENT_METHOD, new Gson().toJson(method)).apply();
        }
    }

    public PaymentMethod getDefaultPaymentMethod() {
        if (userPreferences != null) {
            String rawDefualtPayment = userPreferences.getString(KEY_DEFAULT_PAYMENT_METHOD, null);
            if (Validators.isNullOrEmpty(rawDefualtPayment))
                return null;
            return new Gson().fromJson(rawDefualtPayment, PaymentMethod.class);
        }
        return null;
    }


    public void saveCurrentAddress(Address address) {
        if (userPreferences != null) {
            userPreferences.edit().putString(KEY_CURRENT_ADDRESS, new Gson().toJson(address)).apply();
        }
    }

    public Address getCurrentAddress() {
        if (userPreferences != null) {
            String rawAddress = userPreferences.getString(KEY_CURRENT_ADDRESS, null);
            if (Validators.isNullOrEmpty(rawAddress))
                return null;
            return new Gson().fromJson(rawAddress, Address.class);
        }
        return null;
    }


    /**
     * The location is kept as a raw string, not JSON. A null argument removes the key.
     */
    public void saveCurrentLocation(String currentLocation) {
        if (userPreferences != null) {
            userPreferences.edit().putString(KEY_CURRENT_LOCATION, currentLocation).apply();
        }
    }

    public String getCurrentLocation() {
        if (userPreferences != null) {
            String currentLocation = userPreferences.getString(KEY_CURRENT_LOCATION, null);
            if (Validators.isNullOrEmpty(currentLocation))
                return null;
            return currentLocation;
        }
        return null;
    }


    /**
     * Uses the file name "CurrentRestaurant" as the key, which is a separate slot from
     * KEY_RESTAURANT ("current_restaurant") in the same file. This method and
     * saveOrderRestaurantDetail share that slot, so the last one called decides the stored JSON.
     */
    public void saveOrderRestaurant(Restaurant restaurant) {
        if (restaurantPreferences != null) {
            restaurantPreferences.edit().putString(PREFERENCE_RESTAURANT_RELATED, new Gson().toJson(restaurant)).apply();
        }
    }

    public void saveOrderRestaurantDetail(BusinessRestaurant restaurant) {
        if (restaurantPreferences != null) {
            restaurantPreferences.edit().putString(PREFERENCE_RESTAURANT_RELATED, new Gson().toJson(restaurant)).apply();
        }
    }

    /**
     * Parses the order slot as BusinessRestaurant even when a Restaurant was saved there. Gson
     * then fills only the fields whose names match.
     */
    public BusinessRestaurant getOrderRestaurantDetail() {
        if (restaurantPreferences != null) {
            String rawRestaurant = restaurantPreferences.getString(PREFERENCE_RESTAURANT_RELATED, null);
            if (Validators.isNullOrEmpty(rawRestaurant))
                return null;
            return new Gson().fromJson(rawRestaurant, BusinessRestaurant.class);
        }
        return null;
    }


    /**
     * restaurant must be non-null: Gson accepts null, but restaurant.id would throw. The three
     * values are written by three separate apply() calls, so they are not one atomic edit.
     */
    public void saveCurrentRestaurant(BusinessRestaurant restaurant) {
        if (restaurantPreferences != null) {
            restaurantPreferences.edit().putString(KEY_RESTAURANT , new Gson().toJson(restaurant)).apply();
            restaurantPreferences.edit().putString(KEY_RESTAURANT_ID , String.valueOf(restaurant.id)).apply();
            restaurantPreferences.edit().putString(KEY_RESTAURANT_NAME , restaurant.restaurant_name).apply();

        }
    }

    /**
     * Writes the same three keys as saveCurrentRestaurant, but into the dine-in restaurant file,
     * so the delivery and dine-in current restaurants are kept apart.
     */
    public void saveCurrentDineinRestaurant(BusinessRestaurant restaurant) {
        if (dineinRestuarntPrefrence != null) {
            dineinRestuarntPrefrence.edit().putString(KEY_RESTAURANT , new Gson().toJson(restaurant)).apply();
            dineinRestuarntPrefrence.edit().putString(KEY_RESTAURANT_ID , String.valueOf(restaurant.id)).apply();
            dineinRestuarntPrefrence.edit().putString(KEY_RESTAURANT_NAME , restaurant.restaurant_name).apply();

        }
    }


    /**
     * Returns the id as a string. Example: a restaurant whose id is 42 is stored as "42" and
     * returned as "42". Null is returned until saveCurrentRestaurant has run.
     */
    public String getCurrentRestaurantId() {
        if (restaurantPreferences != null) {
            String id = restaurantPreferences.getString(KEY_RESTAURANT_ID, null);
            if (Validators.isNullOrEmpty(id))
                return null;
            return id;
        }
        return null;
    }


    /**
     * Reads the same JSON as getCurrentRestaurantDetail but maps it onto Restaurant.
     * saveCurrentRestaurant writes a BusinessRestaurant there, so only the fields whose names
     * match are filled.
     */
    public Restaurant getCurrentRestaurant() {
        if (restaurantPreferences != null) {
            String rawRestaurant = restaurantPreferences.getString(KEY_RESTAURANT, null);
            if (Validators.isNullOrEmpty(rawRestaurant))
                return null;
            return new Gson().fromJson(rawRestaurant, Restaurant.class);
        }
        return null;
    }

    public BusinessRestaurant getCurrentRestaurantDetail() {
        if (restaurantPreferences != null) {
            String rawRestaurant = restaurantPreferences.getString(KEY_RESTAURANT, null);
            if (Validators.isNullOrEmpty(rawRestaurant))
                return null;
            return new Gson().fromJson(rawRestaurant, BusinessRestaurant.class);
        }
        return null;
    }

    /**
     * Reads only the JSON written by saveCurrentDineinRestaurant. The separate id and name keys in
     * the dine-in file are not used here.
     */
    public BusinessRestaurant getCurrentDineInRestaurantDetail() {
        if (dineinRestuarntPrefrence != null) {
            String rawRestaurant = dineinRestuarntPrefrence.getString(KEY_RESTAURANT, null);
            if (Validators.isNullOrEmpty(rawRestaurant))
                return null;
            return new Gson().fromJson(rawRestaurant, BusinessRestaurant.class);
        }
        return null;
    }



    /**
     * Kept under its own key in the restaurant file, apart from both restaurant slots.
     */
    public void saveButtonStates(ButtonStates state) {
        if (restaurantPreferences != null) {
            restaurantPreferences.edit().putString(KEY_RESTAURANT_BUTTON_STATES , new Gson().toJson(state)).apply();
        }
    }

    public ButtonStates getButtonStates() {
        if (restaurantPreferences != null) {
            String states = restaurantPreferences.getString(KEY_RESTAURANT_BUTTON_STATES, null);
            if (Validators.isNullOrEmpty(states))
                return null;
            return new Gson().fromJson(states, ButtonStates.class);
        }
        return null;
    }

    /**
     * Removes only the order slot written by saveOrderRestaurant or saveOrderRestaurantDetail. The
     * current restaurant, its id and name, and the button states remain.
     */
    public void deleteOrderRestaurant() {
        if (restaurantPreferences != null) {
            restaurantPreferences.edit().remove(PREFERENCE_RESTAURANT_RELATED).apply();
        }
    }

    /**
     * An absent key reads as 0, so a total that was never saved and a saved total of 0 both return
     * 0.
     */
    public float getCartTotal() {
        if (cartTotalPref != null) {
            float total = cartTotalPref.getFloat(KEY_CART_TOTAL, 0);
            if (total == 0)
                return  0;
            return total;
        }
        return 0;
    }

    public void saveCartTotal(float cartTotal) {
        if (cartTotalPref != null) {
            cartTotalPref.edit().putFloat(KEY_CART_TOTAL, cartTotal).apply();
        }
    }

    /**
     * Returns 0 until saveAppVersion has stored a value, so callers cannot tell "never saved" from
     * a stored 0.
     */
    public int getAppVersion() {
        if (appversionPref != null) {
            int version = appversionPref.getInt(KEY_APP_VERSION, 0);
            if (version == 0)
                return  0;
            return version;
        }
        return 0;
    }


    public void saveAppVersion(int version) {
        if (appversionPref != null) {
            appversionPref.edit().putInt(KEY_APP_VERSION, version).apply();
        }
    }


    /**
     * The version name is stored apart from the numeric version, under its own key. A null
     * argument to saveAppVersionName removes it, and this method then returns null.
     */
    public String getAppVersionName() {
        if (appversionPref != null) {
            String versionname = appversionPref.getString(KEY_APP_VERSION_NAME, null);
            if (Validators.isNullOrEmpty(versionname))
                return null;
            return versionname;
        }
        return null;
    }

    public void saveAppVersionName(String name) {
        if (appversionPref != null) {
            appversionPref.edit().putString(KEY_APP_VERSION_NAME, name).apply();
        }
    }

}
