package com.brimetix.littlesnail.others;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Date text to epoch seconds.
 */
public class DateParser {

    /**
     * The start of the given date (in the device's time zone) as epoch seconds, e.g.
     * "2024-01-02" with "yyyy-MM-dd" in UTC+8 gives "1704124800"; "0" if the text does not parse.
     */
    public static String dateToStamp(String date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        try {
            return String.valueOf(format.parse(date).getTime() / 1000);
        } catch (ParseException e) {
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Same as {@link #dateToStamp(String, String)}.
     */
    public static String toTimestamp(String date, String pattern) {
        return dateToStamp(date, pattern);
    }
}
