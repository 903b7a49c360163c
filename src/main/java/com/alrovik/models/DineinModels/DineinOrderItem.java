/*
 * Order line with product, quantity, separate addon, ingredient and instruction prices, totals,
 * and the chosen addons and ingredients.
 */
package com.alrovik.models.DineinModels;

import java.util.ArrayList;

public class DineinOrderItem {
    /**
     * The int _id and the string id are separate fields, so setting one does not set the other.
     */
    public int _id;
    public String id;
    public String product_id;
    public String product_name;
    public String updater_id;
    public int quantity;
    public float addon_price;
    public float price;
    public float sub_total;
    public float ingredient_price;
    public float instruction_price;
    public float total;
    public boolean sent_to_kitchen;
    public String special_instruction;
    public ArrayList<OrderItemAddon> order_item_addons = new ArrayList<>();
    /**
     * Named in the singular, unlike the ingredient lists of the other item classes. Under Gson's
     * default naming it matches only a key with this exact name.
     */
    public ArrayList<OrderItemIngredient> order_item_ingredient = new ArrayList<>();
}
