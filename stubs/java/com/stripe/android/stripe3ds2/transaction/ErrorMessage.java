// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// Plain data holder.
package com.stripe.android.stripe3ds2.transaction;

public class ErrorMessage {
    private final String transactionId, errorCode, errorDescription, errorDetails;

    public ErrorMessage(String transactionId, String errorCode, String errorDescription, String errorDetails) {
        this.transactionId = transactionId;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.errorDetails = errorDetails;
    }

    public String getTransactionId() { return transactionId; }
    public String getErrorCode() { return errorCode; }
    public String getErrorDescription() { return errorDescription; }
    public String getErrorDetails() { return errorDetails; }
}
