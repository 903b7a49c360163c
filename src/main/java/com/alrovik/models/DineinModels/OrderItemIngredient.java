/*
 * Ingredient change on an order line that points to its product ingredient by id and by nested
 * object, with quantities, price, total and with and without flags.
 */
package com.alrovik.models.DineinModels;

public class OrderItemIngredient {
    public int _id;
    public String id;
    public String order_id;
    public String order_item_id;
    public int _order_item_id;
    public int updater_id;
    public String created_at;
    public String product_ingredient_id;
    public String ingredient_id;
    public String ingredient_name;
    /**
     * quantity and selected_quantity are separate counts, and both default to 0.
     */
    public int quantity;
    public int selected_quantity;
    public float price;
    public float total;
    public boolean with;
    public boolean without;
    public ProductIngredients product_ingredient;
}
