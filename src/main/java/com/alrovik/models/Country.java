/*
 * A selectable country with a name, short name and two image ints, plain and selected. isSelected
 * is left false by both constructors.
 */
package com.alrovik.models;

public class Country {

    public String name;
    public String smallName;
    public int image;
    public int selectedImage;
    public boolean isSelected;

    public Country(){}
    public Country(String name, String smallName, int image, int selectedImage) {
        this.name = name;
        this.smallName = smallName;
        this.image = image;
        this.selectedImage = selectedImage;
    }

}
