/*
 * Counts ticks for DineInHomeFragment. When the timer finishes, it resets the count to 1 and
 * cancels the fragment's pending runnable. It then reloads dine-in cart items from the database on
 * a new thread, and sends an order update only when an order exists and the reloaded cart is not
 * empty.
 */
package com.alrovik.fragment;

import android.os.CountDownTimer;

class DineInHomeFragmentClosure14 extends CountDownTimer {
    final DineInHomeFragment fragment;

    DineInHomeFragmentClosure14(DineInHomeFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        fragment.count++;
    }

    @Override
    public void onFinish() {
        fragment.count = 1;
        fragment.handler.removeCallbacks(fragment.runnable);
        new Thread(() -> {
            if (fragment.dineinCartItems != null && fragment.dineinCartItems.size() > 0) {
                fragment.dineinCartItems.clear();
            }
            if (fragment.createdOrder != null) {
                fragment.dineinCartItems.addAll(fragment.myApp.getAppDatabase().dineinCartItemDao().getAll());
                if (fragment.dineinCartItems.size() > 0) {
                    fragment.updateOrderItem();
                }
            }
        }).start();
    }
}
