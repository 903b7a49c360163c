/*
 * Builds the URL strings for every server call the app makes, all from one base URL that is read
 * from a system property, with a fixed default. The three helper methods re-read that property
 * each time they are called. The static fields are concatenated only once, when the class is first
 * initialized, so the property must be set before anything touches this class. Setting it later
 * changes what the methods return but leaves every endpoint field on the old server. Entries
 * ending in "/" expect the caller to append an id or code.
 */
package com.alrovik.network;

public class ApiEndPoints {

    public static boolean ubsidiBuild = true;

    public static String BASE_URL_RMS() {
        // the system property "alrovik.api.base" points the app at another server (the stand-in in stubs/)
        return System.getProperty("alrovik.api.base", "https://www.foodapp.example/api/public/");
    }

    /**
     * Joins by plain concatenation, so the base must end with "/". With the default this gives
     * ".../api/public/alrovik/", but a property value without the trailing slash would run
     * "public" and "alrovik" together.
     */
    public static String BASE_URL_WITH_ALROVIK() {
        return BASE_URL_RMS() + "alrovik/";
    }

    public static String BASE_URL_WITH_API() {
        return BASE_URL_RMS() + "api/";
    }

    /**
     * Each field calls the helper again, but all of them run only during class initialization, so
     * they share whatever base was in effect at that moment.
     */
    public static String user_login = BASE_URL_WITH_ALROVIK() + "users/login/";
    public static String user_signup = BASE_URL_WITH_ALROVIK() + "users/signup/";
    public static String user_account = BASE_URL_WITH_ALROVIK() + "users/me";
    public static String forgot_password = BASE_URL_WITH_ALROVIK() + "users/forgot-password";
    public static String site_settings = BASE_URL_WITH_ALROVIK() + "site-settings";
    /**
     * Unlike delete_account and profile_update, this has no trailing slash, so a caller appending
     * an id must add the separator itself.
     */
    public static String change_password = BASE_URL_WITH_ALROVIK() + "users";
    /**
     * The trailing slash lets callers append a user id directly, e.g. delete_account + "42" gives
     * ".../alrovik/users/42".
     */
    public static String delete_account = BASE_URL_WITH_ALROVIK() + "users/";
    public static String business_restaurant_detail = BASE_URL_WITH_ALROVIK() + "restaurants/";
    /**
     * Same "restaurants/" suffix as business_restaurant_detail, but under the "api/" prefix
     * instead of "alrovik/".
     */
    public static String fetch_gallary_video = BASE_URL_WITH_API() + "restaurants/";

    public static String business_restaurant_detail_dinein = BASE_URL_WITH_ALROVIK() + "restaurants/fetch";
    /**
     * Spells out the "api/" prefix by hand, giving the same string as BASE_URL_WITH_API() +
     * "postcodes/find/".
     */
    public static String search_postcode = BASE_URL_RMS() + "api/postcodes/find/";
    public static String profile_update = BASE_URL_WITH_ALROVIK() + "users/";
    public static String send_otp = BASE_URL_WITH_ALROVIK() + "users/send-otp";
    public static String verify_otp = BASE_URL_WITH_ALROVIK() + "users/";
    public static String menu_details = BASE_URL_WITH_ALROVIK() + "categories/";
    public static String dine_in_menu_details = BASE_URL_WITH_ALROVIK() + "dinein-categories/";
    public static String restaurant_timeslots = BASE_URL_WITH_ALROVIK() + "restaurants/time-slot";
    public static String restaurant_booking_timeslots = BASE_URL_WITH_ALROVIK() + "restaurants/booking-time-slot";
    public static String restaurant_main_addon = BASE_URL_WITH_ALROVIK() + "menu/";
    public static String dine_in_menu = BASE_URL_WITH_ALROVIK() + "dinein-menu/";
    public static String all_offers = BASE_URL_WITH_ALROVIK() + "restaurants/offer-all";
    public static String checkout_list = BASE_URL_WITH_ALROVIK() + "checkout-list";
    public static String address_book = BASE_URL_WITH_ALROVIK() + "address-book/";
    public static String apply_vouchers = BASE_URL_WITH_ALROVIK() + "vouchers/find/";
    public static String orders = BASE_URL_WITH_ALROVIK() + "orders/";
    public static String dinein_orders = BASE_URL_WITH_ALROVIK() + "dinein-orders/";
    public static String cards = BASE_URL_WITH_ALROVIK() + "cards/";
    public static String get_referrals = BASE_URL_WITH_ALROVIK() + "referrals/";
    public static String get_rewards = BASE_URL_WITH_ALROVIK() + "rewards/";
    public static String offer_check = BASE_URL_WITH_ALROVIK() + "orders/offer-check";
    /**
     * Builds on the already-initialized cards field, giving ".../alrovik/cards/payment-intent"
     * with the default base. Java initializes static fields in textual order, so this line must
     * stay below cards.
     */
    public static String payment_intent = cards + "payment-intent";
    public static String cart_online_update = BASE_URL_WITH_ALROVIK() + "cart/cart-bulk";
    public static String cart_online_delete = BASE_URL_WITH_ALROVIK() + "cart/delete-all";
    public static String reviews = BASE_URL_WITH_ALROVIK() + "reviews/";
    public static String table_booking = BASE_URL_WITH_ALROVIK() + "bookings";
    public static String wallet_history = BASE_URL_WITH_ALROVIK() + "wallet-history";

    public static String account_help = BASE_URL_WITH_ALROVIK() + "account-help";
    public static String app_feedback = BASE_URL_WITH_ALROVIK() + "app-feedback";
    public static String chat = BASE_URL_WITH_ALROVIK() + "chat/";
    public static String order_help = BASE_URL_WITH_ALROVIK() + "order-help/";
    public static String cuisines = BASE_URL_WITH_ALROVIK() + "cuisines";


    /**
     * This group sits directly under the base URL, with neither the "alrovik/" nor the "api/"
     * prefix. The ApiUtils methods that use it send a business-id header.
     */
    public static String tables = BASE_URL_RMS() + "epos/tables/";
    public static String dinein_site_settings = BASE_URL_RMS() + "epos/site-settings";
    public static String dinein_payment_methods = BASE_URL_RMS() + "epos/payment-methods";
    public static String dinein_table_statuses = BASE_URL_RMS() + "epos/table-statuses";
    public static String dinein_user_mini = BASE_URL_RMS() + "epos/users/mini";
    public static String dinein_categories = BASE_URL_RMS() + "epos/categories";
    public static String dinein_menu = BASE_URL_RMS() + "epos/products";
    public static String dinein_addons = BASE_URL_RMS() + "epos/product-addons";
    public static String dinein_ingredients = BASE_URL_RMS() + "epos/product-ingredients";
    public static String dinein_voucher = BASE_URL_RMS() + "epos/vouchers";
    public static String dinein_apply_vouchers = BASE_URL_RMS() + "epos/vouchers/find/";
    public static String dinein_discount = BASE_URL_RMS() + "epos/discounts/";
    public static String dinein_create_order = BASE_URL_RMS() + "epos/orders/";
    public static String dinein_payment = BASE_URL_RMS() + "epos/order-payments/";


    public static String dinein_orders_history = BASE_URL_WITH_ALROVIK() + "dinein-orders/order-history";
    /**
     * Holds the same string as dinein_create_order. Callers append an order id to reach a single
     * order's receipt.
     */
    public static String dinein_reciept = BASE_URL_RMS() + "epos/orders/";
}
