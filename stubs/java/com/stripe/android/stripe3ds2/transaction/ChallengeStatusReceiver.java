// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
package com.stripe.android.stripe3ds2.transaction;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface ChallengeStatusReceiver {
    void completed(CompletionEvent completionEvent, String uiTypeCode, Function0<Unit> onReceiverCompleted);
    void cancelled(String uiTypeCode, Function0<Unit> onReceiverCompleted);
    void timedout(String uiTypeCode, Function0<Unit> onReceiverCompleted);
    void protocolError(ProtocolErrorEvent protocolErrorEvent, Function0<Unit> onReceiverCompleted);
    void runtimeError(RuntimeErrorEvent runtimeErrorEvent, Function0<Unit> onReceiverCompleted);
}
