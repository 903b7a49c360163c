/*
 * Builds Fast Android Networking request objects for the endpoints defined in ApiEndPoints. Each
 * method only configures and builds an ANRequest and returns it; nothing is sent until the caller
 * starts it with one of the request's get-as methods. Reads use GET with query parameters, while
 * writes use form-encoded POST bodies, a JSON body, or a multipart upload. The EPOS calls also
 * carry a business-id header. Tags set here let a caller cancel in-flight requests by tag through
 * AndroidNetworking.
 */
package com.alrovik.network;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.alrovik.models.UserDetails;

import java.io.File;

public class ApiUtils {

    /**
     * The id is appended straight onto the path, so "7" becomes
     * ".../alrovik/restaurants/7?postcode=...". The "restaurant_details" tag cancels every pending
     * request built by this method at once.
     */
    public static ANRequest getRestaurantDetails(String restaurantId, String postCode) {
        return AndroidNetworking.get(ApiEndPoints.business_restaurant_detail + restaurantId)
                .addQueryParameter("postcode", postCode)
                .setTag("restaurant_details")
                .build();
    }

    /**
     * All three values go out as the caller's strings, with no check here. The server decides what
     * a given nopaginate or prefilled value means.
     */
    public static ANRequest getRestaurantMenuDetails(String prefilled, String restaurantId, String noPaginate) {
        return AndroidNetworking.get(ApiEndPoints.menu_details)
                .addQueryParameter("prefilled", prefilled)
                .addQueryParameter("restaurant_id", restaurantId)
                .addQueryParameter("nopaginate", noPaginate)
                .setTag("restaurant_menu")
                .build();
    }

    /**
     * Takes the same parameters as getRestaurantMenuDetails but targets the dine-in category path
     * under a different tag.
     */
    public static ANRequest getRestaurantDineInMenuDetails(String prefilled, String restaurantId, String noPaginate) {
        return AndroidNetworking.get(ApiEndPoints.dine_in_menu_details)
                .addQueryParameter("prefilled", prefilled)
                .addQueryParameter("restaurant_id", restaurantId)
                .addQueryParameter("nopaginate", noPaginate)
                .setTag("restaurant_dinein_menu")
                .build();
    }

    /**
     * The business-id header selects which business's EPOS data the categories come from.
     */
    public static ANRequest getDineInEposCategories(String prefilled, String disabled, String noPaginate, String businessId) {
        return AndroidNetworking.get(ApiEndPoints.dinein_categories)
                .addQueryParameter("prefilled", prefilled)
                .addQueryParameter("disabled", disabled)
                .addQueryParameter("nopaginate", noPaginate)
                .addHeaders("business-id",businessId)
                .setTag("restaurant_dinein_categories")
                .build();
    }

    /**
     * This shares the "restaurant_dinein_menu" tag with getRestaurantDineInMenuDetails, so
     * cancelling that tag cancels pending requests from both methods.
     */
    public static ANRequest getDineInEposMenus(String categoryId,String prefilled, String disabled, String noPaginate, String businessId) {
        return AndroidNetworking.get(ApiEndPoints.dinein_menu)
                .addQueryParameter("disabled", disabled)
                .addQueryParameter("nopaginate", noPaginate)
                .addQueryParameter("category_id", categoryId)
                .addHeaders("business-id",businessId)
                .setTag("restaurant_dinein_menu")
                .build();
    }

   /**
    * The int id is turned into its decimal string, e.g. 15 becomes product_id=15.
    */
   public static ANRequest getDineInEposAddons(int productId, String disabled, String noPaginate, String businessId) {
        return AndroidNetworking.get(ApiEndPoints.dinein_addons)
                .addQueryParameter("product_id", String.valueOf(productId))
                .addQueryParameter("disabled", disabled)
                .addQueryParameter("nopaginate", noPaginate)
                .addHeaders("business-id",businessId)
                .setTag("restaurant_dinein_addons")
                .build();
    }

    /**
     * Builds the same shape as getDineInEposAddons, including the product id, flags and business
     * header, but against the ingredients path.
     */
    public static ANRequest getDineInEposIngredients(int productId, String disabled, String noPaginate, String businessId) {
        return AndroidNetworking.get(ApiEndPoints.dinein_ingredients)
                .addQueryParameter("product_id", String.valueOf(productId))
                .addQueryParameter("disabled", disabled)
                .addQueryParameter("nopaginate", noPaginate)
                .addHeaders("business-id",businessId)
                .setTag("restaurant_dinein_ingredients")
                .build();
    }

    /**
     * The date string is forwarded as-is; no format is enforced on this side.
     */
    public static ANRequest getRestaurantTimeSlots(String restaurantId, String date) {
        return AndroidNetworking.get(ApiEndPoints.restaurant_timeslots)
                .addQueryParameter("restaurant_id", restaurantId)
                .addQueryParameter("date", date)
                .setTag("restaurant_time")
                .build();
    }

