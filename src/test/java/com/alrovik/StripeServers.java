package com.alrovik;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stripe's servers can't be reached here: the app's own Stripe object keeps what it would send them
 * and the callback their answer would go to, so a test hands the answer in where it would arrive.
 */
@Implements(Stripe.class)
public class StripeServers {
    static PaymentMethodCreateParams created;
    static ApiResultCallback<? super PaymentMethod> paymentMethodAnswer;
    static ConfirmPaymentIntentParams confirmed;
    static ApiResultCallback<? super PaymentIntentResult> paymentResultAnswer;

    @Implementation
    protected void createPaymentMethod(PaymentMethodCreateParams params, ApiResultCallback<? super PaymentMethod> callback) {
        created = params;
        paymentMethodAnswer = callback;
    }

    @Implementation
    protected void confirmPayment(Fragment fragment, ConfirmPaymentIntentParams params) {
        confirmed = params;
    }

    @Implementation
    protected boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<? super PaymentIntentResult> callback) {
        paymentResultAnswer = callback;
        return true;
    }

    @Resetter
    public static void reset() {
        created = null;
        paymentMethodAnswer = null;
        confirmed = null;
        paymentResultAnswer = null;
    }
}
