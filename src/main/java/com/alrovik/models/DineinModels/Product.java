/*
 * Product record in which every field is a string, prices and flags included, unlike the typed
 * fields of DineinMenus.
 */
package com.alrovik.models.DineinModels;

public class Product {
    public String id;
    public String name;
    public String short_name;
    public String description;
    public String parent_id;
    /**
     * Prices are strings, so totals need parsing, and a null or non-numeric value must be handled
     * before conversion.
     */
    public String price;
    public String web_price;
    public String delivery_price;
    public String takeaway_price;
    public String waiting_price;
    public String image;
    public String sequence;
    public String stockable;
    public String font_color;
    public String top_color;
    /**
     * Flags such as disabled, misc and taxable are strings as well, so testing them means
     * comparing text rather than reading a boolean.
     */
    public String disabled;
    public String misc;
    public String favourite;
    public String auto_modify;
    public String auto_addon;
    public String is_delivery;
    public String is_collection;
    public String is_banquet;
    public String is_dinein;
    public String created_at;
    public String thumb_url;
    public String image_url;
    public String category_id;
    public String taxable;
    public String tax_included;
    public String bar_favourite;
    public String preparation_location_id;
}
