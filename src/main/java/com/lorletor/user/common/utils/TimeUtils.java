/*
 * Stateless helpers that format the current time or convert date strings and millisecond
 * timestamps into display strings. Most string inputs are expected as "yyyy-MM-dd HH:mm:ss" or
 * "yyyy-MM-dd". Each method builds its own `SimpleDateFormat`, and a failed parse makes it return
 * "" instead of throwing. The `getSessionTime` pair picks a today, yesterday, this-year or
 * other-year format, using the private `isYesterday` check.
 */
package com.lorletor.user.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

    /**
     * 获取当前时间   yyyy-MM-dd HH:mm:ss格式
     *
     * @return String
     */
    public static String now() {
        // Only this method passes the default locale explicitly; the others use the
        // `SimpleDateFormat` constructor's default.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        Date curDate = new Date(System.currentTimeMillis());//获取当前时间

        String str = formatter.format(curDate);

        return str;
    }


    /**
     * * 根据日期字符串获取是星期几   yyyy-MM-dd
     *
     * @param pTime
     */
    public static String getWeek(String pTime) {
        // `DAY_OF_WEEK` runs from 1 for Sunday to 7 for Saturday. Exactly one branch matches and
        // appends its character to "周"; 1 appends "天".
        String Week = "周";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            c.setTime(format.parse(pTime));
        } catch (ParseException e) {
            e.printStackTrace();
            // An unparsable input returns "" instead of a partial "周".
            return "";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 1) {
            Week += "天";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 2) {
            Week += "一";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 3) {
            Week += "二";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 4) {
            Week += "三";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 5) {
            Week += "四";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 6) {
            Week += "五";
        }
        if (c.get(Calendar.DAY_OF_WEEK) == 7) {
            Week += "六";
        }
        return Week;
    }

    public static String getType1Time(String orderTime) {

        String time = "";
        // A length above 9 guarantees the 10-character "yyyy-MM-dd" prefix. Shorter input returns
        // "" and skips the weekday. A null input throws `NullPointerException` at `length()`.
        if (orderTime.length() > 9) {
            time = orderTime.substring(0, 10);
        }
        if (!"".equals(time)) {
            time += " " + getWeek(time);
        }
        return time;
    }

    public static String getType2Time(String preTime) {

        String time = "";
        if (preTime.length() > 9) {
            time = preTime.substring(0, 10);
        }
        if (!"".equals(time)) {
            // `substring(10)` starts at the separator. For "yyyy-MM-dd HH:mm:ss" it yields "
            // HH:mm:ss", which follows the added space.
            time += " " + preTime.substring(10);
        }
        return time;
    }

    public static String getTime(String orderTime) {

        String time = "";
        // Same 10-character date prefix rule as `getType1Time`, without any suffix.
        if (orderTime.length() > 9) {
            time = orderTime.substring(0, 10);
        }

        return time;
    }

    public static String getTime2(String preTime) {

        String s = "";
        try {
            // Reformats a full timestamp as year, month and day with Chinese unit characters.
            // Parse failure returns "".
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(preTime);
            SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日");
            s = f.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getTime3(String preTime) {

        String s = "";
        try {
            // Same conversion as `getTime2`, but for date-only input.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = format.parse(preTime);
            SimpleDateFormat f = new SimpleDateFormat("yyyy年MM月dd日");
            s = f.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getSimpleTime(String time) {

        String s = "";
        try {
            // Keeps only hour and minute from a full timestamp.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(time);
            SimpleDateFormat f = new SimpleDateFormat("HH:mm");
            s = f.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

    public static String getHourTime(String time) {

        String s = "";
        try {
            // Drops the seconds from a full timestamp.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(time);
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            s = f.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }


    /**
     * 输入时间戳返回时间字符串（当天、昨天、更早、不同年）
     *
     * @param time time
     * @return String
     */
    public static String getSessionTime(long time) {
        String s = "";
        try {
            //判断是否同一年
            Calendar calendar = Calendar.getInstance();
            // The current year and day are read before `setTimeInMillis` reuses the same calendar
            // for the target. Swapping this order would compare the target with itself.
            int nowYear = calendar.get(Calendar.YEAR);
            int nowDay = calendar.get(Calendar.DAY_OF_YEAR);
            calendar.setTimeInMillis(time);
            int year = calendar.get(Calendar.YEAR);
            int day = calendar.get(Calendar.DAY_OF_YEAR);
            //同一年
            if (year == nowYear || isYesterday(new Date(time))) {
                //同一天
                if (day == nowDay) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    // `DateFormat.format(Object)` accepts the boxed long as milliseconds, so no
                    // `Date` is needed.
                    s = dateFormat.format(time);
                }
                //昨天
                else if (isYesterday(new Date(time))) {
                    // Also reached when the target is yesterday but in the previous year, because
                    // the outer condition admits yesterday regardless of year.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("昨天 HH:mm");
                    s = dateFormat.format(time);
                }
                //更早的时间
                else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                    s = dateFormat.format(time);
                }

            }
            //不同年
            else {
                // Every other year gets the full year-month-day-time form.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                s = dateFormat.format(time);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 输入时间字符串，返回时间字符串（当天、昨天、更早、不同年）
     *
     * @param dateStr yyyy-MM-dd HH:mm:ss
     * @return String
     */
    public static String getSessionTime(String dateStr) {
        // Parses the string, then applies the same four-way choice as the long overload, using
        // `Date`'s year, month and day-of-month getters.
        String s = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = format.parse(dateStr);

            //判断是否同一年
            Date nowDate = new Date();
            //同一年
            if (nowDate.getYear() == date.getYear() || isYesterday(date)) {
                //同一天
                if (nowDate.getMonth() == date.getMonth() && nowDate.getDate() == date.getDate()) {
                    //1.当天
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
                    // Same day means matching month and day of month, checked inside the same-year
                    // branch.
                    s = dateFormat.format(date);
                }
                //昨天
                else if (isYesterday(date)) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("昨天 HH:mm");
                    s = dateFormat.format(date);
                }
                //更早的时间
                else {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                    s = dateFormat.format(date);
                }

            }
            //不同年
            else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
                s = dateFormat.format(date);
            }

        } catch (ParseException e) {
            // A parse failure leaves the result as "".
            e.printStackTrace();
        }
        return s;
    }

    /**
     * `add(DATE, -1)` rolls over month and year boundaries. Comparing year and `DAY_OF_YEAR`
     * therefore matches any time on the previous calendar day.
     */
    private static boolean isYesterday(Date date) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        Calendar target = Calendar.getInstance();
        target.setTime(date);
        return yesterday.get(Calendar.YEAR) == target.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == target.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 获取当前时间
     *
     * @return yyyy-MM-dd HH:mm
     */
    public static String getCurrentTime() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        return f.format(date);
    }

    /**
     * 获取当前时间
     *
     * @param style style
     * @return style
     */
    public static String getCurrentTime(String style) {
        // `style` goes straight to `SimpleDateFormat`; an invalid pattern throws
        // `IllegalArgumentException` to the caller.
        SimpleDateFormat f = new SimpleDateFormat(style);
        Date date = new Date();
        return f.format(date);
    }

    /**
     * 获取月-日   MM-dd
     *
     * @param dateStr dateStr
     * @return String
     */
    public static String getMonthDay(String dateStr) {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String end = "";
        try {
            Date date = format.parse(dateStr);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            // `MONTH` is zero-based, hence the +1. Values below 10 get a leading zero, so month 3
            // and day 7 give "03-07".
            String month = (calendar.get(Calendar.MONTH) + 1) + "";
            String day = calendar.get(Calendar.DAY_OF_MONTH) + "";

            if ((calendar.get(Calendar.MONTH) + 1) < 10) {
                month = "0" + (calendar.get(Calendar.MONTH) + 1);
            }

            if (calendar.get(Calendar.DAY_OF_MONTH) < 10) {
                day = "0" + calendar.get(Calendar.DAY_OF_MONTH);
            }
            end = month + "-" + day;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return end;
    }

    /**
     * 转换日期格式
     *
     * @param dateStr dateStr;
     * @param style   style
     * @return String
     */
    public static String changeDateStyle(String dateStr, String style) {

        // An unparsable input returns "". An invalid `style` is not caught and throws from the
        // `SimpleDateFormat` constructor.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String returnStr = "";
        Date date;
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
            return returnStr;
        }
        SimpleDateFormat end = new SimpleDateFormat(style);
        returnStr = end.format(date);

        return returnStr;
    }

    /**
     * 根据时间戳返回时间   yyyy-MM-dd HH:mm:ss
     *
     * @param timeMillis timeMillis
     * @return String
     */
    public static String formatTimeFromLong(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formats the millisecond value directly through the `Number` overload of `format`.
        return sdf.format(timeMillis);
    }

    /**
     * 根据时间戳返回日期   yyyy-MM-dd
     *
     * @param timeMillis timeMillis
     * @return String
     */
    public static String getTime2Day(long timeMillis) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(timeMillis);
    }
}
