/*
 * Holds one banner record of a restaurant, with image, title and link as strings.
 */
package com.alrovik.models;

public class Banner {
    public String id;
    public String restaurant_id;
    public String banner_image;
    public String title;
    public String banner_link;
}
