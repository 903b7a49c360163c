/*
 * Holds one restaurant voucher with its code, validity strings, float offer and minimum values,
 * and a boolean status. Its pickup, delivery, dine-in and day restrictions are strings.
 */
package com.alrovik.models;

public class RestaurantVoucher {

    public int id;

    public int restaurant_id;

    public String voucher_code;

    public String voucher_from;

    public String voucher_to;

    public float offer_value;

    public String type_offer;

    public String offer_mode;

    public float minimum_value;

    public float multiple_value;

    public boolean status;

    public String pickup_type;

    public String delivery_type;

    public String dinein_type;

    public String day;

    public String voucher_message;

    public String device_type;

    public String modified;

    public String created;

}
