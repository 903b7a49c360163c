/*
 * One time slot: an int id, name, time and date strings, and an int plusDay.
 */
package com.alrovik.models;

public class TimeSlot {

    public int id;
    public String name;
    public String time;
    public String date;
    public int plusDay;
}
