// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// The activity or fragment the challenge screen would be started from; the challenge can't run here,
// so it is not kept.
package com.stripe.android.stripe3ds2.transaction;

import android.app.Activity;
import androidx.fragment.app.Fragment;

public class Stripe3ds2ActivityStarterHost {
    public Stripe3ds2ActivityStarterHost(Activity activity) {}
    public Stripe3ds2ActivityStarterHost(Fragment fragment) {}
}
