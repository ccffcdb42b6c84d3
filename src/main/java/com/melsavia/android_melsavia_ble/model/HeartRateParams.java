/*
 * Mutable holder for heart-rate parameters. heartrateExist, strong, time, statue and version have
 * getters and appear in toString. mode, minRate, maxRate, interval and duration can only be
 * written through their setters here and are not printed, so toString output shows none of those
 * five.
 */
package com.melsavia.android_melsavia_ble.model;

public class HeartRateParams extends BaseModel {
	private static final long serialVersionUID = 1L;
	private int heartrateExist;
	private int strong;
	private int time;
	private int statue;
	private int version;
	private int mode;
	private int minRate;
	private int maxRate;
	private int interval;
	private int duration;

	
	public int getHeartrateExist() {
		return heartrateExist;
	}

	/**
	 * The parameter is named isHeartrateExist, but it writes heartrateExist.
	 */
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

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setMinRate(int minRate) {
		this.minRate = minRate;
	}

	public void setMaxRate(int maxRate) {
		this.maxRate = maxRate;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		return "HeartRateParams [heartrateExist=" + heartrateExist
				+ ", strong=" + strong + ", time=" + time + ", statue="
				+ statue + ", version=" + version + "]";
	}

}
