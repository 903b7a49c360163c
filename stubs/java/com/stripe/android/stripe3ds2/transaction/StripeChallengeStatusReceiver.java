// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// Base receiver: its subclasses (stripe-android's) do the work and call onReceiverCompleted themselves.
package com.stripe.android.stripe3ds2.transaction;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class StripeChallengeStatusReceiver implements ChallengeStatusReceiver {
    @Override public void completed(CompletionEvent completionEvent, String uiTypeCode, Function0<Unit> onReceiverCompleted) {}
    @Override public void cancelled(String uiTypeCode, Function0<Unit> onReceiverCompleted) {}
    @Override public void timedout(String uiTypeCode, Function0<Unit> onReceiverCompleted) {}
    @Override public void protocolError(ProtocolErrorEvent protocolErrorEvent, Function0<Unit> onReceiverCompleted) {}
    @Override public void runtimeError(RuntimeErrorEvent runtimeErrorEvent, Function0<Unit> onReceiverCompleted) {}
}
