/*
 * One restaurant voucher keyed by resid. Offer and minimum values are floats, multiple_value and
 * status are strings, and the pickup, delivery and dine-in types are ints, unlike the strings in
 * RestaurantVoucher.
 */
package com.alrovik.models;

public class Voucher {

    public int id;

    public int resid;

    public String voucher_code;

    public String voucher_from;

    public String voucher_to;

    public float offer_value;

    public String type_offer;

    public String offer_mode;

    public float minimum_value;

    public String multiple_value;

    public String status;

    public int pickup_type;

    public int delivery_type;

    public int dinein_type;

    public String created;

    public String modified;

    public String voucher_message;

    public int eligible_points;

    public String free_delivery;
}
