/*
 * Writes debug and error lines to the Android log, under the fixed tag when none is given; a null
 * message is logged as "null".
 */
package com.fenlanor.core.utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "ZGHL";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
