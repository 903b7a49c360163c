// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// stripe-android reads these getters; no 3DS2 transaction starts here (StripeThreeDs2ServiceImpl.createTransaction
// fails first), so none is ever made and they have nothing to answer.
package com.stripe.android.stripe3ds2.transaction;

public class RuntimeErrorEvent {
    public String getErrorCode() { return null; }
    public String getErrorMessage() { return null; }
}
