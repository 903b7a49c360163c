/*
 * A menu entry with restaurant, category and display fields, several variant lists and flags.
 * product_percentage arrives as a string, and getProductPercentage turns it into a float. Equality
 * and hashing use only id.
 */
package com.alrovik.models;

import com.alrovik.common.Validators;

import java.util.ArrayList;
import java.util.Objects;

public class DineInMenuNew {

    public int id;

    public int restaurant_id;

    public String menu_name;

    public String menu_description;

    public String menu_type;

    public int category_id;

    public String delete_status;

    public String price_option;

    public int is_suggest;

    public String menu_image;

    public String spicy_dish;

    public String created;

    public String modified;

    public String product_percentage;

    public String image_url;

    public String sortorder;

    public String short_name;

    public String popular_dish;

    public String thumb_url;

    public String menu_addon;

    public String featured;

    public String favourite;
    public ArrayList<Category> category;
    public ArrayList<Variant> dinein_menu_details;
    public ArrayList<Variant> variants;

    public ArrayList<Variant> menu_details;

    public boolean isDinein;
    public boolean showImage;
    public boolean status;

    /**
     * Returns 0 when Validators.isNullOrEmpty(product_percentage) is true, else parses it: "12.5"
     * gives 12.5f, while non-numeric text makes Float.parseFloat throw NumberFormatException.
     */
    public float getProductPercentage() {
        if (Validators.isNullOrEmpty(product_percentage)) return 0;
        else return Float.parseFloat(product_percentage);
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        DineInMenuNew menu = (DineInMenuNew) o;
        return id == menu.id;
    }

    public int hashCode() {
        return Objects.hash(id);
    }
}
