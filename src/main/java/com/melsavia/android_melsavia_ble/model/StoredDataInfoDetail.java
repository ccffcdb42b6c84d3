/*
 * Describes one stored data type as a type code, startIndex, endIndex and maxRange.
 * StoredDataInfoTotal.parse creates and fills one of these per seven-byte record; this class
 * itself only stores the values.
 */
package com.melsavia.android_melsavia_ble.model;

public class StoredDataInfoDetail extends BaseModel {

	private int type;
	private int startIndex;
	private int endIndex;
	private int maxRange;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getStartIndex() {
		return startIndex;
	}

	public void setStartIndex(int startIndex) {
		this.startIndex = startIndex;
	}

	public int getEndIndex() {
		return endIndex;
	}

	public void setEndIndex(int endIndex) {
		this.endIndex = endIndex;
	}

	public int getMaxRange() {
		return maxRange;
	}

	public void setMaxRange(int max_range) {
		this.maxRange = max_range;
	}

	@Override
	public String toString() {
		return "StoredDataInfoDetail [type=" + type + ", start_index="
				+ startIndex + ", end_index=" + endIndex + ", max_range="
				+ maxRange + "]";
	}

}
