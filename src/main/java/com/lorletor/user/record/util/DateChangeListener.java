package com.lorletor.user.record.util;

/**
 * Receives the selected text: yyyy-MM-dd, or yyyy-MM in month-only mode.
 */
public abstract class DateChangeListener {
	/**
	 * 日期选择时
	 * @param date 选择的日期
	 */
	public abstract void onDateSelected(String date);
}
