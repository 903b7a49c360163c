/*
 * Holds site-wide configuration as one flat object: tax and fee rates, contact and admin details,
 * language and timezone settings, keys for mail, payment, messaging, maps and analytics services,
 * and switches for logins, chat, complaints and order views. Apart from the two int ids, only
 * vat_percent, card_fee, service_charge, minimum_wallet and charity_amount are numeric (floats).
 * Every other setting is a string, so the reader must parse any on/off or numeric meaning. Unset
 * floats read 0 and unset strings read null.
 */
package com.alrovik.models;

public class SiteSettings {

    public int id;

    public int user_id;

    public String woopra_analytics;

    public float vat_percent;

    public String vat_no;

    public float card_fee;

    public String smtp_username;

    public String smtp_password;

    public String smtp_host;

    public String smtp_port;

    public String mailchimp_list_id;

    public String mailchimp_key;

    public String ios_version;

    public String android_version;

    public String site_timezone;

    public String site_name;

    public String booking_verify;

    public String meta_description;

    public String meta_keywords;

    public String meta_title;

    public String facebook_api_id;

    public String facebook_secret_key;

    public String google_api_id;

    public String google_secret_key;

    public String twitter_key;

    public String twitter_secret_key;

    public String google_analytics;

    public String site_address;

    public String site_fav;

    public String site_logo;

    public String site_country;

    public String site_state;

    public String site_city;

    public String site_zip;

    public String site_currency;

    public String site_currency_code;

    public String contact_phone;

    public String contact_us_email;

    public String admin_email;

    public String admin_name;

    public String admin_phone;

    public String invoice_email;

    public float service_charge;

    public float minimum_wallet;

    public String address_mode;

    public String created;

    public String updated;

    public String default_language;

    public String mail_option;

    public String multiple_language;

    public String other_language;

    /**
     * Stripe keys come in live and test pairs next to the stripe_mode string. Nothing in this
     * class picks one pair from the mode.
     */
    public String stripe_publishkey;

    public String stripe_secretkey;

    public String stripe_publishkeyTest;

    public String stripe_secretkeyTest;

    public String stripe_mode;

    public String stripe_descriptor;

    public String stripe_description;

    public String zoopim_code;

    public String pusher_id;

    public String pusher_key;

    public String pusher_secret;

    public String search_by;

    public String site_mile;

    public String order_email;

    public String order_verify;

    public String signup_verify;

    public String invoice_duration;

    public String wallet_available;

    /**
     * A second live/test credential set that sits next to paypal_mode, again with no selection
     * logic here.
     */
    public String live_secretkey;

    public String live_clientid;

    public String test_clientid;

    public String test_secretkey;

    public String paypal_mode;

    public float charity_amount;

    public String charity_message;

    public String banner_status;

    public String assign_status;

    public String assign_miles;

    public String offline_status;

    public String offline_notes;

    public String fcm_key;

    public String getaddress_key;

    /**
     * The numbered keys are independent strings, and this class never chooses among them.
     */
    public String fcm_key1;

    public String google_key1;

    public String google_key2;

    public String google_key3;

    public String google_key4;

    public String google_key5;

    public String dine_in;

    public String sms_option;

    public String sms_id;

    public String sms_token;

    public String sms_source_number;

    public String sms_username;

    public String sms_password;

    /**
     * The same four login switches that Restaurant holds, all strings.
     */
    public String facebook_login;

    public String google_login;

    public String twitter_login;

    public String apple_login;

    /**
     * Chat, complaint and order-view switches for general, admin and restaurant use are all
     * strings. pending_order_time is also a string, so any time arithmetic needs it parsed first.
     */
    public String chat_all;

    public String complaint_all;

    public String admin_chat_all;

    public String admin_complaint_all;

    public String admin_order_all;

    public String admin_pending_order;

    public String restaurant_order_all;

    public String restaurant_pending_order;

    public String pending_order_time;

}
