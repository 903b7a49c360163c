/*
 * Plain holder of eight public string fields, even quantity and prices, with no behaviour.
 */
package com.alrovik.models;

public class Cart {
    public String restaurant_id;
    public String menu_id;
    public String menu_name;
    public String menu_description;
    public String menu_price;
    public String quantity;
    public String subaddons_name;
    public String total_price;
}
