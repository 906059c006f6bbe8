/*
 * Formats second or millisecond timestamps with the default locale and time zone; the second-based
 * methods multiply by 1000 first.
 */
package com.fenlanor.openui.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化（蓝牙开门记录）
 */
public class UtilsTemp {

    /**
     * 秒级时间戳 -> "yyyy-MM-dd HH:mm:ss"
     */
    public static String convertTimestamp(String seconds) {
        // Non-numeric, empty or null text makes Long.parseLong throw NumberFormatException to the
        // caller.
        return format(Long.parseLong(seconds) * 1000L, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 秒级时间戳 -> "yyyy-MM-dd"
     */
    public static String formatDate(long seconds) {
        return format(seconds * 1000L, "yyyy-MM-dd");
    }

    /**
     * 毫秒 -> "HH:mm"
     */
    public static String formatTime(long millis) {
        return format(millis, "HH:mm");
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
