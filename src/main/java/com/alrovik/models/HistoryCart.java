/*
 * One line of a past order with quantities, prices, addon names and timestamps, plus two menu
 * references of different types, restaurant_menu and dinein_restaurant_menu.
 */
package com.alrovik.models;

public class HistoryCart {

    public int id;
    public int menu_id;
    public String menu_name;
    public int order_id;
    public String menu_description;
    public String category_name;
    public int quantity;
    public float menu_price;
    public float offer_price;
    public float total_price;
    public String subaddons_name;
    public String menu_image;
    public String created;
    public String updated;
    public int temp_orderid;
    public String session_id;
    public String customer_id;
    public MenuItemNew restaurant_menu;
    public MenuItem dinein_restaurant_menu;
    public int restaurant_id;
}
