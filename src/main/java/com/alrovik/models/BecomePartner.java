/*
 * Holds the details of a partner application. These are the contact person, the restaurant and its
 * postcode, delivery and payment choices, and company details. It also carries a logo and menu
 * images as local File objects.
 */
package com.alrovik.models;

import java.io.File;
import java.util.ArrayList;

public class BecomePartner {
    public String first_name;
    public String surname;
    public String email;
    public String phone;
    public String restaurant_name;
    public String building_no;
    /**
     * Uses the Postcode type, while restaurant_postcode below holds a plain string form.
     */
    public Postcode postcode;
    public String restaurant_cuisine;
    public String deliver;
    public String payment;
    public String company_name;
    public String company_type;
    public String no_of_location;
    public String company_buldingno;
    public String company_postcode;
    public Postcode comapnyPostcode;
    public File logo;
    public ArrayList<File> menu_images;
    public String restaurant_postcode;

}
