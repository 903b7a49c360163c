// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// The challenge screens' look: they can't run here, so the settings are not kept.
package com.stripe.android.stripe3ds2.init.ui;

import android.app.Activity;

public class StripeUiCustomization implements UiCustomization {
    public static StripeUiCustomization createWithAppTheme(Activity activity) {
        // Reads no theme colours from the activity, unlike the SDK.
        return new StripeUiCustomization();
    }

    public void setAccentColor(String hexColor) {}
    public void setToolbarCustomization(ToolbarCustomization c) {}
    public void setLabelCustomization(LabelCustomization c) {}
    public void setTextBoxCustomization(TextBoxCustomization c) {}
    public void setButtonCustomization(ButtonCustomization c, ButtonType type) {}
}
