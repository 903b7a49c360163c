// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// The constructor is the form Kotlin callers use for default arguments. The challenge can't run here
// (Transaction.doChallenge is never reached), so the values are not kept.
package com.stripe.android.stripe3ds2.transaction;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class ChallengeParameters {
    public ChallengeParameters(String a, String b, String c, String d, int mask, DefaultConstructorMarker marker) {}
}
