/*
 * One wallet transaction: a float amount, an int status, and strings for store, type, purpose,
 * details and balance.
 */
package com.alrovik.models;

public class WalletHistory {

    public String id;

    public String customer_id;

    public String store_name;

    public float amount;

    public String transaction_type;

    public int status;

    public String purpose;

    public String created;

    public String modified;

    public String transaction_details;

    public String balance;

}
