/*
 * Plain mutable holder of five public string fields, with no behaviour.
 */
package com.alrovik.models;

public class BusinessRestaurantGallery {
    public String id;
    public String type;
    public String image;
    public String image_url;
    public String link;
}
