/*
 * Shows short or long toasts in a font loaded from assets, or passes a message on as a local
 * broadcast. Each toast method wraps the whole message in a TypefaceSpan, which sets the typeface
 * when the text is both measured and drawn. The Activity overloads queue the show step through
 * runOnUiThread, while the Context overload shows at once on the calling thread. makeSnackToast
 * shows nothing itself and only broadcasts the message under Constants.TOAST_UPDATE.
 */
package com.alrovik.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ToastUtils {

    @SuppressLint("ShowToast")
    public static void makeToast(Activity context, String stringToast) {
        if (context == null)
            return;

        // The font is read from assets on each call, and createFromAsset throws if the file is
        // missing.
        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_normal.otf");
        SpannableString mNewTitle = new SpannableString(stringToast);
        mNewTitle.setSpan(new TypefaceSpan(face), 0, mNewTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The span is built on the calling thread; only creating and showing the Toast is queued
        // on the UI thread.
        if (context != null)
            context.runOnUiThread(() -> {
                Toast mToast = Toast.makeText(context, mNewTitle, Toast.LENGTH_SHORT);
                mToast.show();
            });
    }

    /**
     * Same as the Activity makeToast except that it uses Toast.LENGTH_LONG.
     */
    public static void makeLongToast(Activity context, String stringToast) {
        if (context == null)
            return;

        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_normal.otf");
        SpannableString mNewTitle = new SpannableString(stringToast);
        mNewTitle.setSpan(new TypefaceSpan(face), 0, mNewTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (context != null)
            context.runOnUiThread(() -> {
                Toast mToast = Toast.makeText(context, mNewTitle, Toast.LENGTH_LONG);
                mToast.show();
            });
    }
    @SuppressLint("ShowToast")
    public static void makeToast(Context context, String stringToast) {
        if (context == null)
            return;

        Typeface face = Typeface.createFromAsset(context.getAssets(), "fonts/avenir_normal.otf");
        SpannableString mNewTitle = new SpannableString(stringToast);
        mNewTitle.setSpan(new TypefaceSpan(face), 0, mNewTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        if (context != null) {
            Toast mToast = Toast.makeText(context, mNewTitle, Toast.LENGTH_SHORT);
            mToast.show();
        }
    }
    public static void makeSnackToast(Context context, String stringToast) {
        // The text goes in the "message" extra of an Intent whose action is TOAST_UPDATE.
        Intent intent = new Intent(Constants.TOAST_UPDATE);
        intent.putExtra("message", stringToast);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Sets the typeface in both the measure hook and the draw hook, so measured widths match the
     * drawn glyphs.
     */
    public static class TypefaceSpan extends MetricAffectingSpan {
        private final Typeface mTypeface;

        /**
         * Applies the given {@link Typeface} to the spanned text.
         */
        public TypefaceSpan(Typeface typeface) {
            mTypeface = typeface;
        }


        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTypeface(mTypeface);
            // ORs in subpixel positioning and keeps the paint's other flags.
            p.setFlags(p.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setTypeface(mTypeface);
            tp.setFlags(tp.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }
    }
}
