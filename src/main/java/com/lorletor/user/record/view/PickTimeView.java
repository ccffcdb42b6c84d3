/*
 * A row of three NumberPicker wheels for picking a date, hour and minute. The date wheel holds day
 * labels around today, and index DAYS is today. getSelectedTime builds the time in milliseconds
 * from today's midnight plus the three wheel values. When currentTimeMax is set, any pick later
 * than now is moved back to now. After each user scroll the listener gets the resulting time. Call
 * setViewType and setIsCurrentTimeMax after construction; setIsCurrentTimeMax rebuilds the date
 * labels.
 */
package com.lorletor.user.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 测量时间滚轮：viewType 为 1 时只选日期，为 2 时选日期和时、分。
 * 每次滚动都把选中的时间通知给监听器。
 */
public class PickTimeView extends LinearLayout implements NumberPicker.OnValueChangeListener {

    /** 今天前后可选的天数 */
    private static final int DAYS = 730;

    /**
     * The date wheel's value is an index into the label list, where DAYS means today, not a day of
     * the month.
     */
    private NumberPicker datePicker, hourPicker, minutePicker;
    /** 今天0点 */
    private long today;
    /** 为 true 时不能选晚于当前的时间 */
    private boolean currentTimeMax;
    /**
     * May be null; onValueChange checks it before each call.
     */
    private TimeChangeListener listener;

    public PickTimeView(Context context) {
        super(context);
        initViews(context);
    }

    public PickTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Reads the current hour and minute before zeroing the calendar, so the wheels start at
        // now while today holds midnight.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        today = calendar.getTimeInMillis();

        // Layout weights of 2, 1 and 1 give the date wheel half the row width.
        datePicker = addPicker(context, 2);
        hourPicker = addPicker(context, 1);
        minutePicker = addPicker(context, 1);
        // Pads one-digit values, e.g. 5 shows as "05".
        NumberPicker.Formatter twoDigits = new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return value < 10 ? "0" + value : "" + value;
            }
        };
        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        hourPicker.setFormatter(twoDigits);
        hourPicker.setValue(hour);
        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(59);
        minutePicker.setFormatter(twoDigits);
        minutePicker.setValue(minute);
        datePicker.setWrapSelectorWheel(false);
        // currentTimeMax is still false here, so 1461 labels are built and index 730, today, is
        // selected.
        setupDates(DAYS);
    }

    private NumberPicker addPicker(Context context, int weight) {
        NumberPicker picker = new NumberPicker(context);
        // Blocks focus on the wheel's own text field, so values are picked by scrolling rather
        // than typed.
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(this);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
        return picker;
    }

    /** 日期滚轮：今天之前 DAYS 天起，到今天(不能选以后时)或今天之后 DAYS 天 */
    private void setupDates(int selected) {
        // For example, 730 + 730 + 1 = 1461 entries when future dates are allowed, or 731 when the
        // last entry must be today.
        int count = DAYS + (currentTimeMax ? 0 : DAYS) + 1;
        String[] labels = new String[count];
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(today);
        calendar.add(Calendar.DAY_OF_MONTH, -DAYS);
        for (int i = 0; i < count; i++) {
            labels[i] = format.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        // Clears the old labels before changing the range, so the old array is never paired with
        // the new range; the new labels are set once the range matches them.
        datePicker.setDisplayedValues(null);
        datePicker.setMinValue(0);
        datePicker.setMaxValue(count - 1);
        datePicker.setWrapSelectorWheel(false);
        datePicker.setDisplayedValues(labels);
        // Keeps the old index where it still fits; for example, 900 after the list shrinks to 731
        // entries becomes 730, today.
        datePicker.setValue(Math.min(selected, count - 1));
    }

    /** 1：只选日期；2：选日期和时间 */
    public void setViewType(int viewType) {
        // Any value other than 2 hides the hour and minute wheels, though their values still go
        // into getSelectedTime.
        int visibility = viewType == 2 ? View.VISIBLE : View.GONE;
        hourPicker.setVisibility(visibility);
        minutePicker.setVisibility(visibility);
    }

    public void setIsCurrentTimeMax(boolean currentTimeMax) {
        this.currentTimeMax = currentTimeMax;
        setupDates(datePicker.getValue());
        // A date clamped to today can still hold an hour later than now, so the time is moved back
        // to now as well.
        if (currentTimeMax && getSelectedTime() > System.currentTimeMillis()) {
            selectNow();
        }
    }

    /** 当前选中的时间(毫秒) */
    private long getSelectedTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(today);
        // For example, index 729 moves back one day from today's midnight; seconds and
        // milliseconds stay zero.
        calendar.add(Calendar.DAY_OF_MONTH, datePicker.getValue() - DAYS);
        calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        calendar.set(Calendar.MINUTE, minutePicker.getValue());
        return calendar.getTimeInMillis();
    }

    private void selectNow() {
        Calendar calendar = Calendar.getInstance();
        // Sets wheel values only; NumberPicker.setValue doesn't fire the change listener, so
        // callers that need it must notify it themselves.
        datePicker.setValue(DAYS);
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Runs after every scroll of any of the three wheels, so the listener below always gets
        // the time after it has been moved back to now.
        if (currentTimeMax && getSelectedTime() > System.currentTimeMillis()) {
            selectNow();
        }
        if (listener != null) {
            listener.onTimeChanged(this, getSelectedTime());
        }
    }

    public void setOnSelectedChangeListener(TimeChangeListener listener) {
        this.listener = listener;
    }

    public interface TimeChangeListener {
        void onTimeChanged(PickTimeView view, long timeMillis);
    }
}
