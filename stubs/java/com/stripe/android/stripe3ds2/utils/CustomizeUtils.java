// Small replacement for Stripe's 3-D Secure 2 SDK (com.stripe:stripe-3ds2-android), written because no
// registry here serves it: only what stripe-android 16.0.0 references, written from its bytecode.
// The two helpers stripe-android's 3-D Secure 1 web screen uses for its toolbar.
package com.stripe.android.stripe3ds2.utils;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import androidx.appcompat.app.AppCompatActivity;
import com.stripe.android.stripe3ds2.init.ui.Customization;

public final class CustomizeUtils {
    public static final CustomizeUtils INSTANCE = new CustomizeUtils();

    private CustomizeUtils() {}

    public final SpannableString buildStyledText(Context context, String text, Customization customization) {
        SpannableString styled = new SpannableString(text);
        if (customization.getTextColor() != null) {
            styled.setSpan(new ForegroundColorSpan(Color.parseColor(customization.getTextColor())), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return styled;
    }

    public final void setStatusBarColor(AppCompatActivity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
