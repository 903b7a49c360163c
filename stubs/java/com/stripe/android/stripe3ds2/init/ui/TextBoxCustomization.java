// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
package com.stripe.android.stripe3ds2.init.ui;

public interface TextBoxCustomization extends Customization {
    void setBorderColor(String hexColor);
    void setBorderWidth(int borderWidth);
    void setCornerRadius(int cornerRadius);
}
