/*
 * Customer profile with contact, address, membership and credit details, where every field is a
 * string. EposCustomer declares the same fields.
 */
package com.alrovik.models.DineinModels;

public class Customer {
    public   String id;
    public   String creator_id;
    public   String updater_id;
    public   String distance;
    public   String membership_no;
    public   String membership_points;
    /**
     * Points, credit and dates are strings too, so any arithmetic or date comparison needs parsing
     * first.
     */
    public   String available_credit;
    public   String anniversary_date;
    public   String birth_date;
    public   String news_letter;
    public   String comment;
    public   String created_at;
    public   String name;
    public   String email;
    public   String country;
    public   String state ;
    public   String city;
    public   String mobile;
    public   String landline;
    public   String postcode;
    public   String street;
    public   String house_name;
    public   String house_no;
}
