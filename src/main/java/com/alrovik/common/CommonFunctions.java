/*
 * Static helpers shared across screens: a connectivity check, string joining, date parsing and
 * formatting, keyboard hiding, a progress dialog, cart sync with the server, a profile
 * completeness score and reverse geocoding. Every date helper formats with the English locale. The
 * two-argument formatDate, formatTimestampZulu and the fallback in formatTimestamp all go through
 * parseServerDate, and differ only in the zone assumed when the input names none. Unparseable
 * dates yield the input, an empty string or the current time instead of an exception, and the cart
 * calls only log their outcome.
 */
package com.alrovik.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.alrovik.MyApp;
import com.alrovik.models.UserDetails;
import com.alrovik.network.ApiUtils;
import com.alrovik.utils.Constants;
import com.alrovik.utils.LogUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CommonFunctions {

    /** Prices and distances are shown with two decimals. */
    public static final DecimalFormat df = new DecimalFormat("0.00");

    /**
     * Server timestamps: "2021-05-03T10:20:30.000Z", "2021-05-03T10:20:30+01:00", "2021-05-03 10:20:30",
     * the colon-less form of MyApp.TIMEFORMAT ("2021-05-03T102030+0100") or a plain date "2021-05-03".
     */
    private static final Pattern SERVER_DATE = Pattern.compile(
            "^(\\d{4})-(\\d{1,2})-(\\d{1,2})"
                    + "(?:[T ](\\d{1,2}):?(\\d{2})(?::?(\\d{2}))?(?:\\.(\\d+))?)?"
                    + "\\s*(Z|[+-]\\d{2}:?\\d{2})?$");

    // ---- connectivity ----

    /** The online flag MyApp refreshes in the background. */
    public static boolean isConnected(Context context) {
        MyApp myApp = MyApp.getInstance();
        // False when MyApp.getInstance returns null.
        return myApp != null && myApp.isConnected(context);
    }

    // ---- strings ----

    /** Concatenates the parts in order; null parts are skipped. */
    public static String StringAppender(String... parts) {
        // A null array, or one holding only nulls, gives an empty string.
        StringBuilder builder = new StringBuilder();
        if (parts != null) {
            for (String part : parts) {
                if (part != null)
                    builder.append(part);
            }
        }
        return builder.toString();
    }

    // ---- dates ----

    /** Re-formats {@code date} from {@code inputFormat} to {@code outputFormat}; the input itself when it does not parse. */
    public static String formatDate(String date, String inputFormat, String outputFormat) {
        if (Validators.isNullOrEmpty(date))
            return "";
        try {
            // The English locale keeps month and day names independent of the device language. The
            // input is trimmed first, and parse accepts a leading match, ignoring any trailing
            // text.
            Date parsed = new SimpleDateFormat(inputFormat, Locale.ENGLISH).parse(date.trim());
            return new SimpleDateFormat(outputFormat, Locale.ENGLISH).format(parsed);
        } catch (ParseException | IllegalArgumentException e) {
            e.printStackTrace();
            // An unparseable input or a bad pattern gives back the original text.
            return date;
        }
    }

    /** Formats a server timestamp (local time when it carries no zone) in {@code outputFormat}. */
    public static String formatDate(String date, String outputFormat) {
        // Inputs without an offset are read in the device's zone.
        Date parsed = parseServerDate(date, TimeZone.getDefault());
        if (parsed == null)
            return date == null ? "" : date;
        return new SimpleDateFormat(outputFormat, Locale.ENGLISH).format(parsed);
    }

    /** Formats a colon-less server timestamp (MyApp.TIMEFORMAT) in {@code outputFormat}. */
    public static String formatTimestamp(String timestamp, String outputFormat) {
        if (Validators.isNullOrEmpty(timestamp))
            return "";
        Date parsed;
        try {
            // The strict TIMEFORMAT parse is tried first; when it fails, the general parser is
            // used with local time as the default.
            parsed = new SimpleDateFormat(MyApp.TIMEFORMAT, Locale.ENGLISH).parse(timestamp.trim());
        } catch (ParseException e) {
            parsed = parseServerDate(timestamp, TimeZone.getDefault());
        }
        if (parsed == null)
            return timestamp;
        return new SimpleDateFormat(outputFormat, Locale.ENGLISH).format(parsed);
    }

    /** Formats a UTC ('Z') server timestamp in local time with {@code outputFormat}. */
    public static String formatTimestampZulu(String timestamp, String outputFormat) {
        // Inputs without an offset are read as UTC, while the output uses the formatter's default
        // zone, the device's. The shown time is therefore shifted by the local offset.
        Date parsed = parseServerDate(timestamp, TimeZone.getTimeZone("UTC"));
        if (parsed == null)
            return timestamp == null ? "" : timestamp;
        return new SimpleDateFormat(outputFormat, Locale.ENGLISH).format(parsed);
    }

    public static String formatMili(long millis, String outputFormat) {
        // The output is in the device's time zone.
        return new SimpleDateFormat(outputFormat, Locale.ENGLISH).format(new Date(millis));
    }

    /** As formatMili, upper-cased (AM/PM markers, day and month names). */
    public static String formatMiliWithCaps(long millis, String outputFormat) {
        return formatMili(millis, outputFormat).toUpperCase(Locale.ENGLISH);
    }

    /** Parses {@code date} with {@code format}; the current time when it does not parse. */
    public static Date convertStringDateToDate(String date, String format) {
        // A null or unparseable input yields the current time, which callers cannot tell apart
        // from a valid date of now.
        if (date != null) {
            try {
                return new SimpleDateFormat(format, Locale.ENGLISH).parse(date.trim());
            } catch (ParseException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return new Date();
    }

    /** Today as yyyy-MM-dd, the date format of the time-slot API. */
    public static String getToday() {
        return formatMili(System.currentTimeMillis(), "yyyy-MM-dd");
    }

    /** Today's week day in English, e.g. "monday". */
    public static String getTodayDay() {
        // The full English weekday name, lower-cased.
        return formatMili(System.currentTimeMillis(), "EEEE").toLowerCase(Locale.ENGLISH);
    }

    /** Today as yyyy-MM-dd. */
    public static String getCurrentDate() {
        return getToday();
    }

    public static String getCurrentTimeFormatted(String outputFormat) {
        return formatMili(System.currentTimeMillis(), outputFormat);
    }

    /**
     * Returns null for empty or non-matching input; otherwise it returns the instant the groups
     * describe, in the zone from group 8 or in defaultZone.
     */
    private static Date parseServerDate(String value, TimeZone defaultZone) {
        if (Validators.isNullOrEmpty(value))
            return null;
        Matcher m = SERVER_DATE.matcher(value.trim());
        if (!m.matches())
            return null;
        TimeZone zone = defaultZone;
        String offset = m.group(8);
        if (offset != null) {
            if (offset.equals("Z")) {
                zone = TimeZone.getTimeZone("UTC");
            } else {
                // Colons are dropped and put back after the hours, so "+0530" and "+05:30" both
                // become "GMT+05:30", and "-0800" becomes "GMT-08:00".
                String digits = offset.replace(":", "");
                zone = TimeZone.getTimeZone("GMT" + digits.substring(0, 3) + ":" + digits.substring(3));
            }
        }
        Calendar calendar = Calendar.getInstance(zone, Locale.ENGLISH);
        // clear() zeroes every field, milliseconds included, so nothing from the current time
        // leaks into the result.
        calendar.clear();
        // Calendar months start at 0, hence the minus one; a missing time defaults to midnight.
        calendar.set(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)) - 1, Integer.parseInt(m.group(3)),
                m.group(4) != null ? Integer.parseInt(m.group(4)) : 0,
                m.group(5) != null ? Integer.parseInt(m.group(5)) : 0,
                m.group(6) != null ? Integer.parseInt(m.group(6)) : 0);
        String fraction = m.group(7);
        if (fraction != null) {
            // The fraction is padded or cut to three digits: "5" gives 500 ms, and "123456" gives
            // 123 ms.
            String millis = (fraction + "00").substring(0, 3);
            calendar.set(Calendar.MILLISECOND, Integer.parseInt(millis));
        }
        return calendar.getTime();
    }

    // ---- UI ----

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null)
            return;
        // Falls back to the focused view and then to the window's decor view, so a window token
        // can be found even when no view is passed.
        View target = view != null ? view : activity.getCurrentFocus();
        if (target == null)
            target = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(target.getWindowToken(), 0);
    }

    /** A spinner with {@code message} beside it; the caller shows and dismisses it. */
    public static AlertDialog customProgressDialog(Context context, String message) {
        // 20dp of padding around the content, also used as the gap between spinner and text.
        int padding = dp(context, 20);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView tvMessage = new TextView(context);
        tvMessage.setText(message);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // An empty message hides the text, so only the spinner shows.
        tvMessage.setVisibility(Validators.isNullOrEmpty(message) ? View.GONE : View.VISIBLE);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.setMarginStart(padding);
        layout.addView(tvMessage, textParams);

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setCancelable(true)
                .create();
        // Back can cancel the dialog, but touches outside it cannot.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private static int dp(Context context, int value) {
        // Converts dp to whole pixels; for example, 20dp at density 2.0 gives 40px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()));
    }

    /** Result data for an activity that reports {@code message} back (read as the "message" extra). */
    public static Intent setMessageResult(String message) {
        Intent intent = new Intent();
        intent.putExtra("message", message);
        return intent;
    }

    // ---- cart ----

    /** Asks MainActivity / TransportActivity to refresh the cart badge. */
    public static void notifyCartCount(Context context) {
        // Falls back to the application instance when no context is passed, and sends nothing when
        // neither exists.
        Context target = context != null ? context : MyApp.getInstance();
        if (target == null)
            return;
        Intent intent = new Intent(Constants.CART_UPDATE);
        intent.putExtra("update_cart_count", true);
        // Sent through LocalBroadcastManager, so only receivers registered in this process for
        // Constants.CART_UPDATE get it.
        LocalBroadcastManager.getInstance(target).sendBroadcast(intent);
    }

    /** Uploads the customer's cart (JSON list of cart items). */
    public static void updateCartOnline(String customerId, String cartJson) {
        // Fire and forget: the result is only logged by cartSyncListener.
        ApiUtils.updateCartOnline(customerId, cartJson).getAsJSONObject(cartSyncListener("update"));
    }

    /** Uploads the cart (JSON list of cart items) for the session's customer. */
    public static void updateCartOnline(String cartJson) {
        ApiUtils.updateCartOnline(cartJson).getAsJSONObject(cartSyncListener("update"));
    }

    /** Empties the online cart; {@code reason} only goes to the log. */
    public static void deleteCartOnline(String reason) {
        // The reason only changes the log label; for example, a reason of "x" gives "delete (x)".
        ApiUtils.deleteCartOnline().getAsJSONObject(cartSyncListener(
                Validators.isNullOrEmpty(reason) ? "delete" : "delete (" + reason + ")"));
    }

    private static JSONObjectRequestListener cartSyncListener(String action) {
        // action labels each log line, and failures log the server's error body.
        return new JSONObjectRequestListener() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("Cart online " + action + ": " + response);
            }

            @Override
            public void onError(ANError anError) {
                LogUtils.e("Cart online " + action + " failed: " + anError.getErrorBody());
            }
        };
    }

    // ---- profile ----

    /** Share of the profile fields filled in: name, surname, email, phone and picture, 20% each. */
    public static int getProfilePercentage(UserDetails userDetails) {
        if (userDetails == null)
            return 0;
        // Five fields of equal weight, with the email read from username.
        String[] fields = {
                userDetails.first_name,
                userDetails.last_name,
                userDetails.username,
                userDetails.phone_number,
                userDetails.image_url
        };
        int filled = 0;
        for (String field : fields) {
            if (!Validators.isNullOrEmpty(field))
                filled++;
        }
        // An integer percentage: for example, 3 filled fields give 3 * 100 / 5 = 60, so the result
        // is always 0 to 100 in steps of 20.
        return filled * 100 / fields.length;
    }

    // ---- location ----

    /** Reverse-geocodes a position; null when nothing is found or no geocoder is available. */
    public static Address getAddressByLocation(Context context, double latitude, double longitude) {
        Context target = context != null ? context : MyApp.getInstance();
        // With no context or no geocoder backend, null is returned without a lookup.
        if (target == null || !Geocoder.isPresent())
            return null;
        try {
            // Requests a single result and returns it; getFromLocation is synchronous and may do
            // network I/O.
            List<Address> addresses = new Geocoder(target, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty())
                return addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            // Service failures and out-of-range coordinates are logged, and the method returns
            // null.
            e.printStackTrace();
        }
        return null;
    }
}
