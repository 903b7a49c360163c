package com.alrovik.models;

/**
 * Holds one booking: date, time, guest count, instructions, contact details, device type, status
 * and cancel reason, all as strings, plus the restaurant object. store_id and store_name are kept
 * separately from restaurant_id and restaurant.
 */
public class Reservation {

    public String id;
    public String restaurant_id;
    public String booking_id;
    public String booking_date;
    public String booking_time;
    public String guest_count;
    public String booking_instruction;
    public String customer_name;
    public String booking_email;
    public String booking_phone;
    public String device_type;
    public String status;
    public String customer_id;
    public String created;
    public String cancel_reason;
    public String updated;
    public String type;
    public BusinessRestaurant restaurant;

    public int store_id;
    public String store_name;
}
