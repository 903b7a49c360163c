/*
 * One addon line within an order item sent to create an order, with unit price, quantity and
 * total.
 */
package com.alrovik.models.DineinModels;

public class CreateOrderAddonParmsItem {
    public String id;
    public String addon_id;
    public float price;
    public int quantity;
    public float total;
    public int updater_id;
}
