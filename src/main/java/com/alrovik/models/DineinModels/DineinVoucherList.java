/*
 * Voucher record with its code, amount, minimum order, weekday and date window. The customer
 * appears both as flat fields and as a nested VoucherCustomer.
 */
package com.alrovik.models.DineinModels;

import com.alrovik.models.VoucherCustomer;

public class DineinVoucherList {
    public String id;
    public String order_type_id;
    public String customer_id;
    public String customer_name;
    public String customer_email;
    public String customer_mobile;
    /**
     * Amount and minimum order are strings, so they must be parsed before any check against an
     * order total.
     */
    public String voucher_amount;
    public String voucher_code;
    public String minimum_order_value;
    public String week_day;
    public String start_date;
    public String end_date;
    public String disabled;
    public String created_at;
    public VoucherCustomer customer;
}
