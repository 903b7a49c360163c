package com.alrovik.models;

/**
 * Describes an offer tied to one menu item through menu_id. It has product and offer quantities,
 * an int type code, a date range, and flags for dine-in, delivery and pickup.
 */
public class ProductOffer {
    public int id;
    public int menu_id;
    public int offer_id;
    public int resid;
    public String offer_from;
    public String offer_to;
    public int product_qty;
    public int offer_qty;
    public int product_offer_type;
    public boolean status;
    public String created;
    public String modified;
    public boolean dinein_type;
    public boolean delivery_type;
    public boolean pickup_type;
}
