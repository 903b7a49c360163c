/*
 * Carries an order being checked for offers: customer, address and coordinates, totals and charges
 * as text, the carts, offers already applied, and offers found eligible. Only carts starts
 * non-null; every other list stays null until assigned. getOfferQuantity and getProducts both read
 * eligible_offers, so it must be filled before getProducts is called without offerProducts set.
 */
package com.alrovik.models;

import java.util.ArrayList;

public class OfferCheckOrder {

    public String status;
    public float offer_percentage;
    public float offer_amount;
    public String source_latitude;
    public String customer_email;
    public int order_point;
    public String customer_name;
    public String source_longitude;
    public String address;
    public String destination_longitude;
    public String type;
    public String flat_no;
    public String customer_phone;
    public String destination_latitude;
    public String reward_used;
    public String order_type;
    public String payment_method;
    public String customer_id;
    public String paid_full;
    public String split_payment;
    public String delivery_date;
    public String service_charge;
    public String order_sub_total;
    public String assoonas;
    public String payment_status;
    public String restaurant_id;
    public String order_grand_total;

    public ArrayList<Cart> carts;
    public ArrayList<CartItem> applied_offers;

    public ArrayList<OfferProduct> eligible_offers;
    public ArrayList<OfferProduct> offerProducts;
    public String delivery_time;
    public float rewardPoint;
    public float rewardPercentage;
    public String delivery_charge;

    /**
     * Starts carts as an empty list, so callers can add to it right away.
     */
    public OfferCheckOrder() {
        carts = new ArrayList<>();
    }

    /**
     * Returns 0 for a null or empty eligible list. Otherwise each pass overwrites quantity, so the
     * result is the last entry's quantity: quantities 2 then 5 give 5.
     */
    public int getOfferQuantity() {
        int quantity = 0;
        if(eligible_offers == null || eligible_offers.size() == 0)
            return 0;
        for(OfferProduct product: eligible_offers) {
            quantity = product.quantity;
        }
        return quantity;
    }

    /**
     * Prefers offerProducts when it is set. Otherwise it builds a new list on each call with one
     * OfferProduct per eligible offer, taken from that offer's menu_name and built with false and
     * 0.
     */
    public ArrayList<OfferProduct> getProducts() {
        if(offerProducts != null)
            return offerProducts;
        ArrayList<OfferProduct> products = new ArrayList<>();
        for(OfferProduct menu: eligible_offers) {
            products.add(new OfferProduct(menu.menu_name, false,0));
        }
        return products;
    }
}
