package com.alrovik.models;

import java.util.ArrayList;

/**
 * Holds a restaurant's gallery: image and video lists, visibility flags and an Android app version
 * number stored as a float.
 */
public class BusinessGallary {
    public ArrayList<BusinessRestaurantGallery> images;
    public ArrayList<BusinessRestaurantGallery> videos;
    public float android_restaurant_app_version;
    public boolean gallery_image_visible;
    public boolean gallery_video_visible;
}
