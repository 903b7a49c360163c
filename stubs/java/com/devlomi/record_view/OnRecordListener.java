/*
 * A small replacement for the RecordView library (com.devlomi.record_view), written for this project
 * because no registry here serves it. Callbacks of a press-and-hold record gesture.
 */
package com.devlomi.record_view;

public interface OnRecordListener {

    void onStart();

    void onCancel();

    /** The button was held for recordTime milliseconds (1000 or more). */
    void onFinish(long recordTime);

    void onLessThanSecond();
}
