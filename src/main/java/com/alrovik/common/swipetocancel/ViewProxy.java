package com.alrovik.common.swipetocancel;

import android.view.View;

/** View property access used by the swipe-to-cancel recorder. */
public class ViewProxy {

    public static float getX(View view) {
        return view.getX();
    }

    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }
}
