/*
 * Holds reward settings with every value, numbers included, as a string. Rewards holds the same
 * fields with numeric types, so converting between the two needs parsing.
 */
package com.alrovik.models;

public class RewardPoint {

    public String id;
    public String reward_point;
    public String reward_totalpoint;
    public String reward_amount;
    public String reward_percentage;
    public String value_type;
    public String redeem_order;
    public String minimum_order;
    public String reward_validity;
    public String reward_option;
    public String miximum_value;
    public String created;
    public String modified;


}
