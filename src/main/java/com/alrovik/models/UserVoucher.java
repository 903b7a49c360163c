/*
 * Has the same fields as RestaurantVoucher, but every one of them, including ids, amounts and
 * status, is a string, so numeric or boolean use needs parsing.
 */
package com.alrovik.models;

public class UserVoucher {

    public String id;

    public String restaurant_id;

    public String voucher_code;

    public String voucher_from;

    public String voucher_to;

    public String offer_value;

    public String type_offer;

    public String offer_mode;

    public String minimum_value;

    public String multiple_value;

    public String status;

    public String voucher_message;

    public String pickup_type;

    public String delivery_type;

    public String dinein_type;

    public String day;

    public String device_type;

    public String created;

    public String modified;

}
