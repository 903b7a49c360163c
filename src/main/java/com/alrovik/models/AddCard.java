/*
 * Holds the data for a card request: customer and Stripe ids, card details, billing zip, country,
 * client IP, and action and page fields, all as public strings.
 */
package com.alrovik.models;

public class AddCard {
    public String stripe_customer_id;
    public String stripe_token_id;
    public String address_zip;
    public String country;
    public String client_ip;
    public String customer_id;
    public String customer_name;
    public String card_number;
    public String exp_month;
    public String exp_year;
    public String card_type;
    public String card_brand;
    public String service_type;
    public String action;
    public String card_id;
    public String page;
}
