/*
 * A cuisine entry with id, names, image fields and a selection flag. Equality and hashing use only
 * id, so the flag and names are ignored when comparing or placing it in sets.
 */
package com.alrovik.models;

import java.util.Objects;

public class Cuisine {

    public int id;
    public String cuisine_name;
    public String cuisine_seo;
    public String status;
    public String delete_status;
    public String cuisine_image;
    public String image;
    public String name;
    public boolean isSelected = false;

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        Cuisine cuisine = (Cuisine) o;
        return id == cuisine.id;
    }

    public int hashCode() {
        return Objects.hash(id);
    }


}
