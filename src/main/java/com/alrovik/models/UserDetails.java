/*
 * Holds a customer's stored profile: role, names, address, contact and verification flags, a float
 * wallet amount, int earned points, referral, OTP and device data, and notification switches. All
 * other values are strings.
 */
package com.alrovik.models;

public class UserDetails {

    public int id;

    public int role_id;

    public String username;

    public String first_name;

    public String last_name;

    public String address;

    public String password;

    public String phone_number;

    public String sms_permissions;

    public String email_verify;

    public String phone_verify;

    public String status;

    public float wallet_amount;

    public int total_earn_point;

    public String first_user;

    public String image;

    public String cover_image;

    public String referral_code;

    public String referred_by;

    public String otp;

    public String otp_send;

    public String ip_address;

    public String device_id;

    public String device_type;

    public String social_id;

    public String newsletter;

    /**
     * There is one string switch per order event, and this class does not fix which values they
     * accept.
     */
    public String order_place;

    public String order_accept;

    public String important_update;

    public String order_delivered;

    public String order_reject;

    public String deleted_status;

    public String modified;

    public String permissions;

    public String created;

    public String image_url;

    public String book_table;

    public String book_status;

    public String thumb_url;


}