    /**
     * Takes the same parameters as getRestaurantTimeSlots, but targets the booking time-slot path
     * used for table reservations.
     */
    public static ANRequest getRestaurantBookingTimeSlots(String restaurantId, String date) {
        return AndroidNetworking.get(ApiEndPoints.restaurant_booking_timeslots)
                .addQueryParameter("restaurant_id", restaurantId)
                .addQueryParameter("date", date)
                .setTag("restaurant_booking_time")
                .build();
    }

    public static ANRequest getRestaurantOffers(String restaurantId) {
        return AndroidNetworking.get(ApiEndPoints.all_offers)
                .addQueryParameter("restaurant_id", restaurantId)
                .setTag("restaurant_offers")
                .build();
    }

    public static ANRequest getRestaurantCheckoutList(String restaurantId, String orderType) {
        return AndroidNetworking.get(ApiEndPoints.checkout_list)
                .addQueryParameter("restaurant_id", restaurantId)
                .addQueryParameter("order_type", orderType)
                .setTag("restaurant_checkout_list")
                .build();
    }

    /**
     * The built request carries only the qr_code query parameter and has no tag, so it cannot be
     * cancelled by tag.
     */
    public static ANRequest getDineInRestaurant(String qrCode, String postcode) {
        return AndroidNetworking.get(ApiEndPoints.business_restaurant_detail_dinein)
                .addQueryParameter("qr_code", qrCode)
                .build();
    }

    /**
     * Always asks for the first page of 20 bookings with status Pending. Any further bookings need
     * another request with a different page value.
     */
    public static ANRequest getUpcomingReservations(String customerId, String restaurantId) {
        return AndroidNetworking.get(ApiEndPoints.table_booking)
                .addQueryParameter("customer_id", customerId)
                .addQueryParameter("restaurant_id", restaurantId)
                .addQueryParameter("per_page", "20")
                .addQueryParameter("page", "1")
                .addQueryParameter("status", "Pending")
                .build();
    }

    /**
     * Uses the same fixed first page of 20 as getUpcomingReservations, but filters with
     * previous_status=1 instead of a status value.
     */
    public static ANRequest getPreviousReservations(String customerId, String restaurantId) {
        return AndroidNetworking.get(ApiEndPoints.table_booking)
                .addQueryParameter("customer_id", customerId)
                .addQueryParameter("restaurant_id", restaurantId)
                .addQueryParameter("per_page", "20")
                .addQueryParameter("page", "1")
                .addQueryParameter("previous_status", "1")
                .build();
    }

    /**
     * Posting to address_book plus the entry id edits that entry. A null restaurantId is sent as
     * an empty string so the field is always present; the other fields are passed through
     * unchanged.
     */
    public static ANRequest updateAddress(String id, String address,
                                          String userId, String flatNo,
                                          String title, String zipCode,
                                          String latitude, String longitude, String restaurantId) {

        return AndroidNetworking.post(ApiEndPoints.address_book + id)
                .addBodyParameter("address", address)
                .addBodyParameter("user_id", userId)
                .addBodyParameter("flat_no", flatNo)
                .addBodyParameter("title", title)
                .addBodyParameter("zipcode", zipCode)
                .addBodyParameter("latitude", latitude)
                .addBodyParameter("longitude", longitude)
                .addBodyParameter("restaurant_id", restaurantId == null ? "" : restaurantId)
                .build();
    }

    /**
     * Sends the same body as updateAddress, but to the bare collection path with no id, which
     * creates a new entry instead of editing one.
     */
    public static ANRequest saveAddressNew(String address,
                                           String userId, String flatNo,
                                           String title, String zipCode,
                                           String latitude, String longitude, String restaurantId) {

        return AndroidNetworking.post(ApiEndPoints.address_book)
                .addBodyParameter("address", address)
                .addBodyParameter("user_id", userId)
                .addBodyParameter("flat_no", flatNo)
                .addBodyParameter("title", title)
                .addBodyParameter("zipcode", zipCode)
                .addBodyParameter("latitude", latitude)
                .addBodyParameter("longitude", longitude)
                .addBodyParameter("restaurant_id", restaurantId == null ? "" : restaurantId)
                .build();
    }

    /**
     * The card is chosen by appending card_id to the cards path, e.g. "abc" becomes
     * ".../alrovik/cards/abc"; the request carries no body.
     */
    public static ANRequest removeSavedCard(String stripeApiKey, String card_id) {
        return AndroidNetworking.delete(ApiEndPoints.cards + card_id)
                .build();
    }


