/*
 * Shows a popup with date, hour and minute wheels and keeps the chosen moment as a millisecond
 * timestamp in the inherited currentSelected field. The date and minute wheels have five slots
 * each and are recentred after every scroll, while the hour wheel lists all 24 hours directly.
 * mCurrentDateData is the shared state: five timestamps one day apart whose hour and minute are
 * rewritten when those wheels change. Its centre entry becomes currentSelected after each change.
 * initPicker seeds all three wheels from the current time.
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

public class PickTimePopupWindow extends PickBasePopupWindow
		implements NumberPicker.OnValueChangeListener{
	
	// 数据显示的个数
	private final int DATE_VIEW_DATA_COUNT = 5;
	// 当前options根据position所显示的数据
	private long[] mCurrentDateData = new long[DATE_VIEW_DATA_COUNT];
	/**
	 * Minute numbers shown in the five minute slots, used to map a picker index back to a minute.
	 */
	private int[] mCurrentMinuteData = new int[DATE_VIEW_DATA_COUNT];
	private String[] mTimeHourViewDatas = new String[24];
	
	// time 更新dataview的时候需要用到
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd EEE");
	
	private NumberPicker mNpDate;
	private NumberPicker mNpTimeHour;
	private NumberPicker mNpTimeMinute;
	
	public PickTimePopupWindow(Context context) {
		super(context);
		// Setting the title needs mTvTitle to be found already, so it follows initWindow.
		initWindow(context);
		mTvTitle.setText("时间选择");
	}
	public PickTimePopupWindow(Context context, String title) {
		super(context);
		initWindow(context);
		// A null or empty title falls back to the default title text.
		if (title == null || "".equals(title)) {
			mTvTitle.setText("时间选择");
		}else {
			mTvTitle.setText(title);
		}
	}
	public PickTimePopupWindow(Context context, PickBasePopupWindow.OnWindowClickListener listener) {
		super(context);
		initWindow(context);
		mTvTitle.setText("时间选择");
		mWindowClickListener = listener;
	}
	public PickTimePopupWindow(Context context, String title, PickBasePopupWindow.OnWindowClickListener listener) {
		super(context);
		initWindow(context);
		if (title == null || "".equals(title)) {
			mTvTitle.setText("时间选择");
		}else {
			mTvTitle.setText(title);
		}
		mWindowClickListener = listener;
	}
	
	@Override
	public void initWindow(Context context) {
		super.initWindow(context);
		initPicker();
	}
	
	@Override
	public void initWindowView(Context context) {
		mWindowView = View.inflate(context, R.layout.view_pick_time, null);
		
		// find views
		mTvCancel = (TextView) mWindowView.findViewById(R.id.PickTimeView_tvCancel);
		mTvTitle = (TextView) mWindowView.findViewById(R.id.PickTimeView_tvTitle);
		mTvSave = (TextView) mWindowView.findViewById(R.id.PickTimeView_tvSave);
		mNpDate = (NumberPicker) mWindowView.findViewById(R.id.PickTimeView_npDate);
		mNpTimeHour = (NumberPicker) mWindowView.findViewById(R.id.PickTimeView_npTimeHour);
		mNpTimeMinute = (NumberPicker) mWindowView.findViewById(R.id.PickTimeView_npTimeMinute);
		
		// 设置滑动监听
		mNpDate.setOnValueChangedListener(this);
		mNpTimeHour.setOnValueChangedListener(this);
		mNpTimeMinute.setOnValueChangedListener(this);
	}
	
	private void initPicker(){
		Calendar calendar = Calendar.getInstance();
		
		// set date
		mNpDate.setMinValue(0);
		// Five slots 0..4 for the day window; handleDateViewData centres today in slot 2.
		mNpDate.setMaxValue(4);
		handleDateViewData(calendar.getTimeInMillis());
		
		// time hour
		mNpTimeHour.setMinValue(0);
		mNpTimeHour.setMaxValue(23);
		for (int i = 0; i < mTimeHourViewDatas.length; i++) {
			if (i < 10) {
				mTimeHourViewDatas[i] = "0" + i;
			} else {
				mTimeHourViewDatas[i] = "" + i;
			}
		}
		// The hour wheel's index equals the hour, so the current hour is selected directly without
		// recentring.
		mNpTimeHour.setValue(calendar.get(Calendar.HOUR_OF_DAY));
		mNpTimeHour.setDisplayedValues(mTimeHourViewDatas);
		
		// time minute
		mNpTimeMinute.setMinValue(0);
		mNpTimeMinute.setMaxValue(4);
		handleTimeMinuteViewData(calendar.get(Calendar.MINUTE));
		
		// 中间位置为当前选中的时间
		currentSelected = mCurrentDateData[DATE_VIEW_DATA_COUNT / 2];
	}
	
	private void handleDateViewData(long timeValue) {
		// 更新滑动的view的数据
		String[] dateData = getDateViewData(timeValue);
		mNpDate.setDisplayedValues(dateData);
		mNpDate.setValue(DATE_VIEW_DATA_COUNT / 2);
		mNpDate.postInvalidate();
	}
	/**
	 * 根据时间展示五个滑动视图数据
	 * 
	 * @param timeValue currentDate 显示为中间的数据
	 * @return 五个时间数据
	 */
	private String[]  getDateViewData(long timeValue) {
		String[] datas = new String[DATE_VIEW_DATA_COUNT];
		for (int i = 0; i < DATE_VIEW_DATA_COUNT; i++) {
			// Offsets are whole 24-hour steps of 86,400,000 ms: slot 0 is two days earlier and
			// slot 4 two days later. The int product stays in range because the largest factor is
			// 2.
			mCurrentDateData[i] = timeValue - (DATE_VIEW_DATA_COUNT / 2 - i) * 24 * 3600 * 1000;
			datas[i] = mDateFormat.format(mCurrentDateData[i]);
		}
		return datas;
	}
	private void handleTimeMinuteViewData(int value) {
		// 更新滑动的view的数据
		String[] minuteData = getTimeMinuteViewData(value);
		mNpTimeMinute.setDisplayedValues(minuteData);
		mNpTimeMinute.setValue(DATE_VIEW_DATA_COUNT / 2);
		mNpTimeMinute.postInvalidate();
	}
	/**
	 * 根据分钟展示五个滑动视图数据
	 * 
	 * @param value 显示为中间的分钟数
	 * @return 五个分钟数据
	 */
	private String[]  getTimeMinuteViewData(int value) {
		String[] datas = new String[DATE_VIEW_DATA_COUNT];
		for (int i = 0; i < DATE_VIEW_DATA_COUNT; i++) {
			// Wraps past the hour edge: value 58 gives 56, 57, 58, 59, 0, and value 1 gives 59, 0,
			// 1, 2, 3.
			mCurrentMinuteData[i] = value - (DATE_VIEW_DATA_COUNT / 2 - i);
			if (mCurrentMinuteData[i] < 0) {
				mCurrentMinuteData[i] = mCurrentMinuteData[i] + 60;
			}
			if (mCurrentMinuteData[i] > 59) {
				mCurrentMinuteData[i] = mCurrentMinuteData[i] - 60;
			}
			
			datas[i] = mCurrentMinuteData[i] < 10 ? "0" + mCurrentMinuteData[i] : "" + mCurrentMinuteData[i];
		}
		
		// 修改每个数据的时间
		for (int i = 0; i < DATE_VIEW_DATA_COUNT; i++) {
			// Sets every date slot's minute to the centre minute, so currentSelected carries the
			// newly picked minute while the hour is kept.
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(mCurrentDateData[i]);
			cal.set(Calendar.MINUTE, value);
			mCurrentDateData[i] = cal.getTimeInMillis();
		}
		return datas;
	}
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker == mNpDate) {
			// Recentres the date window on the picked day's timestamp, which already holds the
			// chosen hour and minute.
			handleDateViewData(mCurrentDateData[newVal]);
		}else if (picker == mNpTimeHour) {
			// update date data
			for (int i = 0; i < DATE_VIEW_DATA_COUNT; i++) {
				// The hour wheel is not recentred; instead the new hour is written into all five
				// date timestamps.
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(mCurrentDateData[i]);
				cal.set(Calendar.HOUR_OF_DAY, newVal);
				mCurrentDateData[i] = cal.getTimeInMillis();
			}
		}else if (picker == mNpTimeMinute) {
			handleTimeMinuteViewData(mCurrentMinuteData[newVal]);
		}
		
		// Runs after a change on any wheel, so the selection is always the centre timestamp.
		currentSelected = mCurrentDateData[DATE_VIEW_DATA_COUNT / 2];
		
		for (int i = 0; i < DATE_VIEW_DATA_COUNT; i++) {
			SimpleDateFormat dd = new SimpleDateFormat("MM-dd HH:mm:ss");
			Log.e(TAG, dd.format(mCurrentDateData[i]));
		}
	}
}
