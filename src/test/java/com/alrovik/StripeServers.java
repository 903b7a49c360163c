package com.alrovik;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.Stripe;
import com.stripe.android.model.ConfirmPaymentIntentParams;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.PaymentMethod;
import com.stripe.android.model.PaymentMethodCreateParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Stripe's servers can't be reached here: the app's own Stripe object keeps what it would send them
 * and the callback their answer would go to, so a test hands the answer in where it would arrive.
 */
@Implements(Stripe.class)
public class StripeServers {
    /**
     * The calls below set these fields and tests read them. reset() clears them between tests, so
     * no test sees another test's request or callback.
     */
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
        new PaymentIntent.ClientSecret(params.getClientSecret()); // Stripe's own check: "Invalid client secret: ..."
        confirmed = params;
    }

    @Implementation
    protected boolean onPaymentResult(int requestCode, Intent data, ApiResultCallback<? super PaymentIntentResult> callback) {
        paymentResultAnswer = callback;
        // Returning true reports the result as one Stripe handles, so the app leaves it to the
        // stored callback.
        return true;
    }

    /** Stripe's answer: the confirmed payment intent (the one its client secret names) succeeded. */
    static void paymentSucceeds(long amount) throws Exception {
        // This needs confirmPayment and onPaymentResult to have run first; otherwise confirmed or
        // paymentResultAnswer is null.
        String secret = confirmed.getClientSecret();
        // The intent id is the client secret up to "_secret_": for the secret "pi_1_secret_x" the
        // id is "pi_1". A secret without "_secret_" makes substring throw.
        PaymentIntent intent = PaymentIntent.Companion.fromJson(new JSONObject()
                .put("id", secret.substring(0, secret.indexOf("_secret_"))).put("object", "payment_intent").put("status", "succeeded")
                .put("amount", amount).put("currency", "gbp").put("livemode", false).put("created", 1700000000)
                .put("client_secret", secret).put("payment_method_types", new JSONArray().put("card")));
        paymentResultAnswer.onSuccess(new PaymentIntentResult(intent, 1, null));
    }

    @Resetter
    public static void reset() {
        created = null;
        paymentMethodAnswer = null;
        confirmed = null;
        paymentResultAnswer = null;
    }
}
