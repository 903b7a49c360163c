// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// A plain stand-in: the 3DS2 flow (device data, the directory server's keys, the card issuer's
// challenge screens) can't run here, so creating a transaction fails with the exception
// StripePaymentController.handleNextAction already catches and reports as the payment's error.
package com.stripe.android.stripe3ds2.service;

import android.content.Context;
import android.content.Intent;
import com.stripe.android.stripe3ds2.init.ui.UiCustomization;
import com.stripe.android.stripe3ds2.transaction.Transaction;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.List;

public class StripeThreeDs2ServiceImpl implements StripeThreeDs2Service {
    public StripeThreeDs2ServiceImpl(Context context, boolean enableLogging) {}

    @Override public void initialize(UiCustomization uiCustomization) {}

    @Override public Transaction createTransaction(String directoryServerId, String messageVersion, boolean isLiveMode,
            String directoryServerName, List rootCerts, PublicKey dsPublicKey, String keyId,
            Intent challengeCompletionIntent, int challengeCompletionRequestCode) throws CertificateException {
        throw new CertificateException("3-D Secure 2 is not available in this build (stripe-3ds2-android is not served)");
    }
}
