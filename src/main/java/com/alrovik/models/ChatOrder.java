/*
 * Describes an order with its number, payment and delivery status strings, and the restaurant it
 * belongs to.
 */
package com.alrovik.models;

public class ChatOrder {

    public String id;
    public String order_number;
    public String payment_status;
    public String delivery_date;
    public String status;
    public ChatRestaurant restaurant;


    /**
     * ChatRestaurant is a non-static inner class, so creating one directly needs an enclosing
     * ChatOrder instance.
     */
    public class ChatRestaurant {

        public String logo_name;
        public String restaurant_name;
        public String id;
        public String street_address;

    }
}
