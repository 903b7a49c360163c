/*
 * One product line of an order to be created, with its prices and totals and nested lists of addon
 * and ingredient lines.
 */
package com.alrovik.models.DineinModels;

import java.util.ArrayList;

public class CreateOrderParamsItem {
    public String id;
    public String order_id;
    public String product_id;
    public String product_name;
    public int quantity;
    public float price;
    public float sub_total;
    public float total;
    public boolean sent_to_kitchen;
    public String special_instruction;
    /**
     * Addon, ingredient and instruction charges are separate fields next to sub_total and total;
     * nothing here adds them up.
     */
    public float addons_price;
    public float ingredients_price;
    public float instruction_price;
    public String updater_id;
    public String preparation_location_id;
    public String order_spilt_id;
    /**
     * Both lists start empty rather than null, so an item with no addons or ingredients still
     * holds lists that can be added to.
     */
    public ArrayList<CreateOrderAddonParmsItem> order_item_addons = new ArrayList<>();
    public ArrayList<CreateOrderIngredientParamsItem> order_item_ingredients = new ArrayList<>();
}
