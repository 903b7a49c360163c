/*
 * A compact restaurant summary: id, image URL, name, an items string and a float total.
 */
package com.alrovik.models;

public class RestaurantMiniSnippet {

    public int res_id;
    public String imageUrl;
    public String restaurantName;
    public String items;
    public float total;
}
