/*
 * Menu product record with a price for each channel, tax and availability flags, and its category
 * and preparation location. It also has fields for an item being chosen: image display,
 * instruction, addons, ingredients and quantity.
 */
package com.alrovik.models.DineinModels;

import java.util.ArrayList;

public class DineinMenus {
    public int id;
    public String name;
    public String short_name;
    public String description;
    public String parent_id;
    /**
     * Five channel prices and instruction_price sit side by side, and nothing here picks which one
     * applies.
     */
    public float price;
    public float web_price;
    public float delivery_price;
    public float takeaway_price;
    public float waiting_price;
    public float instruction_price;
    public String image;
    public String sequence;
    public String stockable;
    public String font_color;
    public String top_color;
    public boolean tax_included;
    public boolean taxable;
    public boolean bar_favourite;
    public boolean disabled;
    public boolean misc;
    public boolean favourite;
    public boolean auto_modify;
    public boolean auto_addon;
    public boolean is_delivery;
    public boolean is_collection;
    public boolean is_banquet;
    public boolean is_dinein;
    public String created_at;
    public int total_addons;

    public String image_url;
    public String thumb_url;
    public int category_id;
    public String category_name;
    public String preparation_location_id;
    public String preparation_location_name;

    /**
     * From here the fields hold choices for the item rather than catalogue data, with addon and
     * ingredient lists that start empty.
     */
    public boolean showImage;
    public String special_instruction;
    public ArrayList<OrderItemAddon> order_item_addons = new ArrayList<>();
    public ArrayList<OrderItemIngredient> order_item_ingredients = new ArrayList<>();
    /**
     * Quantity starts at 1, not 0, so a new entry counts as one item before any change.
     */
    public int quantity = 1;
}
