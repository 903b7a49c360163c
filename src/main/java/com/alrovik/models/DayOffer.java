/*
 * Record of a day-based restaurant offer with a purchase price, offer amount, flags for pickup,
 * delivery and dine-in, and string timestamps.
 */
package com.alrovik.models;

public class DayOffer {

    public int id;
    public String day_offer_type;
    public String day;
    public float purchase_price;
    public int offer_amount;
    public boolean pickup_type;
    public boolean delivery_type;
    public boolean dinein_type;
    public int resid;
    public boolean status;
    public String created;
    public String modified;

}
