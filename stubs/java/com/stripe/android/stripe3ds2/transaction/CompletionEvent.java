// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// Only the type of a receiver's parameter: no challenge runs here, so none is ever made.
package com.stripe.android.stripe3ds2.transaction;

public class CompletionEvent {
}
