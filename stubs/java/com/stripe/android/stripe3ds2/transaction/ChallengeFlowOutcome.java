// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// How a challenge ended, as Stripe3ds2CompletionActivity reads it from its Intent.
package com.stripe.android.stripe3ds2.transaction;

public enum ChallengeFlowOutcome { CompleteSuccessful, CompleteUnsuccessful, Cancel, Timeout, ProtocolError, RuntimeError }
