/*
 * Links a restaurant to one PaymentMethod, with separate string status switches for iOS, Android
 * and their dine-in variants.
 */
package com.alrovik.models;

public class RestaurantPaymentMethod {

    public int id;

    public String payment_id;

    public String payment_status;

    public String restaurant_id;

    public String ios_status;

    public String android_status;

    public String dinein_ios_status;

    public String dinein_android_status;

    public String modified;

    public String created;

    public PaymentMethod payment_method;

}
