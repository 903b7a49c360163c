/*
 * Holds a menu category with its name, numeric id, two menu lists and child entries. Equality and
 * hashing use only category_id, so two categories with the same id but different names are equal.
 */
package com.alrovik.models;

import com.alrovik.models.DineinModels.Children;

import java.util.ArrayList;
import java.util.Objects;

public class Category {

    public String category_name;
    public int category_id;
    public ArrayList<Menu> menuNew;
    public ArrayList<MenuItem> menu;
    /**
     * children starts as an empty list so callers can add to it at once; menuNew and menu start
     * null.
     */
    public ArrayList<Children> children = new ArrayList<>();

    public Category(){}
    public Category(String category_name, int category_id){
        this.category_name = category_name;
        this.category_id = category_id;
    }

    @Override
    public String toString() {
        return category_name;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Category category = (Category) o;
        return category_id == category.category_id;
    }

    public int hashCode() {
        return Objects.hash(category_id);
    }

}
