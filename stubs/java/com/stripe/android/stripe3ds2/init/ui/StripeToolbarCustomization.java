// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// What stripe-android's 3-D Secure 1 web screen reads for its toolbar (the status bar colour is not kept);
// Parcelable because stripe-android parcels it (PaymentAuthWebViewStarter.Args).
package com.stripe.android.stripe3ds2.init.ui;

import android.os.Parcel;
import android.os.Parcelable;

public class StripeToolbarCustomization extends BaseCustomization implements ToolbarCustomization, Parcelable {
    String backgroundColor;
    String headerText;
    String buttonText;

    public void setBackgroundColor(String hexColor) { backgroundColor = hexColor; }
    public void setStatusBarColor(String hexColor) {}
    public void setHeaderText(String headerText) { this.headerText = headerText; }
    public void setButtonText(String buttonText) { this.buttonText = buttonText; }
    public String getBackgroundColor() { return backgroundColor; }
    public String getHeaderText() { return headerText; }
    public String getButtonText() { return buttonText; }

    @Override public int describeContents() { return 0; }

    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeString(backgroundColor);
        out.writeString(headerText);
        out.writeString(buttonText);
        out.writeString(textColor);
    }

    public static final Parcelable.Creator<StripeToolbarCustomization> CREATOR = new Parcelable.Creator<StripeToolbarCustomization>() {
        @Override public StripeToolbarCustomization createFromParcel(Parcel in) {
            StripeToolbarCustomization c = new StripeToolbarCustomization();
            c.backgroundColor = in.readString();
            c.headerText = in.readString();
            c.buttonText = in.readString();
            c.textColor = in.readString();
            return c;
        }
        @Override public StripeToolbarCustomization[] newArray(int size) { return new StripeToolbarCustomization[size]; }
    };
}
