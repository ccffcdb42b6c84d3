/*
 * Mutable holder for a time window given as separate start and end hour and minute fields, plus an
 * opened flag stored as an int. No method checks ranges or whether the end falls after the start,
 * so values pass through as given.
 */
package com.melsavia.android_melsavia_ble.model;

public class QuietModeInfo extends BaseModel{
    private static final long serialVersionUID = 1L;


	private int opened;
    private int startHour;
    private int endHour;
    private int startMin;
    private int endMin;
	
   
	public int getOpened() {
		return opened;
	}
	public void setOpened(int opened) {
		this.opened = opened;
	}
	public int getStartHour() {
		return startHour;
	}
	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}
	public int getEndHour() {
		return endHour;
	}
	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}
	public int getStartMin() {
		return startMin;
	}
	public void setStartMin(int startMin) {
		this.startMin = startMin;
	}
	public int getEndMin() {
		return endMin;
	}
	public void setEndMin(int endMin) {
		this.endMin = endMin;
	}
	/**
	 * Static, so it returns the class constant 1 without needing an instance.
	 */
	public static long getVersion() {
		return serialVersionUID;
	}
	@Override
	public String toString() {
		// Prints opened under the label isOpened.
		return "QuietModeInfo [isOpened=" + opened + ", startHour=" + startHour
				+ ", endHour=" + endHour + ", startMin=" + startMin
				+ ", endMin=" + endMin + "]";
	}
    
    
}
