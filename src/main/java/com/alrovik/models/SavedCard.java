/*
 * Holds one stored card of a customer: Stripe customer and token ids, card id, a number string,
 * expiry month and year as ints, brand, type and a boolean status.
 */
package com.alrovik.models;

public class SavedCard {

    public int id;

    public int customer_id;

    public String stripe_customer_id;

    public String stripe_token_id;

    public String card_id;

    public String customer_name;

    public String card_number;

    public int exp_month;

    public int exp_year;

    public String card_type;

    public String country;

    public String service_type;

    public String client_ip;

    public boolean status;

    public String card_brand;

    public String created;

    public String modified;

}
