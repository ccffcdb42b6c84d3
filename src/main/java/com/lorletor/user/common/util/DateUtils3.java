package com.lorletor.user.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * date utils
 */
public class DateUtils3 {



    /**
     * 比较两个日期的大小
     *
     * @param startDate
     * @param endDate
     * @return startDate 晚于 endDate 时为 true
     */
    public static boolean isDateAfter(String startDate, String endDate) {

        boolean isDateAfter = false;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date1 = null;
        Date date2 = null;
        try {
            date1 = format.parse(startDate);
            date2 = format.parse(endDate);

        } catch (ParseException e) {
            e.printStackTrace();
            return isDateAfter;
        }

        if (date1.getTime() > date2.getTime()) {
            isDateAfter = true;
        } else if (date1.getTime() < date2.getTime()) {
            isDateAfter = false;
        } else { // equal

            isDateAfter = false;

        }

        return isDateAfter;

    }

    /**
     * 日期相加
     *
     * @param date
     * @param day
     * @return
     */
    public static String addDays(String date, int day) {

        SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");

        Date date1 = null;
        try {
            date1 = myFmt.parse(date);

        } catch (ParseException e) {
            e.printStackTrace();
            // An unparseable date returns "".
            return "";
        }

        long time = date1.getTime(); // 得到指定日期的毫秒数

        // The 24L forces long arithmetic. In int, 25 days (2,160,000,000 ms) would overflow.
        // Example: "2024-01-30" plus 3 gives "2024-02-02"; a negative day count moves the date
        // back.
        long dayMillis = day * 24L * 60 * 60 * 1000; // 要加上的天数转换成毫秒数

        time += dayMillis; // 相加得到新的毫秒数

        Date newDate = new Date(time);

        String newDateStr = myFmt.format(newDate);

        return newDateStr;

    }


    /**
     * 判断时间是否在某个小时区间内
     *
     * @param nowTime
     * @param startTime 开始小时
     * @param endTime   结束小时
     * @return
     */
    public static boolean isInTimeRange(Date nowTime, int startTime, int endTime) {
        boolean isInTimeRange;
        Calendar date = Calendar.getInstance();
        date.setTime(nowTime);

        int hour = date.get(Calendar.HOUR_OF_DAY);
        int minute = date.get(Calendar.MINUTE);
        int time = hour * 60 + minute;


        // Both bounds are inclusive at minute precision, and the end hour counts only at its :00
        // minute. Example: 9 to 17 accepts 540 to 1020 minutes, so 17:00 passes and 17:01 fails.
        // If startTime is greater than endTime, no time matches.
        if (time >= startTime * 60 && time <= endTime * 60) {

            isInTimeRange = true;

        } else {
            isInTimeRange = false;
        }
        return isInTimeRange;

    }


    /**
     * 现在
     *
     * @return String 格式 yyyy-MM-dd HH:mm:ss
     */
    public static String nowDateTime() {

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String currentDate = format.format(new Date(System.currentTimeMillis()));
        return currentDate;

    }


    /**
     * 通过字符串日期获取 星期
     *
     * @param string 格式要求 yyyy-MM-dd
     * @return
     */
    public static String getWeekdayName(String string) {


        String weekday = "周";

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        try {
            // If parsing fails, "" is returned.
            cal.setTime(format.parse(string));
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }

        // 星期日
        if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
            weekday += "天";
        }
        // 星期一
        if (cal.get(Calendar.DAY_OF_WEEK) == 2) {
            weekday += "一";
        }

        // 星期二
        if (cal.get(Calendar.DAY_OF_WEEK) == 3) {
            weekday += "二";
        }

        // 星期三
        if (cal.get(Calendar.DAY_OF_WEEK) == 4) {
            weekday += "三";
        }

        // 星期四
        if (cal.get(Calendar.DAY_OF_WEEK) == 5) {
            weekday += "四";
        }

        // 星期五
        if (cal.get(Calendar.DAY_OF_WEEK) == 6) {
            weekday += "五";
        }

