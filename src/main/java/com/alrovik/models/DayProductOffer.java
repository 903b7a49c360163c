/*
 * A day offer tied to a menu item id and product quantity, giving an offer quantity and id, with
 * flags for pickup, delivery and dine-in.
 */
package com.alrovik.models;

public class DayProductOffer {

    public int id;
    public String day_product;
    public int menu_id;
    public int product_qty;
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
