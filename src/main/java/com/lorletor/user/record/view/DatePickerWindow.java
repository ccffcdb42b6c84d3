/*
 * Shows a bottom popup with three five-slot NumberPicker wheels for year, month and day, and keeps
 * the inherited selectedTime at local midnight of the chosen date in milliseconds. Each wheel only
 * has indices 0..4: the fill methods rewrite the five labels around a centre value and put the
 * cursor back on index 2, so every scroll re-centres the window and the wheel seems endless. The
 * constructors set year, month and day before initView, which runs createView through the base
 * class and then setupPickers. onValueChange updates the fields, refills the moved wheel and
 * sometimes the day wheel, then parses the date into selectedTime.
 */
package com.lorletor.user.record.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorletor.user.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

public class DatePickerWindow extends PickerPopupWindow implements NumberPicker.OnValueChangeListener {

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    // 总共显示如下5个位置
    private final int visibleCount = 5;
    /**
     * Values behind the five wheel slots: slot i holds centre + (i - 2), wrapped into range, and
     * onValueChange maps a slot index back to a value through these arrays.
     */
    private int[] yearValues = new int[visibleCount];
    private int[] monthValues = new int[visibleCount];
    private int[] dayValues = new int[visibleCount];

    /**
     * Current date with a 1-based month (1..12); fillDays reads year and month from here, so they
     * must be updated before it runs.
     */
    private int year;
    private int month;
    private int day;

    public DatePickerWindow(Context context) {
        super(context);
        //设置为当前时间
        Calendar calendar = Calendar.getInstance();
        this.year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, so 1 is added to match the 1..12 months used by fillMonths
        // and getMonthDays.
        this.month = calendar.get(Calendar.MONTH) + 1;
        this.day = calendar.get(Calendar.DAY_OF_MONTH);

        initView(context);
    }

    /**
     * month is taken as 1..12 and day as a day of that month; nothing here checks the range.
     */
    public DatePickerWindow(Context context, int year, int month, int day) {
        super(context);
        this.year = year;
        this.month = month;
        this.day = day;

        initView(context);
    }

    @Override
    public void initView(Context context) {
        // The base initView calls createView first, so the three pickers exist before setupPickers
        // configures them.
        super.initView(context);
        setupPickers();
    }

    @Override
    public void createView(Context context) {
        //初始化View
        contentView = View.inflate(context, R.layout.view_pick_date, null);
        cancelView = (TextView) contentView.findViewById(R.id.PickTimeView_tvCancel);
        titleView = (TextView) contentView.findViewById(R.id.PickTimeView_tvTitle);
        saveView = (TextView) contentView.findViewById(R.id.PickTimeView_tvSave);
        yearPicker = (NumberPicker) contentView.findViewById(R.id.PickDateView_npYear);
        monthPicker = (NumberPicker) contentView.findViewById(R.id.PickDateView_npMonth);
        dayPicker = (NumberPicker) contentView.findViewById(R.id.PickDateView_npDay);


        //设置监听器
        yearPicker.setOnValueChangedListener(this);
        monthPicker.setOnValueChangedListener(this);
        dayPicker.setOnValueChangedListener(this);
    }