        // 星期六
        if (cal.get(Calendar.DAY_OF_WEEK) == 7) {
            weekday += "六";
        }
        return weekday;
    }

    public static String dateWithWeekday(String string) {

        String datepart = "";
        String weekday = "";


        // Only the first 10 characters are used. A shorter string yields "". Example: "2024-05-06
        // 08:00:00" gives "2024-05-06 周一".
        if (string.length() > 9) {
            datepart = string.substring(0, 10);
        }

        if (!"".equals(datepart)) {
            weekday = getWeekdayName(datepart);
        }

        if (!"".equals(datepart)) {
            return datepart + " " + weekday;
        }
        return datepart;
    }


    /**
     *
     * 格式化时间
     *
     * @param dateString "yyyy-MM-dd HH:mm:ss"
     */
    public static String dateWithTime(String dateString) {

        String datePart = "";
        String hhmmssPart = "";

        if (dateString.length() > 9) {
            datePart = dateString.substring(0, 10);
        }

        if (!"".equals(datePart)) {
            // A space at index 10 is skipped, so "2024-05-06 08:00:00" keeps a single space before
            // the time.
            hhmmssPart = dateString.startsWith(" ", 10) ? dateString.substring(11) : dateString.substring(10);
        }

        if (!"".equals(datePart)) {
            return datePart + " " + hhmmssPart;
        }
        return datePart;
    }

    /**
     *
     * 获取时间日期部分
     * @param str " yyyy-MM-dd HH:mm:ss"
     *
     * @return yyyy-MM-dd
     */
    public static String getDatePart(String str) {

        String datepart = "";


        // Strings shorter than 10 characters give ""; the prefix is not checked as a date.
        if (str.length() > 9) {
            datepart = str.substring(0, 10);
        }

        return datepart;
    }

    /**
     * 转换字符串日期为加文字：年月日 格式
     *
     * @param time yyyy-MM-dd HH:mm:ss
     * @return String 格式
     */
    public static String toChineseDateTime(String time) {

        String dateStr = "";
        try {

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The input must include the time part; "2024-05-06" alone fails to parse and "" is
            // returned. Example: "2024-05-06 08:00:00" gives "2024年05月06日".
            Date date = format1.parse(time);
            format1 = new SimpleDateFormat("yyyy年MM月dd日");
            dateStr = format1.format(date);
            return dateStr;
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return dateStr;

    }

    /**
     * 转换字符串日期为加文字：年月日 格式
     *
     * @param time yyyy-MM-dd
     * @return String 格式
     */
    public static String toChineseDate(String time) {

        String dateStr = "";
        try {

            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            // Example: "2024-05-06" gives "2024年05月06日". Unparseable input gives "".
            Date date = format1.parse(time);
            format1 = new SimpleDateFormat("yyyy年MM月dd日");
            dateStr = format1.format(date);
            return dateStr;
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return dateStr;

    }


    /**
     * @param str 时间 yyyy-MM-dd HH:mm:ss
     * @return 字符串时间 HH:mm 格式
     */
    public static String getHourMinute(String str) {
        String mDateTime = "";
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Example: "2024-05-06 08:30:15" gives "08:30". Unparseable input gives "".
            Date date = sdf.parse(str);
            sdf = new SimpleDateFormat("HH:mm");
            mDateTime = sdf.format(date);
            return mDateTime;
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return mDateTime;
    }


    /**
     * yyyy-MM-dd HH:mm:ss  转换成 yyyy-MM-dd HH:mm
     * @param str
     * @return
     */
    public static String formatToMinute(String str) {
        String result = "";
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(str);
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            result = sdf.format(date);
            return result;
        } catch (ParseException e) {
            e.printStackTrace();

        }
        return result;
    }




    /**
     * 展示出用户能理解的日期 时间
     *
     * @param dateTime
     * @return
     */
    public static String formatSmartTime(long dateTime) {
        String result = "";
        try {
            //当前时间
            Calendar calendar = Calendar.getInstance();
            // Read the current year and day before setTimeInMillis overwrites the same calendar.
            int currentYear = calendar.get(Calendar.YEAR);
            int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
            //待格式化时间
            calendar.setTimeInMillis(dateTime);
            int smartDataYear = calendar.get(Calendar.YEAR);
            int smartDataDay = calendar.get(Calendar.DAY_OF_YEAR);
            // Yesterday is taken from the calendar, so Dec 31 seen on Jan 1 is yesterday too.
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.DATE, -1);
            boolean isYesterday = calendar.get(Calendar.YEAR) == smartDataYear
                    && calendar.get(Calendar.DAY_OF_YEAR) == smartDataDay;

            if (smartDataYear == currentYear || isYesterday) {
                // A future date in the same year gives a negative value and falls to the
                // MM月dd日 form.
                int timeLenght = currentDay - smartDataDay;
                if (timeLenght == 0) {
                    result = new SimpleDateFormat("HH:mm").format(dateTime);
                } else if (isYesterday) {
                    result = new SimpleDateFormat("昨天 HH:mm").format(dateTime);
                } else {
                    result = new SimpleDateFormat("MM月dd日 HH:mm").format(dateTime);

                }
            } else {
                result = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(dateTime);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 展示出用户能理解的日期 时间
     *
     * @param dateTime
     * @return
     */
    public static String formatSmartTimeString(String dateTime) {
        String result = "";
        try {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date smartDate = sdf.parse(dateTime);

            Date currentData = new Date();
            // The day before today; on the 1st it is the last day of the month (or year) before.
            Date yesterday = new Date(currentData.getYear(), currentData.getMonth(), currentData.getDate() - 1);

            boolean isYesterday = yesterday.getYear() == smartDate.getYear() && yesterday.getMonth() == smartDate.getMonth() && yesterday.getDate() == smartDate.getDate();

            // getYear() counts from 1900; only equality is tested, so the offset does not matter.
            if (currentData.getYear() == smartDate.getYear() || isYesterday) {
                if (currentData.getMonth() == smartDate.getMonth() && currentData.getDate() == smartDate.getDate()) {
                    result = new SimpleDateFormat("HH:mm").format(smartDate);
                } else if (isYesterday) {
                    result = new SimpleDateFormat("昨天 HH:mm").format(smartDate);
                } else {
                    result = new SimpleDateFormat("MM月dd日 HH:mm").format(smartDate);
                }
            } else {
               result = new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(smartDate);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * yyyy-MM-dd HH:mm 格式 24小时制
     * @return
     */
    public static String nowMinute(){

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date curData = new Date();
        String ret = simpleDateFormat.format(curData);
        return ret;
    }


    public static  String formatNow(String str){

        // An invalid pattern makes the SimpleDateFormat constructor throw
        // IllegalArgumentException, which is not caught here.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(str);
        Date curData = new Date();
        String ret = simpleDateFormat.format(curData);
        return ret;
    }


    /**
     * 获得月和天
     *
     * @param str
     * @return 04-19
     */
    public static String getMonthDay(String str) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        String dateStr = "";
        try {
            date = sdf.parse(str);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // MONTH is zero-based, hence the +1. Example: "2024-04-19 10:00:00" gives "04-19".
            String mm = (calendar.get(Calendar.MONTH) + 1) + "";
            String dd = calendar.get(Calendar.DAY_OF_MONTH) + "";
            if (calendar.get(Calendar.MONTH) + 1 < 10)
                mm = "0" + (calendar.get(Calendar.MONTH) + 1);
            if (calendar.get(Calendar.DAY_OF_MONTH) < 10)
                dd = "0" + calendar.get(Calendar.DAY_OF_MONTH);
            dateStr = mm + "-" + dd;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateStr;
    }


    /**
     * 支持的格式
     * <html>
     * <table border="1">
     * <tr>
     * <th>Symbol</th>
     * <th>Meaning</th>
     * <th>Presentation</th>
     * <th>Example</th>
     * </tr>
     * <tr>
     * <td><tt>G</tt></td>
     * <td>era designator</td>
     * <td>(Text)</td>
     * <td><tt>AD</tt></td>
     * </tr>
     * <tr>
     * <td><tt>y</tt></td>
     * <td>year</td>
     * <td>(Number)</td>
     * <td><tt>1996</tt></td>
     * </tr>
     * <tr>
     * <td><tt>M</tt></td>
     * <td>month in year</td>
     * <td>(Text &amp; Number)</td>
     * <td><tt>July &amp; 07</tt></td>
     * </tr>
     * <tr>
     * <td><tt>d</tt></td>
     * <td>day in month</td>
     * <td>(Number)</td>
     * <td><tt>10</tt></td>
     * </tr>
     * <tr>
     * <td><tt>h</tt></td>
     * <td>hour in am/pm (1~12)</td>
     * <td>(Number)</td>
     * <td><tt>12</tt></td>
     * </tr>
     * <tr>
     * <td><tt>H</tt></td>
     * <td>hour in day (0~23)</td>
     * <td>(Number)</td>
     * <td><tt>0</tt></td>
     * </tr>
     * <tr>
     * <td><tt>m</tt></td>
     * <td>minute in hour</td>
     * <td>(Number)</td>
     * <td><tt>30</tt></td>
     * </tr>
     * <tr>
     * <td><tt>s</tt></td>
     * <td>second in minute</td>
     * <td>(Number)</td>
     * <td><tt>55</tt></td>
     * </tr>
     * <tr>
     * <td><tt>S</tt></td>
     * <td>millisecond</td>
     * <td>(Number)</td>
     * <td><tt>978</tt></td>
     * </tr>
     * <tr>
     * <td><tt>E</tt></td>
     * <td>day in week</td>
     * <td>(Text)</td>
     * <td><tt>Tuesday</tt></td>
     * </tr>
     * <tr>
     * <td><tt>D</tt></td>
     * <td>day in year</td>
     * <td>(Number)</td>
     * <td><tt>189</tt></td>
     * </tr>
     * <tr>
     * <td><tt>F</tt></td>
     * <td>day of week in month</td>
     * <td>(Number)</td>
     * <td><tt>2 (2nd Wed in July)</tt></td>
     * </tr>
     * <tr>
     * <td><tt>w</tt></td>
     * <td>week in year</td>
     * <td>(Number)</td>
     * <td><tt>27</tt></td>
     * </tr>
     * <tr>
     * <td><tt>W</tt></td>
     * <td>week in month</td>
     * <td>(Number)</td>
     * <td><tt>2</tt></td>
     * </tr>
     * <tr>
     * <td><tt>a</tt></td>
     * <td>am/pm marker</td>
     * <td>(Text)</td>
     * <td><tt>PM</tt></td>
     * </tr>
     * <tr>
     * <td><tt>k</tt></td>
     * <td>hour in day (1~24)</td>
     * <td>(Number)</td>
     * <td><tt>24</tt></td>
     * </tr>
     * <tr>
     * <td><tt>K</tt></td>
     * <td>hour in am/pm (0~11)</td>
     * <td>(Number)</td>
     * <td><tt>0</tt></td>
     * </tr>
     * <tr>
     * <td><tt>z</tt></td>
     * <td>time zone</td>
     * <td>(Text)</td>
     * <td><tt>Pacific Standard Time</tt></td>
     * </tr>
     * <tr>
     * <td>
     * <tt>;</tt><br>
     * <tt>.</tt><br>
     * <tt>@</tt><br>
     * </td>
     * <td>reserved.</td>
     * <td colspan="2"></td>
     * </tr>
     * <tr>
     * <td><tt>'</tt></td>
     * <td>escape for text</td>
     * <td>(Delimiter)</td>
     * <td><tt>'Date='</tt></td>
     * </tr>
     * <tr>
     * <td><tt>''</tt></td>
     * <td>single quote</td>
     * <td>(Literal)</td>
     * <td><tt>'o''clock'</tt></td>
     * </tr>
     * </table>
     * </html>
     * <p/>
     * pattern 样例
     * <p/>
     * "yyyy.MM.dd G 'at' HH:mm:ss z"    ----> 2001.07.04 AD at 12:08:56 PDT
     * "EEE, MMM d, ''yy"    ----> Wed, Jul 4, '01
     * "h:mm a"    ----> 12:08 PM
     * "hh 'o''clock' a, zzzz"    ----> 12 o'clock PM, Pacific Daylight Time
     * "K:mm a, z"    ----> 0:08 PM, PDT
     * "yyyyy.MMMMM.dd GGG hh:mm aaa"    ----> 02001.July.04 AD 12:08 PM
     * "EEE, d MMM yyyy HH:mm:ss Z"    ----> Wed, 4 Jul 2001 12:08:56 -0700
     * "yyyy-MM-dd'T'HH:mm:ss.SSSZ"    ----> 2001-07-04T12:08:56.235-0700
     *
     * @param time    yyyy-MM-dd HH:mm:ss
     * @param pattern 目标格式
     */
    public static String formatWithPattern(String time, String pattern) {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        // The time must be yyyy-MM-dd HH:mm:ss, or "" is returned. An invalid pattern throws
        // IllegalArgumentException to the caller.
        SimpleDateFormat mFmt = new SimpleDateFormat(pattern);

        String newTime = mFmt.format(date);

        return newTime;
    }


    public static String formatDateTime(long dateTime) {

        // DateFormat.format(Object) accepts the boxed long as epoch milliseconds.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dateTime);
    }

    public static String formatDate(long date) {

        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }


    /**
     * 日期所在月份的天数
     */
    public static int getDaysInMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
