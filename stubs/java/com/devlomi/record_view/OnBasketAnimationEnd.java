/*
 * A small replacement for the RecordView library (com.devlomi.record_view), written for this project
 * because no registry here serves it. Called after a cancelled recording has been thrown away.
 */
package com.devlomi.record_view;

public interface OnBasketAnimationEnd {

    void onAnimationEnd();
}
