package com.alrovik.models;

/**
 * Holds referral settings: an invite amount, a receive amount and an option string.
 */
public class Referral {

    public int id;
    public int invite_amount;
    public int receive_amount;
    public String referral_option;
}
