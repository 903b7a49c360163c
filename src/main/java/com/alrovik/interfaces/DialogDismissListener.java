/*
 * Declares a callback that passes back one untyped result object.
 */
package com.alrovik.interfaces;

public interface DialogDismissListener {
    public void onDialogDismiss(Object obj);
}
