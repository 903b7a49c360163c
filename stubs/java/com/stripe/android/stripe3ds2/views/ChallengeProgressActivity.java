// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// The progress screen shown while a 3DS2 challenge starts. The challenge can't run here
// (StripeThreeDs2ServiceImpl.createTransaction fails before this would be shown), so show() does nothing.
package com.stripe.android.stripe3ds2.views;

import android.content.Context;
import com.stripe.android.stripe3ds2.init.ui.StripeUiCustomization;

public final class ChallengeProgressActivity {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        public final void show(Context context, String directoryServerName, boolean cancelable, StripeUiCustomization uiCustomization) {}
    }
}
