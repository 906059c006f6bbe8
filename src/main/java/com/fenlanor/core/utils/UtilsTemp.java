package com.fenlanor.core.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilsTemp {

    /**
     * Epoch seconds as "yyyy-MM-dd HH:mm"; empty or non-numeric text gives "".
     */
    public static String stampToDate(String seconds) {
        return format(seconds, "yyyy-MM-dd HH:mm");
    }

    /**
     * Epoch seconds as "yyyy-MM-dd"; empty or non-numeric text gives "".
     */
    public static String stampToDate_notime(String seconds) {
        return format(seconds, "yyyy-MM-dd");
    }

    private static String format(String seconds, String pattern) {
        if (TextUtils.isEmpty(seconds)) {
            return "";
        }
        try {
            long millis = Long.parseLong(seconds.trim()) * 1000L;
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
