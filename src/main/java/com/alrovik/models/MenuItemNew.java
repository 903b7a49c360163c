/*
 * Holds a category-level entry: a parent_id, category name, SEO text and description. It also
 * carries nested Menu and DineInMenuNew lists and the variant lists. As in Menu, equality and
 * hashCode depend only on id, and the percentage is stored as text and parsed on demand.
 */
package com.alrovik.models;

import com.alrovik.common.Validators;

import java.util.ArrayList;
import java.util.Objects;

public class MenuItemNew {
    public int id;
    public int restaurant_id;
    public int parent_id;
    public String menu_name;
    public String menu_description;
    public String product_percentage;
    public String image_url;
    public String thumb_url;
    public String menu_type;
    public String sortorder;
    public boolean status;
    public String delete_status;
    public String created;
    public String modified;
    public String menu_image;
    public ArrayList<Variant> menu_details;
    public ArrayList<Variant> dinein_menu_details;
    public ArrayList<Menu> menu;
    public ArrayList<DineInMenuNew> dine_menu;
    public String category_name;
    public String category_seo;
    public String description;
    public boolean showImage;



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if(o == null || getClass() != o.getClass())
            return false;

        MenuItemNew e = (MenuItemNew) o;

        return id == e.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    /**
     * Gives 0 for null or empty text and otherwise the parsed value, e.g. "10" gives 10.0f.
     * Malformed text throws NumberFormatException.
     */
    public float getProductPercentage() {
        if(Validators.isNullOrEmpty(product_percentage))
            return 0;
        return Float.parseFloat(product_percentage);
    }
}
