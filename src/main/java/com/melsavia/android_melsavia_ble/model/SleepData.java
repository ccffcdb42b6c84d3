/*
 * Holds one sleep record decoded from a device byte frame, plus its date, a derived week number
 * and optional segmented-sleep times. fromBytes is the only code here that fills it from raw
 * bytes. It reads fixed offsets, adds 2000 to the year and one to the month and day, and keeps 255
 * as a marker for unset date bytes. It then computes the week with a Calendar and reads a
 * three-field segment tail only when the frame is longer than 17 bytes. The other members are
 * plain accessors and a debug string.
 */
package com.melsavia.android_melsavia_ble.model;

import android.content.Context;

import com.melsavia.android_melsavia_ble.util.ByteConverter;

import java.util.Arrays;
import java.util.Calendar;

public class SleepData extends BaseModel {
    private static final long serialVersionUID = 1L;

    /**
     数据索引编号
     */
    public int index;
    /**
     时间戳
     */
    private long timestamp;
    /**
     睡眠类型
     字节，长度1个
     */
    private int sleepType;

    /**
     数据来自何种设备
     */
    private String dataFrom;

    /**
     年
     */
    private int year;
    /**
     月
     */
    private int month;
    /**
     日
     */
    private int day;
    /**
     一年中的第几周，根据年月日计算得出
     */
    private int week;
    /**
     开始时间点
     */
    private int startTime;
    /**
     结束时间点
     */
    private int endTime;
    /**
     活动强度
     */
    private int activity;

    /**
     保留字节
     */
    private int reserved1;

    /**
     保留字节
     */
    private int reserved2;

    /**
     *分段睡眠模式，未读取时为 -1
     */
    private int segmentMode = -1;
    /**
     *分段睡眠起始时间，未读取时为 -1
     */
    private int segmentStartTime = -1;
    /**
     * 分段睡眠结束时间，未读取时为 -1
     */
    private int segmentEndTime = -1;

    public int getSegmentMode() {
        return segmentMode;
    }

    public void setSegmentMode(int segmentMode) {
        this.segmentMode = segmentMode;
    }

    public int getSegmentStartTime() {
        return segmentStartTime;
    }

    public void setSegmentStartTime(int segmentStartTime) {
        this.segmentStartTime = segmentStartTime;
    }

    public int getSegmentEndTime() {
        return segmentEndTime;
    }

    public void setSegmentEndTime(int segmentEndTime) {
        this.segmentEndTime = segmentEndTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSleepType() {
        return sleepType;
    }

    public void setSleepType(int sleepType) {
        this.sleepType = sleepType;
    }

    public String getDataFrom() {
        return dataFrom;
    }

    public void setDataFrom(String data_from) {
        this.dataFrom = data_from;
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

    public int getStartTime() {
        return startTime;
    }

    public void setStartTime(int start_time) {
        this.startTime = start_time;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int end_time) {
        this.endTime = end_time;
    }

    public int getActivity() {
        return activity;
    }

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public int getReserved1() {
        return reserved1;
    }

    public void setReserved1(int reserved1) {
        this.reserved1 = reserved1;
    }

    public int getReserved2() {
        return reserved2;
    }

    public void setReserved2(int reserved2) {
        this.reserved2 = reserved2;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 通过字节数据生成该对象。
     * @param data 字节数据。
     * @return 对象。
     */
    public static SleepData fromBytes(byte[] data, Context context) {
        // Bytes 0 to 3 and byte 9 are not read. The layout used is index 4–5, year 6, month 7, day
        // 8, start 10–11, end 12–13, activity 14–15 and type 16, each decoded by
        // ByteConverter.toInt on a copied slice.
        SleepData sleepData = new SleepData();

        int index = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 6));
        sleepData.setIndex(index);
        int year = ByteConverter.toInt(Arrays.copyOfRange(data, 6,7));
        // The stored year is the byte plus 2000, and the month and day are the byte plus one, so
        // raw bytes 24, 0, 0 give 2024, 1, 1.
        sleepData.setYear(year+2000);
        int month = ByteConverter.toInt(Arrays.copyOfRange(data, 7,8));
        sleepData.setMonth(month+1);
        int day = ByteConverter.toInt(Arrays.copyOfRange(data, 8,9));
        sleepData.setDay(day+1);
        // A date byte of 0xff would otherwise become 2255 or 256. These checks store exactly 255
        // instead so the unset marker survives; a month byte of 0xff gives 256 - 1 == 0xff, which
        // sets the month to 255.
        if(sleepData.getYear()-2000==0xff){
            sleepData.setYear(255);
        }
        if(sleepData.getMonth()-1==0xff){
            sleepData.setMonth(255);
        }
        if(sleepData.getDay()-1==0xff){
            sleepData.setDay(255);
        }
        //初始化日历
        Calendar mCalendar = Calendar.getInstance();
        // Calendar months are zero-based, so the raw month byte is passed unchanged while the day
        // gets its +1. The week is taken from the raw bytes, not the 255-adjusted fields.
        // Calendar.getInstance uses the default locale, so WEEK_OF_YEAR follows that locale's week
        // rules.
        mCalendar.set(year + 2000, month, day + 1);
        sleepData.setWeek(mCalendar.get(Calendar.WEEK_OF_YEAR));
        //开始时间
        int startTime = ByteConverter.toInt(Arrays.copyOfRange(data, 10,12));
        sleepData.setStartTime(startTime);
        //结束时间
        int endTime = ByteConverter.toInt(Arrays.copyOfRange(data, 12,14));
        sleepData.setEndTime(endTime);
        //活动强度
        int active = ByteConverter.toInt(Arrays.copyOfRange(data, 14,16));
        sleepData.setActivity(active);

        /**睡眠类型 */
        int sleepType = ByteConverter.toInt(Arrays.copyOfRange(data, 16,17));
        sleepData.setSleepType(sleepType);

        // Frames of 17 bytes or fewer leave the three segment fields at -1. Arrays.copyOfRange
        // zero-fills ranges past the end, so a frame of 18 to 21 bytes reads the missing tail
        // bytes as zero.
        if (data.length>17){
            //第17个字节：分段睡眠模式
            int segmentMode = ByteConverter.toInt(Arrays.copyOfRange(data, 17,18));
            sleepData.setSegmentMode(segmentMode);
            //第18-19字节：分段睡眠起始时间
            int segmentStartTime = ByteConverter.toInt(Arrays.copyOfRange(data, 18,20));
            sleepData.setSegmentStartTime(segmentStartTime);
            //第20-21字节：分段睡眠结束时间
            int segmentEndTime = ByteConverter.toInt(Arrays.copyOfRange(data, 20,22));
            sleepData.setSegmentEndTime(segmentEndTime);
        }

        return sleepData;
    }

    @Override
    public String toString() {
        // This is debug text only; timestamp and the reserved fields are left out.
        return "TB_v3_sleep_data [sleep_type="
                + sleepType + ", data_from=" + dataFrom + ", year=" + year
                + ", month=" + month + ", day=" + day + ", week=" + week
                + ", start_time=" + startTime + ", end_time=" + endTime
                + ", activity=" + activity + ", index=" + index+
                ", segment_mode="+segmentMode+", segment_start_time="+segmentStartTime+", segment_end_time="+segmentEndTime+"]";
    }
}
