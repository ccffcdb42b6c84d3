/*
 * Mutable record for one heart-rate entry: calendar fields, a sync time and a timestamp, labels,
 * and an array of boxed values in detailData. The accessors neither copy nor check anything.
 * setHours alone returns the object, so it can be chained. toString prints only index, the date
 * fields, hours and detailData, and leaves out syncTime, timestamp, label, flag, tag and id.
 */
package com.melsavia.android_melsavia_ble.model;

import java.util.Arrays;

public class HeartRateData extends BaseModel {


	private long syncTime;//数据同步完成的时间
	
	
    private long timestamp;
    private String  label;
    private int year,month,day;
    private int week;
    private int hours;
    private int flag;
    private String tag;
    private int index;//心率索引
    private int id;
    /**
     * Elements are boxed Integer, so any of them may be null; Arrays.toString in toString prints
     * such elements as "null".
     */
    private Integer[] detailData;
    
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    

	public int getHours() {
		return hours;
	}
	


	/**
	 * The array is handed back by reference, not copied, so a caller's changes to it alter this
	 * record.
	 */
	public Integer[] getDetailData() {
		return detailData;
	}

	/**
	 * Keeps the caller's array itself, so later writes to that array show up here.
	 */
	public void setDetailData(Integer[] detailData) {
		this.detailData = detailData;
	}

	/**
	 * Returns this, unlike the other setters, so it can be chained, as in new
	 * HeartRateData().setHours(8).
	 */
	public HeartRateData setHours(int hours) {
		this.hours = hours;
		return this;

	}

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeek() {
        return week;
    }

    public void setWeek(int week) {
        this.week = week;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }


    public long getSyncTime() {
		return syncTime;
	}

	public void setSyncTime(long syncTime) {
		this.syncTime = syncTime;
	}





	public HeartRateData() {
        super();
    }

  

    @Override
    public String toString() {
        return "TB_heartrate_data{" +
                ", index=" + index +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", week=" + week +
                ", hours=" + hours +
                ", detail_data='" + Arrays.toString(detailData) + '}';
    }

}
