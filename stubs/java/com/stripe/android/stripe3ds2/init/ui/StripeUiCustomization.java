// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// Plain data holder for the challenge screens' look (which can't run here).
package com.stripe.android.stripe3ds2.init.ui;

import android.app.Activity;
import java.util.EnumMap;
import java.util.Map;

public class StripeUiCustomization implements UiCustomization {
    String accentColor;
    ToolbarCustomization toolbarCustomization;
    LabelCustomization labelCustomization;
    TextBoxCustomization textBoxCustomization;
    final Map<ButtonType, ButtonCustomization> buttonCustomizations = new EnumMap<>(ButtonType.class);

    public static StripeUiCustomization createWithAppTheme(Activity activity) {
        return new StripeUiCustomization();
    }

    public void setAccentColor(String hexColor) { accentColor = hexColor; }
    public void setToolbarCustomization(ToolbarCustomization c) { toolbarCustomization = c; }
    public void setLabelCustomization(LabelCustomization c) { labelCustomization = c; }
    public void setTextBoxCustomization(TextBoxCustomization c) { textBoxCustomization = c; }
    public void setButtonCustomization(ButtonCustomization c, ButtonType type) { buttonCustomizations.put(type, c); }
}
