/*
 * Bundles one search response: a success code and message, site settings, promotions, banners,
 * cuisines and matching restaurants, plus pickup and delivery counts and the current day.
 */
package com.alrovik.models;

import java.util.ArrayList;

public class SearchResult {

    public int success;

    public String message;

    public SiteSettings siteSettings;

    public ArrayList<Promotion> promotions;

    public ArrayList<Banner> bannerLists;

    public ArrayList<Cuisine> allCuisinesLists;

    public ArrayList<Restaurant> restaurantLists;

    public int pickupCount;

    public int deliveryCount;

    public String currentDay;

    public String banner_path;

    public String FavouriteList;

    public String firstUser;


}
