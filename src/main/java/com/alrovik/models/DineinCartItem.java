/*
 * A dine-in cart line with menu, quantity, price, addon and kitchen routing fields. Addon and
 * ingredient lists start empty, and ingredients_price is marked @Ignore so Room does not store it.
 * Equality and hashing use only menu_id, so two lines for the same menu item in different sizes
 * count as equal and a HashSet keeps just one.
 */
package com.alrovik.models;

import androidx.room.Embedded;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.alrovik.models.DineinModels.OrderItemAddon;
import com.alrovik.models.DineinModels.OrderItemIngredient;

import java.util.ArrayList;
import java.util.Objects;

public class DineinCartItem {

    /**
     * With autoGenerate, Room assigns the key on insert when the field is still 0.
     */
    @PrimaryKey(autoGenerate = true)
    public int dineInCartItemId;

    public int id;

    public int menu_id;

    public int res_id;

    public String updater_id;

    public String order_spilt_id;

    public String menu_name;

    public int quantity;

    public float Menu_price;

    public float Total;

    public String menu_type;

    public String instruction;

    public float instruction_price;

    public String order_id;

    public String preparation_location_id;

    public boolean sent_to_kitchen;

    public String Addon_name;

    public float Addon_price;

    public String menu_size;

    @Embedded
    public ArrayList<OrderItemAddon> order_item_addons = new ArrayList<>();

    @Embedded
    public ArrayList<OrderItemIngredient> order_item_ingredients = new ArrayList<>();

    @Ignore
    public float ingredients_price;

    public String mainAddons;

    public String created_order_id;

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        DineinCartItem menu = (DineinCartItem) o;
        return menu_id == menu.menu_id;
    }

    public int hashCode() {
        return Objects.hash(menu_id);
    }

}
