/*
 * Shows a popup with date, hour and minute wheels whose combined choice is kept in selectedTime as
 * epoch milliseconds. dateMillis holds five full timestamps, one per date slot, each a day apart;
 * the hour and minute wheels keep no separate state but rewrite the hour or minute inside every
 * dateMillis entry, and selectedTime is read from the centre entry. The date and minute wheels use
 * five slots re-centred after each scroll, while the hour wheel shows all 24 hours directly. Each
 * constructor sets dateFormat before initView because setupPickers formats dates with it.
 */
package com.lorletor.user.record.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorletor.user.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 时间选择popupWindow
 *
 */

public class TimePickerWindow extends PickerPopupWindow implements NumberPicker.OnValueChangeListener {

    private NumberPicker datePicker;
    private NumberPicker hourPicker;
    private NumberPicker minutePicker;

    // 总共显示如下5个位置
    private final int visibleCount = 5;
    /**
     * Slot i holds the centre timestamp plus (i - 2) days; hour and minute changes are applied to
     * all five, so scrolling the date keeps the chosen time.
     */
    private long[] dateMillis = new long[visibleCount];
    private int[] minuteValues = new int[visibleCount];
    /**
     * Indexed by hour, so the hour wheel's value is the hour of day itself.
     */
    private String[] hourLabels = new String[24];

    private SimpleDateFormat dateFormat;

    public TimePickerWindow(Context context) {
        super(context);
        // Month-day plus the short weekday name in the default locale.
        dateFormat = new SimpleDateFormat("MM-dd EEE");
        initView(context);
        // titleView exists only after initView has run createView.
        titleView.setText("时间选择");
    }

