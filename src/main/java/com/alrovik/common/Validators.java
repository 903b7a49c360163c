package com.alrovik.common;

import android.util.Patterns;

public class Validators {

    /** True for null, blank, or the literal "null" some API fields carry. */
    public static boolean isNullOrEmpty(String value) {
        return value == null || value.trim().isEmpty() || value.trim().equalsIgnoreCase("null");
    }

    public static boolean isEmail(String value) {
        return !isNullOrEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value.trim()).matches();
    }
}
