/*
 * Holds the total item count and summed price of the cart.
 */
package com.alrovik.models;

public class CartSummary {

    public int items;

    public float total;
}
