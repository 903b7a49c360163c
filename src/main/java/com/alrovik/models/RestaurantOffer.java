/*
 * Holds one restaurant offer record made almost entirely of ints, apart from two timestamp
 * strings. Even the price fields are ints, so a fractional amount cannot be held.
 */
package com.alrovik.models;

public class RestaurantOffer {

    public int id;

    public int resid;

    public int offer_percentage;

    public int first_user;

    public int delivery_mode;

    public int delivery_type;

    public int pickup_type;

    public int dinein_type;

    public int status;

    public int free_percentage;

    public int free_price;

    public int normal_percentage;

    public int normal_price;

    public int normal;

    public String created;

    public String modified;

    public int offer_price;

    public int offer_from;

    public int offer_to;
}
