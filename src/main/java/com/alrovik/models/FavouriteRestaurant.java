/*
 * A favourite restaurant as listed to a customer: delivery charge, review score, distance, order
 * count, promotions and a nested summary of the restaurant.
 */
package com.alrovik.models;

import java.util.ArrayList;

public class FavouriteRestaurant {

    public float deliveryCharge;
    public float finalReview;
    public String distance;
    public String logo_path;
    public int Ordercount;
    public ArrayList<Promotion> promotionList;
    public RestaurantMiniDetails RestaurantsDetails;
    /**
     * Non-static inner class, so an instance needs an enclosing FavouriteRestaurant; coordinates
     * and minimum order are held as strings.
     */
    public class RestaurantMiniDetails {

        public int id;
        public int user_id;
        public String restaurant_name;
        public String logo_name;
        public String sourcelatitude;
        public String sourcelongitude;
        public String currency;
        public String close;
        public float free_delivery;
        public String minimum_order;

    }

}
