/*
 * One dine-in order as a plain record: customer and restaurant details, guest count and table,
 * money fields as floats, payment identifiers, status strings, ordered lines in cart_view, an
 * optional review and promotions. It has no behaviour; every field is public and set directly, and
 * the empty constructor leaves object fields null and numbers zero.
 */
package com.alrovik.models;

import java.util.ArrayList;

public class DineInOrderHistory {

    public int restaurant_id;

    public DineInOrderHistory() {
    }

    public String stripe_customerid;




    public int customer_id;

    public String customer_name;

    public String customer_email;

    public String customer_phone;

    public int no_of_guest;

    public BusinessRestaurant restaurant;

    public ArrayList<Promotion> promotionList;

    /**
     * Amounts are floats and none is derived here; order_grand_total is stored as given, not
     * recomputed from the sub total, tax, gratuity or discounts.
     */
    public float order_sub_total;

    public float gratuity;

    public float order_grand_total;

    public String order_description;

    public float charity_amount;

    public float tax_amount;

    public float tax_percentage;

    public float wallet_amount;

    public float reward_offer;

    public float reward_offer_percentage;

    public float day_offer;

    public float service_charge;

    public float cardfee_price;

    public float cardfee_percentage;

    public float voucher_percentage;

    public float voucher_amount;

    public String voucher_code;

    public String type;

    public int order_point;

    public String charity_message;

    public String transaction_id;

    public String order_proof;

    public String created;

    public String modified;

    public int spent_point;

    public String payment_method;

    /**
     * The ordered lines; each HistoryCart carries its own quantity and prices.
     */
    public ArrayList<HistoryCart> cart_view;

    public String order_number;

    public String payment_status;

    public String status;

    public Review reviews;

    public float offer_percentage;

    public float offer_amount;

    public int id;

    public String paymentID;

    public String payerID;

    public String paymentToken;

    public int card_id;

    public float rating;

    public String failed_reason;

    public String table_no;

    public String paid_full;

    public String complaint;

    public String payment_wallet;

    public String preparation;

    public String completed_time;

    public String split_payment;

    public String reward_used;
}
