/*
 * An addon group with counts, a name, sort position, selection fields and its sub-addon list.
 * Equality and hashing use only id, so selection changes never affect set or map lookups.
 */
package com.alrovik.models;

import java.util.ArrayList;
import java.util.Objects;

public class MainAddOn {

    public int id;
    public int mainaddons_count;
    public String mainaddons_name;
    public int mainaddons_mini_count;
    public int sortorder;
    public boolean selected;
    public int selectedSubAddons;
    public float selectedSubAddonsPrice;
    public ArrayList<SubAddOn> sub_addons;

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        MainAddOn menu = (MainAddOn) o;
        return id == menu.id;
    }

    public int hashCode() {
        return Objects.hash(id);
    }

}
