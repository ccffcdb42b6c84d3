package com.lorletor.user.common.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 月份天数
 */
public class DateUtils2 {

    /**
     * 日期所在月份的天数
     */
    public static int getDaysInMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
