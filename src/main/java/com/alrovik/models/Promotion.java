package com.alrovik.models;

/**
 * Holds one restaurant promotion's id and three image strings.
 */
public class Promotion {

    public int id;
    public int restaurant_id;
    public String promo_image;
    public String image_url;
    public String promo_image_url;
}
