/*
 * Holds one customer review of an order: a float rating, the message, a responce string, status
 * strings, first_name and order_type.
 */
package com.alrovik.models;

public class Review {

    public String id;

    public int restaurant_id;

    public int customer_id;

    public float rating;

    public String message;

    public int order_id;

    public String status;

    public String responce;

    public String delete_status;

    public String created;

    public String modified;

    public String first_name;

    public String order_type;

}