    /**
     * 设置三个wheelPicker
     */
    private void setupPickers() {

        //-------------------------year-----------------------------//

        yearPicker.setMinValue(0);
        yearPicker.setMaxValue(visibleCount - 1);
        fillYears(year);

        //------------------------month----------------------------//

        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(visibleCount - 1);
        fillMonths(month);

        //-------------------------day-----------------------------//

        dayPicker.setMinValue(0);
        dayPicker.setMaxValue(visibleCount - 1);
        fillDays(day);

        // Builds text such as "2024-3-5"; fields separated by '-' parse without regard to the
        // pattern's digit count, so single-digit parts are accepted.
        String time = year + "-" + month + "-" + day;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            selectedTime = format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 填充年份
     *
     * @param year
     */
    private void fillYears(int year) {
        String[] fillValues = new String[visibleCount];
        for (int i = 0; i < visibleCount; i++) {
            // Centre at slot 2: year 2024 gives 2022, 2023, 2024, 2025, 2026.
            yearValues[i] = year - (visibleCount / 2 - i);
            fillValues[i] = yearValues[i] + "";
        }

        Log.e(tag, "year:" + Arrays.toString(yearValues));
        yearPicker.setDisplayedValues(fillValues);
        //光标设置在中间
        yearPicker.setValue(visibleCount / 2);
        //刷新
        yearPicker.postInvalidate();
    }

    /**
     * 填充月份
     *
     * @param month
     */
    private void fillMonths(int month) {
        String[] fillValues = new String[visibleCount];
        for (int i = 0; i < visibleCount; i++) {
            // One wrap into 1..12 is enough because the offset is at most 2; month 1 gives 11, 12,
            // 1, 2, 3.
            monthValues[i] = month - (visibleCount / 2 - i);
            if (monthValues[i] < 1)
                monthValues[i] = monthValues[i] + 12;
            if (monthValues[i] > 12)
                monthValues[i] = monthValues[i] - 12;
            fillValues[i] = monthValues[i] + "";
        }

        Log.e(tag, "month:" + Arrays.toString(monthValues));
        monthPicker.setDisplayedValues(fillValues);
        //光标设置在中间
        monthPicker.setValue(visibleCount / 2);
        //刷新
        monthPicker.postInvalidate();
    }

    /**
     * 填充天数
     *
     * @param day
     */
    private void fillDays(int day) {
        // Uses the year and month fields, not parameters, so callers must have updated them first.
        int monthDay = getMonthDays(year, month);
        Log.e(tag, "monthDay:" + monthDay);

        String[] fillValues = new String[visibleCount];
        for (int i = 0; i < visibleCount; i++) {
            // Wraps with the current month's length: day 30 in a 31-day month gives 28, 29, 30,
            // 31, 1, and day 1 gives 30, 31, 1, 2, 3; a centre past the month's end also wraps, so
            // 31 in a 30-day month becomes 1.
            dayValues[i] = day - (visibleCount / 2 - i);
            if (dayValues[i] < 1)
                dayValues[i] = dayValues[i] + monthDay;
            if (dayValues[i] > monthDay)
                dayValues[i] = dayValues[i] - monthDay;
            fillValues[i] = dayValues[i] + "";
        }

        Log.e(tag, "day:" + Arrays.toString(dayValues));
        dayPicker.setDisplayedValues(fillValues);

        //光标设置在中间
        dayPicker.setValue(visibleCount / 2);
        //刷新
        dayPicker.postInvalidate();
        // The centre value becomes the current day, so a clamped argument such as fillDays(28)
        // also changes the selection.
        this.day = dayValues[visibleCount / 2];
    }

    /**
     * 计算天数
     *
     * @param year
     * @param month
     * @return
     */
    private int getMonthDays(int year, int month) {
        int dayCount = 0;
        // Any month outside these two lists, including 2, falls to the February branch.
        if (month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12) {
            dayCount = 31;
        } else if (month == 4 || month == 6 || month == 9 || month == 11) {
            dayCount = 30;
        } else {//2月
            if (isLeapYear(year)) {
                dayCount = 29;
            } else {
                dayCount = 28;
            }
        }

        return dayCount;
    }

    /**
     * 判断是否是闰年
     *
     * @param year
     * @return
     */
    private boolean isLeapYear(int year) {
        // Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == yearPicker) {
            // oldVal and newVal are slot indices; both are read from yearValues before fillYears
            // overwrites it.
            int oldYear = yearValues[oldVal];
            year = yearValues[newVal];
            fillYears(yearValues[newVal]);

            // Days are refilled only when February changes length and the day is near an edge,
            // where the visible labels include wrapped values; 28 February 2023 to 2024 becomes
            // 26, 27, 28, 29, 1 instead of 26, 27, 28, 1, 2.
            if (isLeapYear(year) && !isLeapYear(oldYear)) {
                if (month == 2 && (day == 1 || day == 2 || day == 27 || day == 28)) {
                    fillDays(day);
                }
            }

            Log.e(tag, "old:" + oldYear + "  current:" + year);

            if (isLeapYear(oldYear) && !isLeapYear(year)) {
                if (month == 2 && (day == 1 || day == 2 || day == 27 || day == 28)) {
                    fillDays(day);
                } else if (month == 2 && day == 29) {
                    fillDays(28);
                }
            }
        } else if (picker == monthPicker) {
            // month is set before any fillDays below so the day wheel uses the new month's length.
            month = monthValues[newVal];
            // oldMonth is read before fillMonths rewrites monthValues.
            int oldMonth = monthValues[oldVal];
            fillMonths(monthValues[newVal]);

            //根据天数的变化，设置日期的变化
            int newDays = getMonthDays(year, month);
            int oldDays = getMonthDays(year, oldMonth);
            if (newDays != oldDays) {
                // Longer month: days near either end are refilled so wrapped labels use the new
                // length; 30 April to May shows 28, 29, 30, 31, 1.
                if (newDays > oldDays) {//天数变多
                    if (day == 1 || day == 2 || day == oldDays || day == oldDays - 1) {
                        fillDays(day);
                    } else if (day == oldDays - 2) {
                        fillDays(day);
                    }
                } else {//天数变少
                    // Shorter month: days 1 and 2 are refilled in place, and a day equal to the
                    // old last day falls to the branch below, so 31 March to April gives
                    // fillDays(30).
                    if (day == 1 || day == 2) {
                        fillDays(day);
                    } else if (day == oldDays - 1 || day == oldDays - 2 || day == oldDays - 3 || day == newDays - 1) {
                        // Moving to February from near the end of a longer month clamps a day past
                        // February's end to its last day, e.g. 30 January gives 28 in a common year.
                        if (month == 2) {

                            //判断闰年
                            if (isLeapYear(year)) {
                                fillDays(Math.min(day, 29));
                            } else {
                                fillDays(Math.min(day, 28));
                            }
                        } else {
                            fillDays(day);
                        }
                    } else if (day == oldDays) {
                        fillDays(newDays);
                    }
                }
            }
        } else {
            // Day wheel: fillDays also writes the centre back into this.day.
            day = dayValues[newVal];
            fillDays(dayValues[newVal]);
        }

        // selectedTime is rebuilt after every change, whichever wheel moved.
        String time = year + "-" + month + "-" + day;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            selectedTime = format.parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
