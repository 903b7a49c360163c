/*
 * A day offer keyed to an int purchase price, with an offer quantity and offer id, per-order-type
 * flags and string timestamps.
 */
package com.alrovik.models;

public class DayPriceOffer {

    public int id;
    public String day;
    public int purchase_price;
    public boolean pickup_type;
    public boolean delivery_type;
    public boolean dinein_type;
    public int resid;
    public int offer_qty;
    public int offer_id;
    public boolean status;
    public String created;
    public String modified;

}
