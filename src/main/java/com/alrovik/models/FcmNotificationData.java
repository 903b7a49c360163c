/*
 * Notification payload fields, package-private, so only classes in this package read them
 * directly.
 */
package com.alrovik.models;

public class FcmNotificationData {

    String timestamp;
    String order_status;
    String message;
    String order_id;
    String title;
    boolean is_background;

}
