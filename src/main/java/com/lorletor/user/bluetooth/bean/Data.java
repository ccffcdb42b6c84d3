/*
 * Holds one blood pressure result. analysis() reads systolic, diastolic and pulse from fixed slots
 * of the decoded frame. Parceling carries only those three ints, so a copy rebuilt from a Parcel
 * has a null head.
 */
package com.lorletor.user.bluetooth.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 测量结果帧：FD FD FC 收缩压 舒张压 脉搏
 */
public class Data implements Parcelable {
    private Head head;
    private int sys;
    private int dia;
    private int pul;

    public Data() {
    }

    /**
     * cmds needs at least six entries, with 0–2 being the header; {0xFD,0xFD,0xFC,120,80,72} gives
     * sys 120, dia 80, pul 72.
     */
    public void analysis(int[] cmds) {
        sys = cmds[3];
        dia = cmds[4];
        pul = cmds[5];
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public int getSys() {
        return sys;
    }

    public int getDia() {
        return dia;
    }

    public int getPul() {
        return pul;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in createFromParcel.
        dest.writeInt(sys);
        dest.writeInt(dia);
        dest.writeInt(pul);
    }

    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel source) {
            Data data = new Data();
            data.sys = source.readInt();
            data.dia = source.readInt();
            data.pul = source.readInt();
            return data;
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };
}