    /**
     * The cast throws ClassCastException unless data is a UserDetails, and user.id fills in the
     * path. The image decides the encoding: JSON when there is none, multipart when there is one.
     */
    public static ANRequest getUserAccount(Object data, File imgPathBody) {
        UserDetails user = (UserDetails) data;
        // Without a file, the whole object is serialized as a JSON request body.
        if (imgPathBody == null) {
            return AndroidNetworking.post(ApiEndPoints.profile_update + user.id)
                    .addApplicationJsonBody(data)
                    .build();
        } else {
            // The same file is attached under both "image" and "cover_image", and the object's
            // fields travel as multipart text parameters.
            return AndroidNetworking.upload(ApiEndPoints.profile_update + user.id)
                    .addMultipartFile("image", imgPathBody)
                    .addMultipartFile("cover_image", imgPathBody)
                    .addMultipartParameter(data)
                    .build();
        }

    }

    /**
     * The voucher code becomes the last path segment, e.g. "SAVE10" becomes
     * ".../vouchers/find/SAVE10". The device-type header is sent only on this variant.
     */
    public static ANRequest applyPromoCode(String orderType, String restaurantId, String code) {
        return AndroidNetworking.post(ApiEndPoints.apply_vouchers + code)
                .addBodyParameter("restaurant_id", restaurantId)
                .addBodyParameter("order_type", orderType)
                .addHeaders("device-type", "Android")
                .build();
    }

    /**
     * This is the EPOS counterpart of applyPromoCode: the code is again appended to the path, but
     * the request sends business-id instead of device-type.
     */
    public static ANRequest applyDineinPromoCode(String businessId, String orderType, String restaurantId, String code) {
        return AndroidNetworking.post(ApiEndPoints.dinein_apply_vouchers + code)
                .addBodyParameter("restaurant_id", restaurantId)
                .addBodyParameter("order_type", orderType)
                .addHeaders("business-id",businessId)
                .build();
    }

    /**
     * nopaginate is fixed at "1" here, so the caller cannot page through the vouchers. The date
     * range is forwarded as given.
     */
    public static ANRequest getDineinVouchers(String businessId,String customerId,String disabled, String orderType, String fromDate, String toDate,String restaurantId) {
        return AndroidNetworking.get(ApiEndPoints.dinein_voucher)
                .addHeaders("business-id",businessId)
                .addQueryParameter("customer_id", customerId)
                .addQueryParameter("disabled", disabled)
                .addQueryParameter("order_type", orderType)
                .addQueryParameter("from_date", fromDate)
                .addQueryParameter("to_date", toDate)
                .addQueryParameter("nopaginate", "1")
                .build();
    }

    /**
     * Both ids are ints turned into decimal strings, so a value such as 0 is still sent rather
     * than left out.
     */
    public static ANRequest getCheckoutAddressesList(int customerId, int restaurantId) {
        return AndroidNetworking.get(ApiEndPoints.address_book)
                .addQueryParameter("customer_id", String.valueOf(customerId))
                .addQueryParameter("restaurant_id", String.valueOf(restaurantId))
                .build();
    }

    /**
     * The whole cart is sent as one pre-serialized string in a single "carts" form field. This
     * class does not build or parse that string.
     */
    public static ANRequest updateCartOnline(String cartDataString) {
        return AndroidNetworking.post(ApiEndPoints.cart_online_update)
                .addBodyParameter("carts", cartDataString)
                .build();
    }

    /**
     * This overload sends the same "carts" field plus a customer_id form field.
     */
    public static ANRequest updateCartOnline(String customerId, String cartDataString) {
        return AndroidNetworking.post(ApiEndPoints.cart_online_update)
                .addBodyParameter("customer_id", customerId)
                .addBodyParameter("carts", cartDataString)
                .build();
    }

    /**
     * The request carries no parameters or body, only the delete-all path.
     */
    public static ANRequest deleteCartOnline() {
        return AndroidNetworking.delete(ApiEndPoints.cart_online_delete)
                .build();
    }

    //Dine in rms Api
    public static ANRequest dineinPayments(String order_id,
                                           String payment_method_id,
                                           String voucherId,
                                           String amount,
                                           String cc_number,
                                           String txn_id,
                                           String updater_id) {
        // Each argument is forwarded as a form field string, including amount, so formatting and
        // rounding of the amount are the caller's job.
        return AndroidNetworking.post(ApiEndPoints.dinein_payment)
                .addBodyParameter("order_id", order_id)
                .addBodyParameter("payment_method_id", payment_method_id)
                .addBodyParameter("amount", amount)
                .addBodyParameter("voucher_id", voucherId)
                .addBodyParameter("cc_number", cc_number)
                .addBodyParameter("txn_id", txn_id)
                .addBodyParameter("updater_id", updater_id)
                .build();
    }
}
