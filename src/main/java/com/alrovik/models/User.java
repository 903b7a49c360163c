/*
 * Holds a customer account: ids in int and string form, two sets of name fields, contact and
 * password fields, counts, device data, a nested UserDetails, and message, success and page
 * fields. All values are public and unchecked.
 */
package com.alrovik.models;

import java.util.ArrayList;

public class User {

    /**
     * customerId (int) and customer_id (String) are separate fields, and setting one leaves the
     * other unchanged.
     */
    public int customerId;

    public String customer_id;

    public String username;

    // Built at construction time from the name fields as they are then.
    public String name = this.firstName + " " + this.lastName;

    public String firstName;

    public String lastName;

    /**
     * These are independent of firstName and lastName, and nothing copies values between the two
     * pairs.
     */
    public String first_name;

    public String last_name;

    public String email;

    public String image;

    public String phone;

    public String phone_number;

    public String password;

    public String points;

    public int is_social;

    public String orderDetailsCount;

    public String bookingDetailsCount;

    public String cover_image;

    public UserDetails customerDetails;

    public String first_user;

    public ArrayList<HistoryCart> Carts;

    public String Restaurants_path_logo;

    public String customer_image_path;

    public String oldPassword;

    public String currentPassword;

    public String device_id;

    public String device_name;

    public String message;

    public String success;

    public String page;

    public String customerPhone;

    public String referral_code;

    public String action;

}
