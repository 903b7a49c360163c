/*
 * A small replacement for the RecordView library (com.devlomi.record_view), written for this project
 * because no registry here serves it. An ImageView that passes press (DOWN), release (UP) and
 * cancel (CANCEL) to the RecordView it is attached to.
 */
package com.devlomi.record_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class RecordButton extends ImageView {

    private RecordView recordView;

    public RecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecordView(RecordView recordView) {
        this.recordView = recordView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recordView == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordView.onButtonPressed();
                return true;
            case MotionEvent.ACTION_UP:
                recordView.onButtonReleased();
                performClick();
                return true;
            // Only a system cancel ends a recording here, while the library also cancels when the
            // finger slides left past its cancel bounds.
            case MotionEvent.ACTION_CANCEL:
                recordView.onButtonCancelled();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
