package com.alrovik.models;

/**
 * Pairs a profile menu title with an int icon reference, both set at construction.
 */
public class ProfileMenu {
    public String title;
    public int icon;

    public ProfileMenu(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }
}
