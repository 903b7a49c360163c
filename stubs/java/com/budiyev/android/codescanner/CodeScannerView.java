/*
 * A small replacement for the code-scanner library (com.budiyev.android.codescanner), written for this
 * project because no registry here serves it. It is a stand-in: these machines have no camera, so this
 * view shows no preview; it is the plain area where the preview would be.
 */
package com.budiyev.android.codescanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CodeScannerView extends FrameLayout {

    public CodeScannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CodeScannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This gives only a black area, while the library's view also draws the camera preview and
        // a viewfinder frame.
        setBackgroundColor(Color.BLACK);
    }
}
