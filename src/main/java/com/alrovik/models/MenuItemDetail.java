/*
 * Groups one menu entry's details with its main add-ons and variants.
 */
package com.alrovik.models;

import java.util.ArrayList;

public class MenuItemDetail {
    public Menu Details;
    public ArrayList<MainAddOn> main_addons;
    public ArrayList<Variant> variants;
}
