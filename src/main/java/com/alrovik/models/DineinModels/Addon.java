/*
 * Menu addon record with a price per channel, a selected flag and a nested list of child addons;
 * instances are compared by id alone.
 */
package com.alrovik.models.DineinModels;

import java.util.ArrayList;
import java.util.Objects;

public class Addon {

    public String id;
    public String key;
    public String name;
    public String title;
    public String parent_id;
    public String category;
    public String image;
    public float price;
    public float web_price;
    public float delivery_price;
    public float takeaway_price;
    public float waiting_price;
    public float selected_price;
    public String sequence;
    public String disabled;

    public String created_at;

    /**
     * Child addons use this same type, so addons can form a tree. The field has no initializer and
     * stays null until set.
     */
    public ArrayList<Addon> children;

    public boolean selected;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Addon addon = (Addon) o;
        // Only id is compared, so entries that differ in price or selection still match in
        // collections. Two addons whose ids are both null are also equal.
        return Objects.equals(id, addon.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
