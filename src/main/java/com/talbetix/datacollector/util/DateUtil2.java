/*
 * Converts between epoch milliseconds and "yyyy-MM-dd HH:mm:ss" text in the device's default time
 * zone, using a new formatter for each call.
 */
package com.talbetix.datacollector.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtil2 {

    public static String formatTime(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(time);
    }

    /**
     * Returns 0 when the text does not match the pattern.
     */
    public static long parseTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long timemillis = 0;
        try {
            timemillis = format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timemillis;
    }
}
