// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// The 3DS protocol version this SDK would speak (EMV 3-D Secure 2.1.0).
package com.stripe.android.stripe3ds2.transaction;

public class MessageVersionRegistry {
    public String getCurrent() { return "2.1.0"; }
}
