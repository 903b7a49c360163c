/*
 * Ingredient on a product with add and remove prices and flags, plus selection state: a quantity
 * starting at 0 and selected and isAlreadyRemoved markers.
 */
package com.alrovik.models.DineinModels;

public class ProductIngredients {
    public int id;
    public int product_id;
    public int ingredient_id;
    public String ingredient_name;
    public boolean with;
    public boolean without;
    public float price;
    public float price_without;
    public String created_at;
    public int sequence;
    public boolean disabled;
    public int quantity = 0;
    public boolean selected;
    public boolean isAlreadyRemoved;
}