    public TimePickerWindow(Context context, String title) {
        super(context);
        dateFormat = new SimpleDateFormat("MM-dd EEE");
        initView(context);
        if (title != null && !"".equals(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("时间选择");
        }
    }

    public TimePickerWindow(Context context, PickListener listener) {
        super(context);
        dateFormat = new SimpleDateFormat("MM-dd EEE");
        initView(context);
        titleView.setText("时间选择");
        // The listener is set after initView; setListener can set or replace it later.
        this.listener = listener;
    }

    public TimePickerWindow(Context context, String title, PickListener listener) {
        super(context);
        dateFormat = new SimpleDateFormat("MM-dd EEE");
        initView(context);
        if (title != null && !"".equals(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("时间选择");
        }
        this.listener = listener;
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        setupPickers();
    }

    @Override
    public void createView(Context context) {
        //初始化View
        contentView = View.inflate(context, R.layout.view_pick_time, null);
        cancelView = (TextView) contentView.findViewById(R.id.PickTimeView_tvCancel);
        titleView = (TextView) contentView.findViewById(R.id.PickTimeView_tvTitle);
        saveView = (TextView) contentView.findViewById(R.id.PickTimeView_tvSave);
        datePicker = (NumberPicker) contentView.findViewById(R.id.PickTimeView_npDate);
        hourPicker = (NumberPicker) contentView.findViewById(R.id.PickTimeView_npTimeHour);
        minutePicker = (NumberPicker) contentView.findViewById(R.id.PickTimeView_npTimeMinute);

        //设置监听器
        datePicker.setOnValueChangedListener(this);
        hourPicker.setOnValueChangedListener(this);
        minutePicker.setOnValueChangedListener(this);
    }

    /**
     * 设置三个wheelPicker
     */
    private void setupPickers() {
        // The current moment; its seconds and milliseconds stay in every dateMillis entry.
        Calendar calendar = Calendar.getInstance();

        datePicker.setMinValue(0);
        datePicker.setMaxValue(visibleCount - 1);
        fillDates(calendar.getTimeInMillis());

        hourPicker.setMinValue(0);
        hourPicker.setMaxValue(23);
        for (int i = 0; i < hourLabels.length; i++) {
            if (i < 10)
                hourLabels[i] = "0" + i;
            else
                hourLabels[i] = "" + i;
        }
        // The value is set before the labels; it already lies in 0..23.
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        hourPicker.setDisplayedValues(hourLabels);

        minutePicker.setMinValue(0);
        minutePicker.setMaxValue(visibleCount - 1);
        // fillMinutes also writes the minute into every dateMillis entry, so it must run after
        // fillDates has filled them.
        fillMinutes(calendar.get(Calendar.MINUTE));

        // The centre entry already carries today's date, the current hour and the current minute.
        selectedTime = dateMillis[visibleCount / 2];
    }

    /**
     * 添加日期（加上年月）
     *
     * @param date
     */
    private void fillDates(long date) {
        String[] data = formatDates(date);
        datePicker.setDisplayedValues(data);

        //光标设置在中间
        datePicker.setValue(visibleCount / 2);
        //刷新
        datePicker.postInvalidate();
    }

    /**
     * 添加日期（加上年月）
     *
     * @param date
     * @return
     */
    private String[] formatDates(long date) {
        String[] dates = new String[visibleCount];
        for (int i = 0; i < visibleCount; i++) {
            // The day offset is computed in int arithmetic; its largest size, 2 days or 172800000
            // ms, fits, and i = 0 gives two days earlier.
            dateMillis[i] = date - (visibleCount / 2 - i) * 24 * 60 * 60 * 1000;
            dates[i] = dateFormat.format(dateMillis[i]);
        }
        return dates;
    }

    /**
     * 添加分钟
     *
     * @param minute
     */
    private void fillMinutes(int minute) {
        String[] minutes = formatMinutes(minute);
        minutePicker.setDisplayedValues(minutes);

        //光标设置在中间
        minutePicker.setValue(visibleCount / 2);
        //刷新
        minutePicker.postInvalidate();
    }

    /**
     * 添加时间，并返回显示的时间
     *
     * @param minute
     * @return
     */
    private String[] formatMinutes(int minute) {
        String[] minutes = new String[visibleCount];
        for (int i = 0; i < visibleCount; i++) {
            // Wraps into 0..59: minute 59 gives 57, 58, 59, 00, 01.
            minuteValues[i] = minute - (visibleCount / 2 - i);
            if (minuteValues[i] < 0)
                minuteValues[i] = minuteValues[i] + 60;
            if (minuteValues[i] > 59)
                minuteValues[i] = minuteValues[i] - 60;
            minutes[i] = minuteValues[i] < 10 ? "0" + minuteValues[i] : "" + minuteValues[i];
        }

        // Every date slot gets the centre minute, so whichever slot becomes centre carries the
        // chosen minute.
        for (int i = 0; i < visibleCount; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(dateMillis[i]);
            calendar.set(Calendar.MINUTE, minute);
            dateMillis[i] = calendar.getTimeInMillis();
        }

        return minutes;
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        //最中间选项的索引
        int midIndex = visibleCount / 2;

        if (picker == datePicker) {
            // The picked timestamp, with its hour and minute, becomes the new centre and the other
            // four slots are rebuilt a day apart from it.
            fillDates(dateMillis[newVal]);
        } else if (picker == hourPicker) {
            // The hour wheel's value is the hour itself, so it is written directly into all five
            // timestamps.
            for (int i = 0; i < visibleCount; i++) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(dateMillis[i]);
                calendar.set(Calendar.HOUR_OF_DAY, newVal);
                dateMillis[i] = calendar.getTimeInMillis();
            }
        } else if (picker == minutePicker) {
            // newVal is a slot index, mapped to its minute before re-centring.
            fillMinutes(minuteValues[newVal]);
        }

        selectedTime = dateMillis[midIndex];

        // Logs all five timestamps after each change.
        for (int i = 0; i < visibleCount; i++) {
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
            Log.e(tag, format.format(dateMillis[i]));
        }
    }
}
