/*
 * Holds one add-on option with its price and a selected flag.
 */
package com.alrovik.models;

import java.util.Objects;

public class SubAddOn {

    public int id;

    public int category_id;

    public int mainaddons_id;

    public String subaddons_name;

    public float subaddons_price;

    public boolean selected;

    /**
     * Compares id only, so HashSet and contains() treat add-ons with the same id as one even if
     * selected or price differ. The getClass() check means a subclass is never equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SubAddOn subAddOn = (SubAddOn) o;
        return id == subAddOn.id;
    }

    /**
     * Objects.hash(id) works out to 31 + id, for example 38 for id 7, which keeps it consistent
     * with equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
