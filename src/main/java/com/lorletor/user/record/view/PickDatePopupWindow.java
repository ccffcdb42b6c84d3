/*
 * Date picker popup with three NumberPicker wheels for year, month and day. Each wheel shows a
 * five-value window centred on its current value, and the window is rebuilt around the new value
 * after every change, so the wheel always rests on index 2. onValueChange updates the current
 * year, month or day, rebuilds that wheel, and rebuilds the day wheel when a change in month
 * length alters the visible days. It then stores the date as epoch milliseconds in
 * currentSelected, which the base class reports on save.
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

public class PickDatePopupWindow extends PickBasePopupWindow implements NumberPicker.OnValueChangeListener{



	/**
	 * month is 1-based, from 1 to 12, the same convention the no-argument constructor produces.
	 */
	public PickDatePopupWindow(Context context,	int year,	int month,	int day) {
		super(context);
		this.currentYear = year;
		this.currentMonth = month;
		this.currentDay = day;

		// initWindow runs here, after the fields and the arrays are set, because the pickers read
		// them while they are built.
		initWindow(context);
	}

	public PickDatePopupWindow(Context context) {
		super(context);

		Calendar calendar = Calendar.getInstance();
		this.currentYear = calendar.get(Calendar.YEAR);
		this.currentMonth = calendar.get(Calendar.MONTH)+1;
		this.currentDay = calendar.get(Calendar.DATE);

		initWindow(context);
	}

	@Override
	public void initWindow(Context context) {
		super.initWindow(context);
		initPicker();
	}

	@Override
	public void initWindowView(Context context) {
		mWindowView = View.inflate(context, R.layout.view_pick_date, null);
		mTvCancel = (TextView) mWindowView.findViewById(R.id.PickTimeView_tvCancel);
		mTvTitle = (TextView) mWindowView.findViewById(R.id.PickTimeView_tvTitle);
		mTvSave = (TextView) mWindowView.findViewById(R.id.PickTimeView_tvSave);
		mNpYear = (NumberPicker) mWindowView.findViewById(R.id.PickDateView_npYear);
		mNpMonth = (NumberPicker) mWindowView.findViewById(R.id.PickDateView_npMonth);
		mNpDay = (NumberPicker) mWindowView.findViewById(R.id.PickDateView_npDay);

		mNpYear.setOnValueChangedListener(this);
		mNpMonth.setOnValueChangedListener(this);
		mNpDay.setOnValueChangedListener(this);
	}

	private int currentYear;
	private int currentMonth;
	private int currentDay;

	private NumberPicker mNpYear;
	private NumberPicker mNpMonth;
	private NumberPicker mNpDay;

	/**
	 * With five values the centre index is DATA_SIZE / 2 = 2.
	 */
	private final int DATA_SIZE = 5;
	private int[] yearData = new int[DATA_SIZE];
	private int[] monthData = new int[DATA_SIZE];
	private int[] dayData = new int[DATA_SIZE];


	private void initPicker() {

		// Wheel positions 0 to 4 index into the data arrays, and the displayed strings stand in
		// for those indices.
		mNpYear.setMinValue(0);
		mNpYear.setMaxValue(DATA_SIZE-1);
		updateYearView(currentYear);

		mNpMonth.setMinValue(0);
		mNpMonth.setMaxValue(DATA_SIZE-1);
		updateMonthView(currentMonth);

		mNpDay.setMinValue(0);
		mNpDay.setMaxValue(DATA_SIZE-1);
		updateDayView(currentDay);

		// The date is parsed as local midnight; SimpleDateFormat's numeric parsing accepts an
		// unpadded month and day, so "2024-3-5" works. On ParseException, currentSelected keeps
		// its earlier value.
		String date = currentYear+"-"+currentMonth+"-"+currentDay;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			currentSelected = sdf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void updateYearView(int currentYear){
		String[] yearStr = new String[DATA_SIZE];
		for (int i= 0;i < DATA_SIZE; i++){
			// For 2024 the window is 2022, 2023, 2024, 2025, 2026.
			yearData[i] = currentYear - (DATA_SIZE / 2 - i);
			yearStr[i] = ""+ yearData[i];
		}
		Log.e(TAG,"year:" + Arrays.toString(yearData));
		mNpYear.setDisplayedValues(yearStr);
		mNpYear.setValue(DATA_SIZE / 2);
		mNpYear.postInvalidate();
	}

	private void updateMonthView(int currentMonth){
		String[] monthStr = new String[DATA_SIZE];
		for (int i= 0;i < DATA_SIZE; i++){
			monthData[i] = currentMonth - (DATA_SIZE / 2 - i);
			// Months wrap around the year, so month 1 gives 11, 12, 1, 2, 3.
			if (monthData[i] < 1) monthData[i] += 12;
			if (monthData[i] > 12) monthData[i] -= 12;
			monthStr[i] = ""+ monthData[i];
		}
		Log.e(TAG,"month:" + Arrays.toString(monthData));
		mNpMonth.setDisplayedValues(monthStr);
		mNpMonth.setValue(DATA_SIZE / 2);
		mNpMonth.postInvalidate();
	}


	private void updateDayView(int currentDay){
		// This reads the fields currentYear and currentMonth, not a parameter, so callers must
		// update them before calling.
		int monthDay = getMaxDayOfMonth(currentYear,currentMonth);
		Log.e(TAG,"monthDay:" +monthDay);
		String[] dayStr = new String[DATA_SIZE];
		for (int i= 0;i < DATA_SIZE; i++){
			dayData[i] = currentDay - (DATA_SIZE / 2 - i);
			// Days wrap around the month length: for February 2023 (28 days), day 27 gives 25, 26,
			// 27, 28, 1.
			if (dayData[i]<1)dayData[i] += monthDay;
			if (dayData[i]>monthDay)dayData[i] -= monthDay;
			dayStr[i] = ""+ dayData[i];
		}
		Log.e(TAG,"day:" + Arrays.toString(dayData));
		mNpDay.setDisplayedValues(dayStr);
		mNpDay.setValue(DATA_SIZE / 2);
		mNpDay.postInvalidate();
		// The field becomes the wrapped centre value, so a day past the month end turns into an
		// early day; updateDayView(31) with 30 days leaves day 1. Callers clamp the day first for
		// this reason.
		this.currentDay = dayData[DATA_SIZE / 2];
	}

	/**
	 * A month outside 1 to 12 falls into the default branch and is treated as February. The leap
	 * rule gives 29 days in 2000 and 28 in 1900.
	 */
	private int getMaxDayOfMonth(int currentYear,int currentMonth){
		int countDay;
		switch (currentMonth){
			case 1:
			case 3:
			case 5:
			case 7:
			case 8:
			case 10:
			case 12:
				countDay = 31;
				break;
			case 4:
			case 6:
			case 9:
			case 11:
				countDay = 30;
				break;
			default:
				if ((currentYear % 4 == 0 && currentYear % 100 != 0) || (currentYear % 400 == 0 )){
					countDay = 29;
				}else {
					countDay = 28;
				}
				break;
		}
		return countDay;
	}

	private boolean isLeapYear(int currentYear){
		return ((currentYear % 4 == 0 && currentYear % 100 != 0) || (currentYear % 400 == 0 ));
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker == mNpYear){
			// Both values must be read before updateYearView refills yearData, because oldVal and
			// newVal index the window that was on screen.
			int oldYear = yearData[oldVal];
			currentYear = yearData[newVal];

			updateYearView(yearData[newVal]);

			// Only February's window changes between leap and non-leap years, and only when the
			// visible days reach the month end: leap 2024 at day 28 shows 26, 27, 28, 29, 1.
			if (isLeapYear(currentYear) && isLeapYear(oldYear)){
				// 不用更新每月天数
			}else if (isLeapYear(currentYear) && !isLeapYear(oldYear)){
				// 变为闰年 ,更新每月天数
				if (currentMonth == 2 && (currentDay == 1||currentDay == 2||currentDay == 27||currentDay == 28)){
					updateDayView(currentDay);
				}
			}
			Log.e(TAG,"old:" + oldYear +"  current:"+currentYear);
			if (isLeapYear(oldYear) && !isLeapYear(currentYear)){
				// 变为非闰年 ,更新每月天数
				if (currentMonth == 2){
					if (currentDay == 1 || currentDay == 2){
						updateDayView(currentDay);
					}else if (currentDay == 27 || currentDay == 28){
						updateDayView(currentDay);
					}else if (currentDay == 29){
						// Day 29 no longer exists, so the day is clamped to 28, giving 26, 27, 28,
						// 1, 2.
						updateDayView(28);
					}
				}
			}
		}else if (picker == mNpMonth){
			// As with the year, the old month is read before updateMonthView overwrites monthData.
			currentMonth = monthData[newVal];
			int oldMonth = monthData[oldVal];

			updateMonthView(monthData[newVal]);

			int currentCount = getMaxDayOfMonth(currentYear,currentMonth);
			int oldCount = getMaxDayOfMonth(currentYear,oldMonth);
			if (currentCount != oldCount){
				if (currentCount > oldCount){
					// 天数变多
					if (currentDay == 1 || currentDay == 2 || currentDay == oldCount || currentDay == oldCount - 1 || currentDay == oldCount - 2){
						updateDayView(currentDay);
					}
				}else {
					// 天数变少
				if (currentDay == 1 || currentDay == 2){
						updateDayView(currentDay);
					}else if (currentDay == oldCount - 1
						|| currentDay == oldCount - 2
						|| currentDay == oldCount - 3
						|| currentDay == currentCount - 1){
					// Going into February, the day is clamped to 28 or 29; from March, day 30
					// becomes 28 in 2023.
					if (currentMonth == 2){
						int countDay = isLeapYear(currentYear)?29:28;
						updateDayView(Math.min(currentDay, countDay));
					}else{
						updateDayView(currentDay);
					}
					}else if (currentDay == oldCount){
						// The last day maps to the new last day, so March 31 becomes April 30.
						updateDayView(currentCount);
					}
				}
			}

		}else {
			currentDay = dayData[newVal];
			updateDayView(dayData[newVal]);

		}

		// currentSelected is recomputed from the fields after every change, whichever wheel moved.
		String date = currentYear+"-"+currentMonth+"-"+currentDay;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			currentSelected = sdf.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
}
