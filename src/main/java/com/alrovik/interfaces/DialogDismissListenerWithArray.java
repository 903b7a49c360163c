/*
 * Declares a dismissal callback that hands back a list of OrderItem rows.
 */
package com.alrovik.interfaces;

import com.alrovik.models.DineinModels.OrderItem;

import java.util.ArrayList;

public interface DialogDismissListenerWithArray {
    public void onDialogDismiss(ArrayList<OrderItem> orderItems);
}
