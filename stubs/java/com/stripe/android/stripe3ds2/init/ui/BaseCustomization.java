// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// The text colour every customization holds (CustomizeUtils reads it); the font settings are not kept.
package com.stripe.android.stripe3ds2.init.ui;

abstract class BaseCustomization implements Customization {
    String textColor;

    public void setTextColor(String hexColor) { textColor = hexColor; }
    public void setTextFontName(String fontName) {}
    public void setTextFontSize(int fontSize) {}
    public String getTextColor() { return textColor; }
}
