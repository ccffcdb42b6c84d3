/*
 * Band clock value set field by field. toString prints the numbers without zero padding, so month
 * 3 and minute 7 appear as 3 and 7.
 */
package com.melsavia.android_melsavia_ble.model;

/**
 * 手环当前时间
 */
public class BandTime extends BaseModel {
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int second;

    public void setYear(int year) {
        this.year = year;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    @Override
    public String toString() {
        return "BandTime [" + year + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second + "]";
    }
}
