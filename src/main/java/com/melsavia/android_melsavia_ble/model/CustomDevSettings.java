/*
 * Keeps the payload bytes that follow the 4-byte header and prints them in toString. parseSettings
 * returns this so the call can be chained.
 */
package com.melsavia.android_melsavia_ble.model;

import java.util.Arrays;

/**
 * 自定义设备设置 (0x4F)：帧头 4 字节之后的设置字节
 */
public class CustomDevSettings extends BaseModel {
    private byte[] settings;

    public BaseModel parseSettings(byte[] data) {
        // Math.min keeps the start index inside the array, so a packet of 4 bytes or fewer gives
        // an empty settings array instead of an exception.
        settings = Arrays.copyOfRange(data, Math.min(4, data.length), data.length);
        return this;
    }

    @Override
    public String toString() {
        return "CustomDevSettings " + Arrays.toString(settings);
    }
}
