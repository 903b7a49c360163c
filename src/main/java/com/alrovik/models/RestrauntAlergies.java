/*
 * Holds fourteen dietary and allergen markers for a restaurant. Each is an int that stays 0 when
 * unset.
 */
package com.alrovik.models;

public class RestrauntAlergies {

    public int vegetarian;
    public int vegan;
    public int gluten_free;
    public int koshar;
    public int halal;
    public int contains_nuts;
    public int eggs;
    public int sulphur_dioxide;
    public int crustaceans;
    public int milk;
    public int mustard;
    public int sulphites;
    public int fish;
    public int molluscs;

}
