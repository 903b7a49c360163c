package com.alrovik.models;

public class Offer {
    public int id;
    public float normal_price;
    public float normal_percentage;
    /**
     * offer_price and offer_percentage are Strings, while the normal and free amounts are floats;
     * parse them before comparing.
     */
    public String offer_price;
    public String offer_percentage;
    public float free_price;
    public float free_percentage;
    public String offer_from;
    public String offer_to;
    public String offer_mode;
    public String delivery_mode;
    public String first_user;
    public String normal;
    public int resid;
    public boolean status;
    public String created;
    public String modified;
    public boolean dinein_type;
    public boolean pickup_type;
    public boolean delivery_type;
}
