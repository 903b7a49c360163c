/*
 * Holds one restaurant's full profile as public, mutable fields with no behaviour. It covers
 * contact and address data, delivery and dine-in charges, payment and login switches, opening
 * hours, and nested lists of menus, offers, vouchers, reviews and timings. Other model types are
 * reached only through these fields, so a Restaurant is the root of a tree of plain objects. Unset
 * fields keep Java defaults: 0 for numbers, false for booleans, and null for strings, lists and
 * nested objects.
 */
package com.alrovik.models;

import java.util.ArrayList;

public class Restaurant {

    /**
     * The charge and tip fields use three types (float, String, int), so any sum across them needs
     * a parse or conversion first.
     */
    public float service_charge;

    public String gratuity;

    public int driver_tip;

    public int id;

    public String contact_name;

    public String contact_phone;

    public String contact_email;

    public String qr_code;

    public String verify_email;

    public String dine_in;

    public float dinein_service_charge;

    /**
     * This is a boolean, while the delivery service_charge_type further down is an int, so the two
     * type flags are not directly comparable.
     */
    public boolean dinein_service_charge_type;

    public float dinein_restaurant_commission;

    public String dinein_wallet_payment;

    public String wallet_payment;

    public String dinein_stripe_descriptor;

    public String dinein_stripe_description;

    public String status;

    public String working_time;

    public String restaurant_booktable;

    public String online_order;

    public String otp;

    public String timezone;

    public String restaurant_name;

    public String restaurant_phone;

    public String contact_address;

    public String restaurant_delivery;

    public String restaurant_pickup;

    public int payment_plan;

    public String restaurant_about;

    public String restaurant_logo;

    /**
     * Coordinates are stored as strings, so any numeric use has to parse them first.
     */
    public String sourcelatitude;

    public String sourcelongitude;

    public float finalReview;

    public String created;

    public String modified;

    public int user_id;

    public String street_address;

    public String city_id;

    public int location_id;

    public String zipcode;

    public int state_id;

    public int country_id;

    public String seo_url;

    /**
     * A single nested object, null when absent, unlike the list fields that follow.
     */
    public RestrauntAlergies alergies;

    public String cuisineLists;

    public String reward_option;

    public String currentStatus;

    public String RTC;

    public String close;

    public float to_distance;

    /**
     * Each kind of offer has its own list type, and a list that was never set is null rather than
     * empty.
     */
    public ArrayList<Voucher> voucherLists;

    public ArrayList<Offer> offers;

    public ArrayList<OfferText> offertexts;


    public ArrayList<ProductOffer> productoffer;

    public String delivery_charge;

    public String currency;

    public String currency_code;

    public ArrayList<Promotion> promotionList;

    public ArrayList<Category> menusDetails;

    public String food_rating;

    public String deliveryCharge;

    public ArrayList<MenuItem> restaurant_menus;

    public ArrayList<MenuItem> dinein_restaurant_menus;

    public ArrayList<RestaurantPaymentMethod> restaurant_payments;

    public ArrayList<RestaurantTiming> restaurant_timings;

    public int totalRating;

    public int openclose;

    public float minimum_order;

    public ArrayList<Review> reviews;

    /**
     * Weekly hours use five strings per day: a status and two open/close pairs. Comparing times
     * needs parsing.
     */
    public String monday_status;

    public String monday_first_opentime;

    public String monday_second_closetime;

    public String monday_first_closetime;

    public String monday_second_opentime;

    public String tuesday_status;

    public String tuesday_first_opentime;

    public String tuesday_second_closetime;

    public String tuesday_first_closetime;

    public String tuesday_second_opentime;

    public String wednesday_status;

    public String wednesday_first_opentime;

    public String wednesday_second_closetime;

    public String wednesday_first_closetime;

    public String wednesday_second_opentime;

    public String thursday_status;

    public String thursday_first_opentime;

    public String thursday_second_closetime;

    public String thursday_first_closetime;

    public String thursday_second_opentime;

    public String friday_status;

    public String friday_first_opentime;

    public String friday_first_closetime;

    public String friday_second_opentime;

    public String friday_second_closetime;

    public String saturday_status;

    public String saturday_first_opentime;

    public String saturday_first_closetime;

    public String saturday_second_opentime;

    public String saturday_second_closetime;

    public String sunday_status;

    public String sunday_first_opentime;

    public String sunday_first_closetime;

    public String sunday_second_opentime;

    public String sunday_second_closetime;

    /**
     * Pickup and delivery share the TimeSlots type, each holding three day strings.
     */
    public TimeSlots pickup_time_slot;

    public TimeSlots delivery_time_slot;

    public ArrayList<DefaultInstructions> checkout_list;

    public ArrayList<DayOffer> Dayoffer;

    public ArrayList<DayPriceOffer> DayPriceoffer;

    public ArrayList<DayProductOffer> DayProductoffer;

    public ArrayList<PriceOffer> priceoffer;

    public ArrayList<MultiplePriceOffer> multiple_price_offer;

    /**
     * A boxed Float is the only nullable number here, so an absent value stays null instead of 0.
     * Unboxing it to a float while it is null throws NullPointerException.
     */
    public Float paypal_minimum_order;

    public String logo_name;

    public String image_type;

    public int no_order_count;

    /**
     * These are the same four social-login switches that SiteSettings holds, also as strings.
     */
    public String facebook_login;

    public String twitter_login;

    public String google_login;

    public String apple_login;

    public int service_charge_type;

    public int servicecharge_delivery;

    public int servicecharge_picked;

    public int smart_mps_id;

    /**
     * A primitive boolean, so it reads false until something sets it.
     */
    public boolean isFavourite;

}
