/*
 * Describes a price offer with a single int offer_id and an int purchase price, a date range, and
 * flags for dine-in, delivery and pickup.
 */
package com.alrovik.models;

public class PriceOffer {
    public int id;
    public int resid;
    public String offer_from;
    public String offer_to;
    public int offer_id;
    public int purchase_price;
    public int offer_qty;
    public boolean status;
    public String created;
    public String modified;
    public boolean dinein_type;
    public boolean delivery_type;
    public boolean pickup_type;
}
