/*
 * Ignores ticks; when the timer finishes, it cancels the fragment's pending runnable and calls
 * updateOrderItem with both flags false.
 */
package com.alrovik.fragment;

import android.os.CountDownTimer;

class DineinCartCheckoutFragmentClosure11 extends CountDownTimer {
    final DineinCartCheckoutFragment fragment;

    DineinCartCheckoutFragmentClosure11(DineinCartCheckoutFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        fragment.handler.removeCallbacks(fragment.runnable);
        fragment.updateOrderItem(false, false);
    }
}
