/*
 * Holds one named offer text for a restaurant, with its status and delete flag.
 */
package com.alrovik.models;

public class OfferText {
    public int id;
    public int restaurant_id;
    public String offer_name;
    public String status;
    public String created;
    public String modified;
    public String delete_status;

    /**
     * Returns offer_name alone, so string display shows only the name, or null if it was never
     * set.
     */
    @Override
    public String toString() {
        return offer_name;
    }
}
