/*
 * User entry with username, email, mobile, image links and a password field.
 */
package com.alrovik.models.DineinModels;

public class UsersList {
    public int id;
    public String username;
    public String email;
    public String mobile;
    public String image_url;
    public String thumb_url;
    public String password;
}
