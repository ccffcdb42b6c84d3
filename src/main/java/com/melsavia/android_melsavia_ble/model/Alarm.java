/*
 * Alarm value object with setters only. toString is its one readable output; the values are stored
 * as given, with no range checks.
 */
package com.melsavia.android_melsavia_ble.model;

/**
 * 手环闹钟
 */
public class Alarm extends BaseModel {
    private int id;
    private int type;
    private int repeat;
    private int hour;
    private int minute;

    public void setId(int id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    @Override
    public String toString() {
        return "Alarm [id=" + id + ", type=" + type + ", repeat=" + repeat + ", hour=" + hour + ", minute=" + minute + "]";
    }
}
