/*
 * Holds one priced option of a menu item, linked by menu_id, with its MainAddOn list.
 */
package com.alrovik.models;

import java.util.ArrayList;
import java.util.Objects;

public class Variant {

    public int id;

    public String sub_name;

    public float orginal_price;

    public int menu_id;

    public String created;

    public String modified;

    public ArrayList<MainAddOn> main_addons;

    /**
     * Uses the same id-only equality as SubAddOn, so variants with equal ids match even when name,
     * price or main_addons differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Variant variant = (Variant) o;
        return id == variant.id;
    }

    /**
     * Objects.hash(id) works out to 31 + id, for example 43 for id 12.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
