/*
 * The numeric form of the reward settings: amounts and thresholds are floats, totals and
 * value_type are ints, and validity and option are strings.
 */
package com.alrovik.models;

public class Rewards {

    public int id;

    public float reward_point;

    public int reward_totalpoint;

    public float reward_amount;

    public float reward_percentage;

    public int value_type;

    public float redeem_order;

    public float minimum_order;

    public String reward_validity;

    public String reward_option;

    public float miximum_value;

    public String created;

    public String modified;

}
