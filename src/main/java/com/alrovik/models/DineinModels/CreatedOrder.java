/*
 * Order record holding its type, status, customer, table, each charge and total, and lists of
 * items, payments and splits.
 */
package com.alrovik.models.DineinModels;

import java.util.ArrayList;

public class CreatedOrder {
    public int id;
    public String table_id;
    public String created_at;
    public int order_type_id;
    public String order_type;
    public int order_status_id;
    public String order_status;
    public String customer_id;
    public String customer_name;
    public String table_number;
    public String comment;
    /**
     * Each charge, discount and tax has its own float, and total_paid is kept apart from total. No
     * field holds the amount still owed.
     */
    public float sub_total;
    public float addon_total;
    public float service_charge;
    public float gratuity;
    public float discount;
    public float delivery_charge;
    public float tax;
    public float total;
    public float total_paid;
    public String updated_at;
    public String updater_id;
    public String is_archived;
    public String status;
    public String subAddonName;
    public String device_id;
    public String order_action_id;
    public String no_guest;
    /**
     * Customer and table are nested objects with no initializer, so they are null until set.
     */
    public Customer customer;
    public String preparation_location_name;
    public String preparation_location_id;
    public String distance;
    /**
     * The three lists start empty, so an order built in code can take items, payments and splits
     * at once.
     */
    public ArrayList<OrderItem> order_items = new ArrayList<>();
    public ArrayList<OrderPayment> order_payments = new ArrayList<>();
    public ArrayList<OrderSplit> order_splits = new ArrayList<>();
    public Table table;
    public String split_type;
    public String split_count;
    public String delivery_date;
    public String order_action;
}
