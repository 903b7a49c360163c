package com.alrovik.models;

/**
 * Holds a business's summary: names, image and thumbnail URLs, user count, balance and Stripe
 * connect settings.
 */
public class BusinessDetail {
    public String id;
    public String image_url;
    public String thumb_url;
    public String name;
    public String restaurant_id;
    public String user_counts;
    public String balance;
    public boolean connect_service;
    public String connect_stripe_public_key;
}
