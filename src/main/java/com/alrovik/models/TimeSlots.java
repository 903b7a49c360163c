/*
 * Groups slot strings for three consecutive days. Restaurant holds one of these for pickup and one
 * for delivery.
 */
package com.alrovik.models;

public class TimeSlots {

    public String today;

    public String tomorrow;

    public String dayaftertomorrow;

}
