// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// Plain data holder. The second constructor is the form Kotlin callers use for default arguments
// (a bit set in mask leaves that argument at its default, null).
package com.stripe.android.stripe3ds2.transaction;

import kotlin.jvm.internal.DefaultConstructorMarker;

public class ChallengeParameters {
    final String threeDsServerTransactionId, acsTransactionId, acsRefNumber, acsSignedContent;

    public ChallengeParameters(String threeDsServerTransactionId, String acsTransactionId, String acsRefNumber, String acsSignedContent) {
        this.threeDsServerTransactionId = threeDsServerTransactionId;
        this.acsTransactionId = acsTransactionId;
        this.acsRefNumber = acsRefNumber;
        this.acsSignedContent = acsSignedContent;
    }

    public ChallengeParameters(String a, String b, String c, String d, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : a, (mask & 2) != 0 ? null : b, (mask & 4) != 0 ? null : c, (mask & 8) != 0 ? null : d);
    }
}
