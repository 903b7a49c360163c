// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// Plain data holder.
package com.stripe.android.stripe3ds2.init.ui;

public class StripeLabelCustomization extends BaseCustomization implements LabelCustomization {
    String headingTextColor;
    String headingTextFontName;
    int headingTextFontSize;

    public void setHeadingTextColor(String hexColor) { headingTextColor = hexColor; }
    public void setHeadingTextFontName(String fontName) { headingTextFontName = fontName; }
    public void setHeadingTextFontSize(int fontSize) { headingTextFontSize = fontSize; }
}
