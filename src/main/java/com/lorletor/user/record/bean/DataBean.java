/*
 * Serializable record holding int maximum and minimum values for high tension, low tension and
 * heart rate, alongside h, hour and d.
 */
package com.lorletor.user.record.bean;

import java.io.Serializable;

public class DataBean implements Serializable {
	public int h;
	public String hour;
	public int maxHighTension;
	public int minHighTension;
	public int maxLowTension;
	public int minLowTension;
	public int maxHeartRate;
	public int minHeartRate;
	public String d;
}
