/*
 * Full order line with product details, channel prices, addon and ingredient charges, totals and
 * links to its order and split. It also nests the product, its addons and its ingredients.
 */
package com.alrovik.models.DineinModels;

import java.util.ArrayList;

public class OrderItem {
    /**
     * Defaults to 1, so a newly built line stands for one unit.
     */
    public int quantity = 1;
    /**
     * Ids come in pairs, an int form (_id, _order_id, _order_split_id) beside a string form (id,
     * order_id, order_split_id). They are separate fields, so setting one does not set the other.
     */
    public int _id;
    public String id;
    public String product_id;
    public String order_id;
    public int _order_id;
    public String order_split_id;
    public int _order_split_id;
    public String created_at;
    public String product_name;
    public String addon_name;
    public String product_short_name;
    public String category_name;
    public int menu_id;
    public String group_name;
    public String product_description;
    public String res_id;
    public String updater_id;
    public String special_instruction;
    public boolean sent_to_kitchen;
    public String preparation_location_id;
    public boolean misc;
    public boolean is_banquet;
    public float price;
    public float instruction_price;
    public float takeaway_price;
    public float waiting_price;
    public float web_price;
    public float delivery_price;
    public float addons_price;
    public float ingredients_price;
    public float sub_total;
    public float total;
    public Product product;
    /**
     * Both lists start empty, so addons and ingredients can be added at once.
     */
    public ArrayList<OrderItemAddon> order_item_addons = new ArrayList<>();
    public ArrayList<OrderItemIngredient> order_item_ingredients = new ArrayList<>();
}
