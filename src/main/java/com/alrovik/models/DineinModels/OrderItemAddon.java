/*
 * Addon chosen on an order line, with quantity, price, total, instruction and an optional nested
 * Addon.
 */
package com.alrovik.models.DineinModels;

import java.util.Objects;

public class OrderItemAddon {
    public int _id;
    /**
     * Starts at 1, so a newly added addon counts once.
     */
    public int quantity =1;
    public String id;
    public String order_id;
    public int _order_item_id;
    public String order_item_id;
    public int updater_id;
    public String created_at;
    public String addon_id;
    public String addon_name;
    public String category;
    public float price;
    public float total;
    public String special_instruction;
    public Addon addon;

    // Two entries are the same addon when their addon_id matches
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OrderItemAddon that = (OrderItemAddon) o;
        // Because of this, contains, remove and hash sets treat entries with the same addon_id as
        // one, even when quantity or price differ. Entries whose addon_id is null all match each
        // other.
        return Objects.equals(addon_id, that.addon_id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(addon_id);
    }
}
