/*
 * Holds one menu item as public fields. It has a single Category object, a list of Menu entries
 * and two variant lists. Its dietary and allergen flags are ints, where Menu keeps the same flags
 * as strings. Both sortorder and sortOrder are separate int fields. Equality and hashing use id
 * alone, and getProductPercentage parses the percentage text.
 */
package com.alrovik.models;

import com.alrovik.common.Validators;

import java.util.ArrayList;
import java.util.Objects;

public class MenuItem {
    public int id;
    public int restaurant_id;
    public int category_id;
    public String menu_name;
    public String menu_description;
    public String product_percentage;
    public String image_url;
    public String thumb_url;
    public String menu_type;
    public String price_option;
    public int sortorder;
    public int sortOrder;
    public boolean status;
    public String favourite;
    public String delete_status;
    public String menu_image;
    public Category category;
    public ArrayList<Variant> menu_details;
    public ArrayList<Variant> dinein_menu_details;
    public ArrayList<Menu> menu;
    public String created;
    public String modified;
    public String short_name;
    public String menu_addon;
    public String popular_dish;
    public String featured;
    public String spicy_dish;
    public int is_suggest;
    public int vegetarian;
    public int vegan;
    public int gluten_free;
    public int milk;
    public int eggs;
    public int contains_nuts;
    public int sulphur_dioxide;
    public int sulphites;
    public int mustard;
    public int fish;
    public int crustaceans;
    public int molluscs;
    public int halal;
    public int koshar;
    public boolean showImage;

    /**
     * Two items with the same id are equal even if every other field differs, and the classes must
     * match exactly.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if(o == null || getClass() != o.getClass())
            return false;

        MenuItem e = (MenuItem) o;

        return id == e.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * A null or empty percentage gives 0, and "7.5" gives 7.5f. Text that is not a number makes
     * Float.parseFloat throw NumberFormatException.
     */
    public float getProductPercentage() {
        if(Validators.isNullOrEmpty(product_percentage))
            return 0;
        return Float.parseFloat(product_percentage);
    }
}
