/*
 * Holds one payment option or saved card. It has the method name, logo and image, status strings
 * for Android, iOS and dine-in, card details, a wallet balance, and PayPal and Stripe identifiers.
 * method_logo is an int, while payment_method_image is text.
 */
package com.alrovik.models;

public class PaymentMethod {
    public int id;
    public int restaurant_id;
    public int payment_id;
    public int card_id;
    public int exp_month;
    public int exp_year;
    public int status;
    public int method_logo;
    public String payment_method_name;
    public String subtitle;
    public String paypal_email;
    public String android_status;
    public String ios_status;
    public String service_type;
    public float balance;
    public String card_brand;
    public String card_cvv;
    public String card_name;
    public String card_number;
    public String paypal_id;
    public String payment_method_image;
    public String type;
    public String stripe_token_id;
    public String stripe_customer_id;
    public String title;
    // Dinein
    public String dinein_ios_status;
    public String dinein_android_status;
    public String payment_status;
}
