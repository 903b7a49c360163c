package com.alrovik.models;

/**
 * Holds a recent order's number, date and statuses, with its restaurant typed as
 * ChatOrder.ChatRestaurant. The ChatRestaurant class nested here is a different type from that
 * one.
 */
public class RecentOrder {
    public String order_number;
    public String delivery_date;
    public String status;
    public String payment_status;
    public ChatOrder.ChatRestaurant restaurant;

    public class ChatRestaurant {
        public String id;
        public String restaurant_name;
        public String street_address;
        public String logo_name;
    }
}
