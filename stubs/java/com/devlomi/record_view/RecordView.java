/*
 * A small replacement for the RecordView library (com.devlomi.record_view), written for this project
 * because no registry here serves it. It times a press-and-hold gesture of its RecordButton and reports
 * it to an OnRecordListener; the audio itself is recorded by the app's own MediaRecorder code.
 */
package com.devlomi.record_view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RecordView extends RelativeLayout {

    private static final long MIN_RECORD_TIME_MS = 1000;

    private OnRecordListener recordListener;
    private OnBasketAnimationEnd basketListener;
    private long startTime;
    private boolean recording;

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.recordListener = listener;
    }

    public void setOnBasketAnimationEndListener(OnBasketAnimationEnd listener) {
        this.basketListener = listener;
    }

    /** The RecordButton was pressed. */
    void onButtonPressed() {
        startTime = SystemClock.elapsedRealtime();
        recording = true;
        if (recordListener != null) {
            recordListener.onStart();
        }
    }

    /** The RecordButton was released. */
    void onButtonReleased() {
        if (!recording) {
            return;
        }
        recording = false;
        long recordTime = SystemClock.elapsedRealtime() - startTime;
        if (recordListener == null) {
            return;
        }
        if (recordTime < MIN_RECORD_TIME_MS) {
            recordListener.onLessThanSecond();
        } else {
            recordListener.onFinish(recordTime);
        }
    }

    /** The gesture on the RecordButton was cancelled. */
    void onButtonCancelled() {
        if (!recording) {
            return;
        }
        recording = false;
        if (recordListener != null) {
            recordListener.onCancel();
        }
        // This is called at once after onCancel, while the library calls it only when its basket
        // animation has finished.
        if (basketListener != null) {
            basketListener.onAnimationEnd();
        }
    }
}
