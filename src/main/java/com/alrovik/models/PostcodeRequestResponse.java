/*
 * Wraps the single success flag returned by a postcode request.
 */
package com.alrovik.models;

public class PostcodeRequestResponse {
    public boolean success;
}
