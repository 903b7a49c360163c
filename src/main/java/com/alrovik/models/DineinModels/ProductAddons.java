/*
 * Addon offered on a product, with quantity limits and channel prices, plus selection state: a
 * chosen count and the order item addons picked.
 */
package com.alrovik.models.DineinModels;

import java.util.ArrayList;

public class ProductAddons {
    public String id;
    public String addon_id;
    public int product_id;
    public String addon_name;
    public String category;
    /**
     * The limits are floats while selectedQuantity is an int, so comparing them widens the int.
     */
    public float max_quantity;
    public float min_quantity;
    public float price;
    public float web_price;
    public float delivery_price;
    public float takeaway_price;
    public float waiting_price;
    public String sequence;
    public String disabled;
    public String thumb_url;
    public String image_url;
    public String created_at;
    public Addon addon;
    public int selectedQuantity;
    /**
     * Starts empty, so picked addons can be added without a null check.
     */
    public ArrayList<OrderItemAddon> selectedOrderItemAddon = new ArrayList<>();
}
