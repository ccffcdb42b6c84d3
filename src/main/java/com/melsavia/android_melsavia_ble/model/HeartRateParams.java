package com.melsavia.android_melsavia_ble.model;

/**
 * Plain holder. Every field starts at 0, so a 0 cannot be told apart from a value never set.
 * getVersion returns the version field, not serialVersionUID.
 */
public class HeartRateParams extends BaseModel {
	private static final long serialVersionUID = 1L;
	private int heartrateExist;
	private int strong;
	private int time;
	private int statue;
	private int version;

	
	public int getHeartrateExist() {
		return heartrateExist;
	}

	public void setHeartrateExist(int isHeartrateExist) {
		this.heartrateExist = isHeartrateExist;
	}

	public int getStrong() {
		return strong;
	}

	public void setStrong(int strong) {
		this.strong = strong;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getStatue() {
		return statue;
	}

	public void setStatue(int statue) {
		this.statue = statue;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public String toString() {
		return "HeartRateParams [heartrateExist=" + heartrateExist
				+ ", strong=" + strong + ", time=" + time + ", statue="
				+ statue + ", version=" + version + "]";
	}

}
