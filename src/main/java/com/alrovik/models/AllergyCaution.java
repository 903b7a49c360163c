/*
 * Pairs a caution text with an int icon value, both stored as given.
 */
package com.alrovik.models;

public class AllergyCaution {
    public String text;
    public int icon;

    public AllergyCaution(String text, int icon) {
        this.text = text;
        this.icon = icon;
    }
}
