/*
 * Wraps a list of AllergyItem entries and stores the given list as is.
 */
package com.alrovik.models;

import java.util.ArrayList;

public class Allergy {
    public ArrayList<AllergyItem> allergies;
    public Allergy(ArrayList<AllergyItem> list) {
        allergies = list;
    }
}
