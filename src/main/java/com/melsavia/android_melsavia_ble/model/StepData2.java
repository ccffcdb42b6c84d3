/*
 * Mutable holder for one motion-record detail. toString builds the JSON by hand: activity 3, step
 * 120, distance 0.08 and count 2 give {"activity":3,"step":120,"distance":0.08,"count":2}.
 */
package com.melsavia.android_melsavia_ble.model;

/**
 * 运动记录的明细：活动量、步数、距离、次数，toString 为 SportData 中保存的明细 JSON
 */
public class StepData2 {
    private int activity;
    private int step;
    private double distance;
    private int count;

    public void setActivity(int activity) {
        this.activity = activity;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public String toString() {
        // Built by plain concatenation. distance goes through Double.toString, so 80 prints as
        // 80.0.
        return "{\"activity\":" + activity + ",\"step\":" + step + ",\"distance\":" + distance + ",\"count\":" + count + "}";
    }
}
