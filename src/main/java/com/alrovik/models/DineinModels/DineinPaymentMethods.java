/*
 * Payment method entry with a name and a disabled flag held as a string.
 */
package com.alrovik.models.DineinModels;

public class DineinPaymentMethods {
    public int id;
    public String name;
    public String disabled;
    public String created_at;
}
