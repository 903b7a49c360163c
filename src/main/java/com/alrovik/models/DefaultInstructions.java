package com.alrovik.models;

/** A preset checkout instruction of the restaurant (checkout_list), for one order type. */
public class DefaultInstructions {

    public String message;

    public String order_type;

    /**
     * Starts false for every instruction until it is set.
     */
    public boolean isSelected;
}
