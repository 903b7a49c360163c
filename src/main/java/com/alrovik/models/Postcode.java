/*
 * Holds one postcode lookup entry: the code and its type, town, locality levels, street and
 * coordinates, all stored as strings.
 */
package com.alrovik.models;

public class Postcode {
    public String id;
    public String post_code;
    public String post_code_type;
    public String post_town;
    public String dependent_locality;
    public String double_dependent_locality;
    public String thorough_fare;
    public String street;
    public String longitude;
    public String latitude;
}
