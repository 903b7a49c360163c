/*
 * Per-restaurant delivery settings: range in miles, map type, radius color, delivery charge and
 * driver hint, plus string timestamps.
 */
package com.alrovik.models;

public class DeliverySettings {

    public int id;
    public int restaurant_id;
    public float delivery_miles;
    public String map_type;
    public String radius_color;
    public float delivery_charge;
    public String driver_chargehint;
    public String created;
    public String modified;

}
