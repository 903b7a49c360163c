/*
 * Two public mutable static strings that any code may read or reassign.
 */
package com.alrovik.utils;

public class AppVariables {

    public static String NIBS_API_KEY="3";
    public static String RESTAURANT_ID="3";
}
