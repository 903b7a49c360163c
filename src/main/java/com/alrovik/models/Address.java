/*
 * Holds an address record with ids, location and contact fields, delivery cost figures and status
 * strings.
 */
package com.alrovik.models;

public class Address {
    public String addressBookId;
    public int id;
    public int user_id;
    public String title;
    public String flat_no;
    public String addressAction;
    public String landmark;
    public int city_id;
    public int state_id;
    public int location_id;
    public String zipcode;
    public String address;
    public String address_phone;
    public float to_distance;
    public float deliveryCharge;
    public float deliveryMin;
    public String customer_id;
    public String created;
    public String modified;
    public boolean status;
    public String longitude;
    public String latitude;
    public String delete_status;
    public String delivery_status;
    public String action;
    public String page;
    public String resid;
    private boolean deliverable;

    /**
     * Derives deliverability from delivery_status, matched case-insensitively against
     * "delivery_available", rather than from the deliverable field.
     */
    public boolean isDeliverable() {
        return delivery_status.equalsIgnoreCase("delivery_available");
    }
}
