/*
 * A small replacement for the code-scanner library (com.budiyev.android.codescanner), written for this
 * project because no registry here serves it. Receives each decoded code.
 */
package com.budiyev.android.codescanner;

import com.google.zxing.Result;

@FunctionalInterface
public interface DecodeCallback {

    void onDecoded(Result result);
}
