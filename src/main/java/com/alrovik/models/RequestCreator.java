/*
 * Bundles a request's customer id, page and action, with an optional booking id and cancel reason.
 */
package com.alrovik.models;

public class RequestCreator {
    public String customer_id;
    public String page;
    public String action;
    public String booking_id;
    public String cancel_reason;

    public RequestCreator(String customer_id, String page, String action) {
        this.customer_id = customer_id;
        this.page = page;
        this.action = action;
    }

    /**
     * Sets all five fields. The three-argument constructor leaves booking_id and cancel_reason
     * null instead.
     */
    public RequestCreator(String customer_id, String page, String action, String booking_id, String cancel_reason) {
        this.customer_id = customer_id;
        this.page = page;
        this.action = action;
        this.booking_id = booking_id;
        this.cancel_reason = cancel_reason;
    }
}
