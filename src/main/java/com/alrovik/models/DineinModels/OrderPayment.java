/*
 * One payment on an order or split, with method, mode, card, cheque or transaction reference and
 * an optional voucher. The amount is a string and must be parsed before summing.
 */
package com.alrovik.models.DineinModels;

public class OrderPayment {
    public String id;
    public String order_id;
    public String voucher_id;
    public String voucher_code;
    public String created_at;
    public String order_split_id;
    public String amount;
    public String mode;
    public String cc_number;
    public String cheque_number;
    public String txn_id;
    public String payment_method_id;
    public String payment_method_name;
    public String updater_id;
}
