/*
 * Holds one cuff pressure reading as separate high and low bytes taken from frame slots 3 and 4.
 * getPressureHL() joins them into one value. Parceling carries only the two bytes, in that order,
 * and not the head.
 */
package com.lorletor.user.bluetooth.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 袖带压力帧：FD FD FB 压力高字节 压力低字节
 */
public class Pressure implements Parcelable {
    private Head head;
    private int pressureH;
    private int pressureL;

    public Pressure() {
    }

    /**
     * cmds needs at least five entries.
     */
    public void analysis(int[] cmds) {
        pressureH = cmds[3];
        pressureL = cmds[4];
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public int getPressureHL() {
        // Expects both parts in 0–255; for example, high 1 and low 44 give 256 + 44 = 300.
        return (pressureH << 8) + pressureL;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pressureH);
        dest.writeInt(pressureL);
    }

    public static final Creator<Pressure> CREATOR = new Creator<Pressure>() {
        @Override
        public Pressure createFromParcel(Parcel source) {
            Pressure pressure = new Pressure();
            pressure.pressureH = source.readInt();
            pressure.pressureL = source.readInt();
            return pressure;
        }

        @Override
        public Pressure[] newArray(int size) {
            return new Pressure[size];
        }
    };
}
