/*
 * Discount rule for an order type, with a float amount, its kind, a minimum order value, a weekday
 * and a date window.
 */
package com.alrovik.models.DineinModels;

public class Discount {
    public String id;
    public String order_type_id;
    public String order_type;
    public float  discount;
    public String discount_type;
    public float  minimum_value;
    public String start_date;
    public String end_date;
    public String week_day;
    public String created_at;
}
