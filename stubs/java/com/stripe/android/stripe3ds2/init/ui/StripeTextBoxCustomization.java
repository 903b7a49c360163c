// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// Plain data holder.
package com.stripe.android.stripe3ds2.init.ui;

public class StripeTextBoxCustomization extends BaseCustomization implements TextBoxCustomization {
    String borderColor;
    int borderWidth;
    int cornerRadius;

    public void setBorderColor(String hexColor) { borderColor = hexColor; }
    public void setBorderWidth(int borderWidth) { this.borderWidth = borderWidth; }
    public void setCornerRadius(int cornerRadius) { this.cornerRadius = cornerRadius; }
}
