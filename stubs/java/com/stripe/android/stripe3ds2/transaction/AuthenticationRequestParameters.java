// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// Plain data holder.
package com.stripe.android.stripe3ds2.transaction;

public class AuthenticationRequestParameters {
    private final String deviceData, sdkTransactionId, sdkAppId, sdkReferenceNumber, sdkEphemeralPublicKey, messageVersion;

    public AuthenticationRequestParameters(String deviceData, String sdkTransactionId, String sdkAppId,
            String sdkReferenceNumber, String sdkEphemeralPublicKey, String messageVersion) {
        this.deviceData = deviceData;
        this.sdkTransactionId = sdkTransactionId;
        this.sdkAppId = sdkAppId;
        this.sdkReferenceNumber = sdkReferenceNumber;
        this.sdkEphemeralPublicKey = sdkEphemeralPublicKey;
        this.messageVersion = messageVersion;
    }

    public String getDeviceData() { return deviceData; }
    public String getSdkTransactionId() { return sdkTransactionId; }
    public String getSdkAppId() { return sdkAppId; }
    public String getSdkReferenceNumber() { return sdkReferenceNumber; }
    public String getSdkEphemeralPublicKey() { return sdkEphemeralPublicKey; }
    public String getMessageVersion() { return messageVersion; }
}
