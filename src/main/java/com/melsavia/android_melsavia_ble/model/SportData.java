/*
 * Decodes one activity record from a device byte frame and derives a calorie value, a percent of a
 * caller-supplied divisor and a detail string. fromBytes reads the same date layout as the sleep
 * record. The sport type at byte 9 then picks a branch: types 1 and 7 read steps and distance,
 * other types below 128 read a repetition count, and types 128 and up use calories. Each branch
 * fills a StepData2 and keeps only its toString form in detailData. isEmpty recognises the all-255
 * date that fromBytes writes for unset date bytes.
 */
package com.melsavia.android_melsavia_ble.model;

import android.content.Context;

import com.melsavia.android_melsavia_ble.util.ByteConverter;

import java.util.Arrays;
import java.util.Calendar;

public class SportData extends BaseModel {
    private static final long serialVersionUID = 1L;

    //数据索引编号
    public int index;
    //时间戳
    private long timestamp;
    //运动类型，字节，长度1个
    private int sportType;
    //数据来自何种设备
    private String sourceData;
    //所消耗的能量
    private double calorie;//原始数据乘以0.1，保留一位小数
    //百分比
    private int percent;
    //年
    private int year;
    //月
    private int month;
    //日
    private int day;
    //一年中的第几周，根据年月日计算得出
    private int week;
    //开始时间点
    private int startTime;
    //结束时间点
    private int endTime;
    //运动阶段其他数据
    private String detailData;
    //保留字节
    private int reserved1;
    //保留字节
    private int reserved2;

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sporttype) {
        this.sportType = sporttype;
    }

    public String getSourceData() {
        return sourceData;
    }

    public void setSourceData(String data_from) {
        this.sourceData = data_from;
    }

    public double getCalorie() {
        return calorie;
    }

    public void setCalorie(double calories) {
        this.calorie = calories;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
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

    public String getDetailData() {
        return detailData;
    }

    public void setDetailData(String detail_data) {
        this.detailData = detail_data;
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
    public static SportData fromBytes(byte[] data, Context context,int step) {
        // The bytes read are index 4–5, year 6, month 7, day 8, type 9, start 10–11, end 12–13,
        // activity 14–15 and calories 16–17. Count or steps come from 18–19, plus distance from
        // 20–21, depending on the type.
        SportData sportData = new SportData();

        int index = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 6));
        sportData.setIndex(index);
        //年
        int year = ByteConverter.toInt(Arrays.copyOfRange(data, 6,7));
        sportData.setYear(year+2000);
        //月
        int month = ByteConverter.toInt(Arrays.copyOfRange(data, 7,8));
        sportData.setMonth(month+1);
        //天
        int day = ByteConverter.toInt(Arrays.copyOfRange(data, 8,9));
        sportData.setDay(day+1);
        // Unset date bytes (0xff) are kept as 255 rather than 2255 or 256. When all three are
        // unset, isEmpty returns true.
        if(sportData.getYear()-2000==0xff){
            sportData.setYear(255);
        }
        if(sportData.getMonth()-1==0xff){
            sportData.setMonth(255);
        }
        if(sportData.getDay()-1==0xff){
            sportData.setDay(255);
        }
        //初始化日历
        Calendar mCalendar = Calendar.getInstance();
        // The month byte goes in unchanged because Calendar months start at zero. The week is
        // taken from the raw bytes under the default locale's week rules.
        mCalendar.set(year + 2000, month, day + 1);
        sportData.setWeek(mCalendar.get(Calendar.WEEK_OF_YEAR));
        // This decoder always writes reserved1 as 0.
        sportData.setReserved1(0x00);
        //运动类型
        int sportType = ByteConverter.toInt(Arrays.copyOfRange(data, 9,10));
        sportData.setSportType(sportType);
        //开始时间
        int startTime = ByteConverter.toInt(Arrays.copyOfRange(data, 10,12));
        sportData.setStartTime(startTime);
        //结束时间
        int endTime = ByteConverter.toInt(Arrays.copyOfRange(data, 12,14));
        sportData.setEndTime(endTime);
        //热量消耗
        double calorie = ByteConverter.toInt(Arrays.copyOfRange(data, 16,18));
        // Rounds to one decimal in float. Raw 123 gives 123 * 0.1f * 10 = 123, Math.round gives
        // 123, then 123f / 10 = 12.3. The cast applies to the rounded value, so the division is
        // done in float rather than as an integer division that would drop the decimal.
        double r_calorie = (float) Math.round(calorie*0.1f*10)/10;//四舍五入保留小数点后一位
        sportData.setCalorie(r_calorie);
        if (sportType < 128){
            if (sportType == 1 || sportType == 7){
                //类型 1 和 7：步数和距离
                StepData2 stepData = new StepData2();
                //步数
                int stepCount = ByteConverter.toInt(Arrays.copyOfRange(data, 18,20));
                stepData.setStep(stepCount);
                //距离
                double distance = ByteConverter.toInt(Arrays.copyOfRange(data, 20,22));
                // This uses the same one-decimal rounding as the calories, so raw 456 becomes
                // 45.6.
                double r_distance = (float) Math.round(distance*0.1f*10)/10;
                stepData.setDistance(r_distance);
                //其他数据
                int active = ByteConverter.toInt(Arrays.copyOfRange(data, 14,16));
                stepData.setActivity(active);
                sportData.setDetailData(stepData.toString());
                //百分比
                if (stepData.getStep() == 0){
                    sportData.setPercent(1);
                }else{
                    sportData.setPercent( stepData.getStep()*100/step);
                }
            }else{
                //其他类型：运动次数
                StepData2 stepData = new StepData2();
                int active = ByteConverter.toInt(Arrays.copyOfRange(data, 14,16));
                stepData.setActivity(active);
                //运动次数
                int count = ByteConverter.toInt(Arrays.copyOfRange(data, 18,20));
                stepData.setCount(count);

                sportData.setDetailData(stepData.toString());
                //百分比
                if (stepData.getCount() == 0){
                    sportData.setPercent(1);
                }else{
                    sportData.setPercent(stepData.getCount()*100/step);
                }
            }
        }else if (sportType >= 128){
            //类型 >= 128：按卡路里计算百分比
            StepData2 stepData = new StepData2();
            //百分比
            if (sportData.getCalorie() == 0){
                sportData.setPercent(1);
            }else{
                // The cast binds to getCalorie() before the multiply, so 12.3 calories with step
                // 50 gives 12 * 100 / 50 = 24. Zero calories report 1 percent.
                sportData.setPercent((int) sportData.getCalorie()*100/step);
            }
            int active = ByteConverter.toInt(Arrays.copyOfRange(data, 14,16));
            stepData.setActivity(active);

            sportData.setDetailData(stepData.toString());
        }

        return sportData;
    }

    /**
     * Returns true only when year, month and day all hold the 255 marker set by fromBytes.
     */
    public boolean isEmpty() {
        return (this.year == 255 && this.month == 255 && this.day == 255);
    }

    @Override
    public String toString() {
        // This is debug text; percent, timestamp and sourceData are not included.
        return "TB_v3_sport_data{" +
                ", sport_type=" + sportType +
                ", calorie=" + calorie +
                ", year=" + year +
                ", month=" + month +
                ", day=" + day +
                ", week=" + week +
                ", start_time=" + startTime +
                ", end_time=" + endTime +
                ", detail_data='" + detailData +
                ", index=" + index +
                '}';
    }
}
