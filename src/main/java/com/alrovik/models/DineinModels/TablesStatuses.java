/*
 * Table status with colours, plus last order fields that also appear on Table itself.
 */
package com.alrovik.models.DineinModels;

public class TablesStatuses {

    public int id;
    public String status;
    public String top_color;
    public String bottom_color;
    public String last_order_id;
    public String last_order_total;
    public String last_order_created_at;
    public String created_at;
}
