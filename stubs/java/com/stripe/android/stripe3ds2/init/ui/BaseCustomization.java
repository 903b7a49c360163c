// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// The text fields every customization holds (plain data).
package com.stripe.android.stripe3ds2.init.ui;

abstract class BaseCustomization implements Customization {
    String textColor;
    String textFontName;
    int textFontSize;

    public void setTextColor(String hexColor) { textColor = hexColor; }
    public void setTextFontName(String fontName) { textFontName = fontName; }
    public void setTextFontSize(int fontSize) { textFontSize = fontSize; }
    public String getTextColor() { return textColor; }
}
