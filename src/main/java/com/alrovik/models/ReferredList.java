package com.alrovik.models;

/**
 * Holds one referred user's names, username, amount received, date and status.
 */
public class ReferredList {
    public String first_name;
    public String last_name;
    public String username;
    public float receive_amount;
    public String created;
    public String status;
}
