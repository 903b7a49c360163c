/*
 * One ingredient line within an order item sent to create an order, with price, quantity, total
 * and the with and without flags.
 */
package com.alrovik.models.DineinModels;

public class CreateOrderIngredientParamsItem {
    public String id;
    public String product_ingredient_id;
    public float price;
    public int quantity;
    public float total;
    public int updater_id;
    public boolean with;
    public boolean without;
}
