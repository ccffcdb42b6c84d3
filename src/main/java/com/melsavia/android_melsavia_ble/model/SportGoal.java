/*
 * Decodes a byte record into a week value and a list of goal and sport-type pairs. parse fills the
 * object it is called on and returns that same object.
 */
package com.melsavia.android_melsavia_ble.model;

import com.melsavia.android_melsavia_ble.util.ByteConverter;

import java.util.ArrayList;
import java.util.Arrays;

public class SportGoal extends BaseModel {

	private ArrayList<SportInfo> sportList = new ArrayList<SportInfo>();
	private int week = -1;// 星期

	public ArrayList<SportInfo> getSportList() {
		return sportList;
	}

	public void setSportList(ArrayList<SportInfo> sportList) {
		this.sportList = sportList;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	/**
	 * Byte 4 is week. From byte 5 the record is read in three-byte groups: two bytes of goal, then
	 * one byte of sport type. Groups of three zero bytes are skipped. A length of 11 gives
	 * (11-5)/3 = 2 groups, at bytes 5-7 and 8-10, and any trailing partial group is ignored. New
	 * entries are appended without clearing sportList first.
	 */
	public SportGoal parse(byte[] mResult) {
		week = ByteConverter.toInt(Arrays.copyOfRange(mResult, 4, 5));
		byte[] data;
		SportInfo info;
		for (int i = 0, len = (mResult.length - 5) / 3; i < len; i++) {
			data = Arrays.copyOfRange(mResult, 3 * i + 5, 3 * i + 5 + 3);
			if (data[0] == 0 && data[1] == 0 && data[2] == 0)
				continue;
			info = new SportInfo();
			info.setGoal(ByteConverter.toInt(Arrays.copyOfRange(data, 0, 2)));
			info.setSportType(ByteConverter.toInt(Arrays.copyOfRange(data, 2,
					data.length)));
			sportList.add(info);
		}
		return this;
	}

	@Override
	public String toString() {
		return "SportGoal [mList=" + sportList.toString() + ", week=" + week
				+ "]";
	}

	/**
	 * Inner non-static class, so each instance belongs to a SportGoal; parse creates them through
	 * this.
	 */
	public class SportInfo {
		public int goal = 0;
		public int sportType = 0;

		public int getSportType() {
			return sportType;
		}

		public void setSportType(int sportType) {
			this.sportType = sportType;
		}

		public int getGoal() {
			return goal;
		}

		public void setGoal(int goal) {
			this.goal = goal;
		}

		@Override
		public String toString() {
			return "SportInfo [goal=" + goal + ", sport_type=" + sportType
					+ "]";
		}

	}

}
