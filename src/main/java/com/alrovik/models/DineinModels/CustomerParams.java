/*
 * Smaller set of customer fields, all strings: id, name, email, mobile, address, distance and
 * newsletter choice.
 */
package com.alrovik.models.DineinModels;

public class CustomerParams {
    public String name;
    public String email;
    public String house_no;
    public String id;
    public String street;
    public String city;
    public String postcode;
    public String mobile;
    public String distance;
    public String news_letter;
}
