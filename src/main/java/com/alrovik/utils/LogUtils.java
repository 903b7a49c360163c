/*
 * Thin wrappers over android.util.Log that log only while logEnabled is true, using the fixed tag
 * "####" when no tag is passed.
 */
package com.alrovik.utils;

import android.util.Log;

import com.alrovik.common.CommonFunctions;

public class LogUtils {

	private static String TAG = "####";
	/**
	 * Checked by every method in this class; nothing here changes it.
	 */
	private static boolean logEnabled = true;

    public static void e(String msg) {
        if (logEnabled)
            Log.e(TAG, msg);
    }
    public static void d(String tag, String msg){
        if (logEnabled)
            Log.d(tag,msg);
    }

    public static void d(String msg) {
        if (logEnabled)
            Log.d(TAG, msg);
    }

    public static void w(String tag, String msg){
        if (logEnabled)
            Log.w(tag,msg);
    }

    public static void w(String msg) {
        if (logEnabled)
            Log.w(TAG, msg);
    }

    /**
     * A call with one string resolves to e(String) instead; this overload joins the parts through
     * CommonFunctions.StringAppender before logging.
     */
    public static void e(String... msg) {
        if (logEnabled)
            Log.e(TAG, CommonFunctions.StringAppender(msg));
    }
}
