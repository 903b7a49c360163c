package com.alrovik.models;

/**
 * Holds a response status string and a nested result with a message and an int success code.
 */
public class RequestResponse {
    public String status;
    public Result result;

    public class Result {
        public String message;
        public int success;
    }
}
