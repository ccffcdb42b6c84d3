/*
 * Decodes a current-data packet through parseData into date and step fields. getDay lets callers
 * test for the 0xFF end marker, and getSportSteps returns the steps as text.
 */
package com.melsavia.android_melsavia_ble.model;

import android.content.Context;

import com.melsavia.android_melsavia_ble.util.ByteConverter;

import java.util.Arrays;

/**
 * 当前数据 (0x29)：字节 4-6 为年-2000、月-1、日-1，三字节都是 0xFF 表示数据已取完；
 * 字节 7-10 为步数（小端序）。
 */
public class CurrData0x29 extends BaseModel {
    private int year;
    private int month;
    private int day;
    private int steps;

    public static CurrData0x29 parseData(byte[] data, Context context) {
        CurrData0x29 curr = new CurrData0x29();
        // Each one-byte slice is read unsigned, so 0xFF gives 255 and can match the end marker.
        int y = ByteConverter.toInt(Arrays.copyOfRange(data, 4, 5));
        int m = ByteConverter.toInt(Arrays.copyOfRange(data, 5, 6));
        int d = ByteConverter.toInt(Arrays.copyOfRange(data, 6, 7));
        // The marker keeps 0xFF in all three fields instead of applying the offsets. Otherwise the
        // month and day bytes are zero-based, so a byte of 0 becomes 1.
        if (y == 0xFF && m == 0xFF && d == 0xFF) {
            curr.year = 0xFF;
            curr.month = 0xFF;
            curr.day = 0xFF;
        } else {
            curr.year = y + 2000;
            curr.month = m + 1;
            curr.day = d + 1;
        }
        // Four bytes, little-endian: 0x10 0x27 0x00 0x00 is 10000 steps. Arrays.copyOfRange
        // zero-fills positions past the end of data, so a short packet gives smaller values rather
        // than an error, as long as each start index is within the array.
        curr.steps = ByteConverter.toInt(Arrays.copyOfRange(data, 7, 11));
        return curr;
    }

    public int getDay() {
        return day;
    }

    public String getSportSteps() {
        return String.valueOf(steps);
    }

    @Override
    public String toString() {
        return "CurrData0x29 [" + year + "-" + month + "-" + day + ", steps=" + steps + "]";
    }
}
