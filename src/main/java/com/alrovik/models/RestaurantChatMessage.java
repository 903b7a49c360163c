/*
 * Holds one chat message tied to a restaurant, a customer and an order, with an unread count and
 * the restaurant's name and logo carried alongside.
 */
package com.alrovik.models;

public class RestaurantChatMessage {


    public int id;

    public int restaurant_id;

    public String admin;

    public int status;

    public String message;

    public int customer_id;

    public String created;

    public String modified;

    public int order_id;

    public int unread_count;

    public String is_attach;

    public String restaurant_name;

    public String restaurant_logo;

}
