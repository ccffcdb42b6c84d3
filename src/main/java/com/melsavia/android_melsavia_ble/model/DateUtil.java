/*
 * Captures the local time once, when the Calendar field is created. Every getter on one instance
 * reports that same moment, so a fresh time needs a new instance.
 */
package com.melsavia.android_melsavia_ble.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 创建时的本地日期时间，月份从 1 开始
 */
public class DateUtil {
    private final Calendar calendar = Calendar.getInstance();

    public String getDateString() {
        // Creates a new SimpleDateFormat on each call, so no formatter instance is shared (the
        // class is not thread-safe).
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
    }

    public int getYear() {
        return calendar.get(Calendar.YEAR);
    }

    public int getMonth() {
        // Calendar.MONTH is zero-based, so January's 0 becomes 1.
        return calendar.get(Calendar.MONTH) + 1;
    }

    public int getDay() {
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public int getHour() {
        return calendar.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return calendar.get(Calendar.MINUTE);
    }

    public int getSecond() {
        return calendar.get(Calendar.SECOND);
    }
}
