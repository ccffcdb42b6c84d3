/*
 * Holds max, dayMax, odd and a result code as plain ints with getters and setters.
 */
package com.melsavia.android_melsavia_ble.model;

/**
 * 更新闹钟或事件信息会返回闹钟或事件使用状态信息
 *
 */
public class ScheduleResult extends BaseModel {
	private int max;
	private int dayMax;
	private int odd;
	private int result;

	public ScheduleResult() {
	}

	/**
	 * Leaves result at 0; callers set it separately with setResult.
	 */
	public ScheduleResult(int max, int dayMax, int odd) {
		this.max = max;
		this.dayMax = dayMax;
		this.odd = odd;
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public int getDayMax() {
		return dayMax;
	}

	public void setDayMax(int dayMax) {
		this.dayMax = dayMax;
	}

	public int getOdd() {
		return odd;
	}

	public void setOdd(int odd) {
		this.odd = odd;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	@Override
	public String toString() {
		// result is printed first, ahead of the three constructor-supplied fields.
		return "ScheduleResult [result=" + result + ", max=" + max
				+ ", dayMax=" + dayMax + ", odd=" + odd + "]";
	}

}
