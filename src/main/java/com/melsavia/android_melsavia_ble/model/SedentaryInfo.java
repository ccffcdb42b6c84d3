/*
 * Collects SedentaryEntry windows in a mutable list that starts empty. getEntries returns the live
 * list, so callers can add entries to it directly. setEntries swaps the list reference rather than
 * copying the entries.
 */
package com.melsavia.android_melsavia_ble.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 久坐信息
 *
 */
public class SedentaryInfo extends BaseModel {
	private static final long serialVersionUID = 1L;
	/**
	 * Public and non-final, so any code can change this one shared value for every instance.
	 */
	public static int defaultCount = 3;

	private List<SedentaryEntry> entries = new ArrayList<SedentaryEntry>();

	public List<SedentaryEntry> getEntries() {
		return entries;
	}

	public void setEntries(List<SedentaryEntry> entries) {
		this.entries = entries;
	}

	@Override
	public String toString() {
		// SedentaryEntry has no toString, so each entry prints as its class name and hash code.
		return "SedentaryInfo [mList=" + entries.toString() + "]";
	}

	/**
	 * An inner, non-static class, so each instance needs an enclosing SedentaryInfo, as in
	 * info.new SedentaryEntry(). Its fields are public, and repeat, duration and threshold have
	 * setters but no getters.
	 */
	public class SedentaryEntry {
		public int startHour;// 开始小时
		public int startMin;// 开始分钟

		public int endHour;// 结束小时
		public int endMin;// 结束分钟

		public int status;// 开启状态
		public int repeat;// 重复
		public int duration;// 久坐时长（分钟）
		public int threshold;// 步数阈值

		public int getStartHour() {
			return startHour;
		}

		public void setStartHour(int startHour) {
			this.startHour = startHour;
		}

		public int getStartMin() {
			return startMin;
		}

		public void setStartMin(int startMin) {
			this.startMin = startMin;
		}

		public int getEndHour() {
			return endHour;
		}

		public void setEndHour(int endHour) {
			this.endHour = endHour;
		}

		public int getEndMin() {
			return endMin;
		}

		public void setEndMin(int endMin) {
			this.endMin = endMin;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setRepeat(int repeat) {
			this.repeat = repeat;
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		public void setThreshold(int threshold) {
			this.threshold = threshold;
		}
	}
}
