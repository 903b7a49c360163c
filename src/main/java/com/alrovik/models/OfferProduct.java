package com.alrovik.models;

/** A product a multiple-product offer lets the customer pick, with the quantity picked. */
public class OfferProduct {

    public String name;

    public String menu_name;

    public boolean checked;

    /**
     * The constructor does not set menu_name, so it stays null unless filled by Gson.
     */
    public int quantity;

    /** Used by Gson. */
    public OfferProduct() {
    }

    public OfferProduct(String name, boolean checked, int quantity) {
        this.name = name;
        this.checked = checked;
        this.quantity = quantity;
    }
}
