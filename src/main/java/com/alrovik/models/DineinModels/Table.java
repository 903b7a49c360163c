/*
 * Table with floor, last order summary, and hold and lock markers as strings. Its status appears
 * both as a nested object and as table_status_id.
 */
package com.alrovik.models.DineinModels;

public class Table {
    public String id;
    public String number;
    public String floor_id;
    public String floor_name;
    public String sequence;
    public String disabled;
    public String last_order_id;
    public String last_order_total;
    public String last_order_created_at;
    public String hold;
    public String locked;
    public String created_at;
    public String updater_id;
    public String table_status_id;
    public TablesStatuses table_status;


}
