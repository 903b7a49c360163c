// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
package com.stripe.android.stripe3ds2.service;

import android.content.Intent;
import com.stripe.android.stripe3ds2.init.ui.UiCustomization;
import com.stripe.android.stripe3ds2.transaction.Transaction;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.List;

public interface StripeThreeDs2Service {
    void initialize(UiCustomization uiCustomization);

    Transaction createTransaction(String directoryServerId, String messageVersion, boolean isLiveMode,
            String directoryServerName, List rootCerts, PublicKey dsPublicKey, String keyId,
            Intent challengeCompletionIntent, int challengeCompletionRequestCode) throws CertificateException;
}
