/*
 * Holds one menu entry as public fields: nested category and variant lists, plus dietary and
 * allergen flags stored as text. Two Menu objects are equal when their id fields match, whatever
 * else they hold, so sets and map keys merge entries that share an id. getProductPercentage turns
 * the percentage text into a number for arithmetic.
 */
package com.alrovik.models;

import com.alrovik.common.Validators;

import java.util.ArrayList;
import java.util.Objects;

public class Menu {
    public int id;
    public String menu_name;
    public int restaurant_id;
    public int category_id;
    public String menu_description;
    public String image_url;
    public String thumb_url;
    public String price_option;
    public String menu_type;
    public String favourite;
    public String delete_status;
    public String sortorder;
    public boolean status;
    public String menu_image;
    public String product_percentage;
    public String created;
    public String modified;
    public String short_name;
    public String menu_addon;
    public String popular_dish;
    public String featured;
    public String spicy_dish;
    public int is_suggest;
    public boolean showImage;
    public boolean isDinein;
    public ArrayList<Category> category;
    public ArrayList<Variant> menu_details;
    public ArrayList<Variant> dinein_menu_details;
    public ArrayList<Variant> variants;
    public String vegetarian;
    public String vegan;
    public String gluten_free;
    public String contains_nuts;
    public String halal;
    public String koshar;
    public String eggs;
    public String sulphur_dioxide;
    public String milk;
    public String molluscs;
    public String mustard;
    public String sulphites;
    public String fish;
    public String crustaceans;


    /**
     * Equality needs the exact same runtime class and uses id alone, so a subclass instance never
     * equals a Menu, even with the same id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if(o == null || getClass() != o.getClass())
            return false;

        Menu e = (Menu) o;

        return id == e.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Returns 0 when Validators.isNullOrEmpty reports the text missing. Otherwise it parses the
     * text, so "12.5" gives 12.5f, and non-numeric text makes Float.parseFloat throw
     * NumberFormatException.
     */
    public float getProductPercentage() {
        if(Validators.isNullOrEmpty(product_percentage))
            return 0;
        return Float.parseFloat(product_percentage);
    }
}
