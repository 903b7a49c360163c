/*
 * A small replacement for the code-scanner library (com.budiyev.android.codescanner), written for this
 * project because no registry here serves it. It is a stand-in: these machines have no camera, so
 * startPreview/releaseResources only track whether the preview would be running, and decode(String)
 * delivers a code's text to the DecodeCallback as the camera would have.
 */
package com.budiyev.android.codescanner;

import android.content.Context;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

public class CodeScanner {

    private DecodeCallback decodeCallback;
    private boolean previewActive;

    /** Without a camera there is nothing to attach to the context or the view. */
    public CodeScanner(Context context, CodeScannerView scannerView) {
    }

    public void setDecodeCallback(DecodeCallback decodeCallback) {
        this.decodeCallback = decodeCallback;
    }

    public void startPreview() {
        previewActive = true;
    }

    public void releaseResources() {
        previewActive = false;
    }

    /**
     * Delivers a scanned code's text to the DecodeCallback, on the calling thread, as the camera would.
     * Like the camera, it only decodes while the preview runs; returns whether the text was delivered.
     */
    public boolean decode(String text) {
        if (!previewActive || decodeCallback == null) {
            return false;
        }
        // The callback runs on the calling thread here, while the library calls it from its
        // decoder thread, so app code posts UI work to the main thread.
        decodeCallback.onDecoded(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return true;
    }
}
