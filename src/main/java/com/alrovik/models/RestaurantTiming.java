/*
 * Holds one restaurant's pickup hours, all as strings: a working-time value and, for each weekday,
 * a status plus first and second open and close times. Nothing here parses or checks the values,
 * so an unset field stays null and a time in an unexpected format is stored as it came. Restaurant
 * carries a list of these alongside its own per-day hours.
 */
package com.alrovik.models;

public class RestaurantTiming {

    public int id;

    public int restaurant_id;

    public String pick_working_time;

    /**
     * Every day repeats the same five-field pattern in the same order, so a change to one day's
     * shape has to be made to all seven groups.
     */
    public String pick_monday_status;

    public String pick_monday_first_opentime;

    public String pick_monday_first_closetime;

    public String pick_monday_second_opentime;

    public String pick_monday_second_closetime;

    public String pick_tuesday_status;

    public String pick_tuesday_first_opentime;

    public String pick_tuesday_first_closetime;

    public String pick_tuesday_second_opentime;

    public String pick_tuesday_second_closetime;

    public String pick_wednesday_status;

    public String pick_wednesday_first_opentime;

    public String pick_wednesday_first_closetime;

    public String pick_wednesday_second_opentime;

    public String pick_wednesday_second_closetime;

    public String pick_thursday_status;

    public String pick_thursday_first_opentime;

    public String pick_thursday_first_closetime;

    public String pick_thursday_second_opentime;

    public String pick_thursday_second_closetime;

    public String pick_friday_status;

    public String pick_friday_first_opentime;

    public String pick_friday_first_closetime;

    public String pick_friday_second_opentime;

    public String pick_friday_second_closetime;

    public String pick_saturday_status;

    public String pick_saturday_first_opentime;

    public String pick_saturday_first_closetime;

    public String pick_saturday_second_opentime;

    public String pick_saturday_second_closetime;

    public String pick_sunday_status;

    public String pick_sunday_first_opentime;

    public String pick_sunday_first_closetime;

    public String pick_sunday_second_opentime;

    public String pick_sunday_second_closetime;

    public String created_date;
}
