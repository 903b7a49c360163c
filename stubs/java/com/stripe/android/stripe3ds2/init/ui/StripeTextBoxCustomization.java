// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// The challenge screens it would style can't run here, so its own settings are not kept.
package com.stripe.android.stripe3ds2.init.ui;

public class StripeTextBoxCustomization extends BaseCustomization implements TextBoxCustomization {
    public void setBorderColor(String hexColor) {}
    public void setBorderWidth(int borderWidth) {}
    public void setCornerRadius(int cornerRadius) {}
}
