package com.alrovik.models;

/** Error body of a failed API call: {"message": "..."}. */
public class ApiError {

    /**
     * There is no setter; the value is filled when the error body is deserialized.
     */
    private String message;

    public String getMessage() {
        return message;
    }
}
