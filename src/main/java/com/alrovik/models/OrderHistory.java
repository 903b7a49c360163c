/*
 * Holds one past order for the order history. It has totals, the charity amount and message,
 * status and payment details, coordinates as text, the restaurant and the cart lines. Review data
 * comes both as a single reviews object and as reviewsArray, with separate rating and finalReview
 * floats and a list of promotions.
 */
package com.alrovik.models;

import java.util.ArrayList;

public class OrderHistory {
    public int driver_id;
    public int id;
    public String status;
    public float charity_amount;
    public String payment_method;
    public String source_longitude;
    public float order_grand_total;
    public String order_number;
    public String source_latitude;
    public String destination_longitude;
    public String destination_latitude;
    public String payment_status;
    public String order_type;
    public String created;
    public String modified;
    public BusinessRestaurant restaurant;
    public String charity_message;
    public ArrayList<HistoryCart> cart_view;
    public Review reviews;
    public float finalReview;
    public String complaint;
    public String preparation;
    public String logoUrl;
    public float rating;
    public ArrayList<Review> reviewsArray;
    public ArrayList<Promotion> promotionList;
}
