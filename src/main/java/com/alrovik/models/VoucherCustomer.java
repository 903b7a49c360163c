/*
 * Holds one customer contact record entirely as strings: name, phones, email, address parts,
 * anniversary and birth dates, membership number and points, newsletter choice, available credit,
 * and creator and updater ids. Numeric and date values need parsing before use.
 */
package com.alrovik.models;

public class VoucherCustomer {

    public String id;

    public String name;

    public String mobile;

    public String email;

    public String distance;

    public String house_name;

    public String house_no;

    public String street;

    public String city;

    public String state;

    public String country;

    public String postcode;

    public String anniversary_date;

    public String birth_date;

    public String comment;

    public String creator_id;

    public String created_at;

    public String landline;

    public String membership_no;

    public String membership_points;

    public String news_letter;

    public String available_credit;

    public String updater_id;

}
