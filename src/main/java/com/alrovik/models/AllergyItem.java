/*
 * Pairs an allergy title with an int icon value, both stored as given.
 */
package com.alrovik.models;

public class AllergyItem {
    public String title;
    public int icon;

    public AllergyItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
