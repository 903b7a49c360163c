/*
 * Room entity stored as a row of the cart_item table, keyed by a generated integer; equality and
 * hashing look only at menu_id.
 */
package com.alrovik.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Objects;

@Entity(tableName = "cart_item")
public class CartItem {
    /**
     * Leaving cartItemId at 0 lets Room assign a new key on insert.
     */
    @PrimaryKey(autoGenerate = true)

    public int cartItemId;
    public int id;
    public int menu_id;
    public int res_id;
    public int quantity;
    public String menu_type;
    public String menu_name;
    public String menu_size;
    public float Menu_price;
    public String instruction;
    public String mainAddons;
    public String Addon_name;
    public float Addon_price;
    public float Total;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        CartItem cartEntry = (CartItem) o;
        // Rows with the same menu_id but a different size or addon still compare equal, so
        // hash-based sets keep only one.
        return menu_id == cartEntry.menu_id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(menu_id);
    }
}
