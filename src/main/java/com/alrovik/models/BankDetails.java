/*
 * Holds a restaurant's bank account record: bank, account name, number, sort code and type.
 */
package com.alrovik.models;

public class BankDetails {
    public int id;
    public int restaurant_id;
    public String bank_name;
    public String account_name;
    public String account_number;
    public String sort_code;
    public String account_type;
}
