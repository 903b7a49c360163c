/*
 * Declares no fields, so each entry in an order's split list carries no data of its own.
 */
package com.alrovik.models.DineinModels;

public class OrderSplit {
}
