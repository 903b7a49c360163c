/*
 * Extends the Google Maps MapView so that, from the first touch until the finger lifts or the
 * gesture is cancelled, parent views are told not to intercept touch events. Pans and zooms then
 * stay with the map instead of scrolling its container.
 */
package com.alrovik.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;

import com.google.android.gms.maps.MapView;

/** A MapView that keeps its gestures while it sits inside a scrolling parent. */
public class AppMapView extends MapView {

    public AppMapView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        ViewParent parent = getParent();
        if (parent != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Released at the end of the gesture so the parent can scroll again on later
                    // touches.
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
