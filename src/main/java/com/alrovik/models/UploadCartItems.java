/*
 * One cart line: customer and restaurant ids, a menu item, add-on names as a single string, a
 * quantity and float prices.
 */
package com.alrovik.models;

public class UploadCartItems {

    public int customer_id;

    public int restaurant_id;

    public float total_price;

    public int menu_id;

    public String subaddons_name;

    public int quantity;

    public float menu_price;

    public String menu_name;
}
