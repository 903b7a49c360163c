// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
package com.stripe.android.stripe3ds2.transaction;

import kotlin.coroutines.Continuation;

public interface Transaction {
    Object createAuthenticationRequestParameters(Continuation<? super AuthenticationRequestParameters> continuation);

    Object doChallenge(Stripe3ds2ActivityStarterHost host, ChallengeParameters challengeParameters,
            ChallengeStatusReceiver challengeStatusReceiver, int timeoutMins, Continuation<? super kotlin.Unit> continuation);

    String getInitialChallengeUiType();
}
