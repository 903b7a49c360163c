/*
 * Holds one floor table's state entirely as strings, plus a nested status with two colour strings.
 */
package com.alrovik.models;

public class Tables {

    public String id;

    public String floor_id;

    public String number;

    public String status;

    public String created_at;

    public String last_order_created_at;

    public String last_order_id;

    public String last_order_total;

    public String table_status_id;

    public String disabled;

    public String hold;

    public String updater_id;

    public String locked;

    public String floor_name;

    public String sequence;

    /**
     * A non-static inner class, so each instance needs an enclosing Tables object to be created.
     */
    public class TableStatus{
        public String status;
        public String bottom_color;
        public String top_color;
    }

    public TableStatus table_status;
}
