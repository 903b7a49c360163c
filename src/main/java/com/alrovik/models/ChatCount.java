/*
 * Carries one message count, kept as a string rather than a number.
 */
package com.alrovik.models;

public class ChatCount {

    public String message_count;

}
