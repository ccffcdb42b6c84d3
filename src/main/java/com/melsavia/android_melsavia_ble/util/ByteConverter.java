/*
 * Static helpers that turn packet byte slices into unsigned numbers in either byte order, or into
 * a colon-separated address string.
 */
package com.melsavia.android_melsavia_ble.util;

/**
 * 手环数据的字节转换
 */
public class ByteConverter {

    /**
     * 小端序无符号整数：低字节在前，例如 {0x34, 0x12} 为 0x1234
     */
    public static int toInt(byte[] bytes) {
        int value = 0;
        // Walks from the last byte to the first, so byte 0 ends up lowest. With more than 4 bytes,
        // only the first four survive the shifts. A top byte of 0x80 or above makes the int
        // negative; the same holds for toIntValue.
        for (int i = bytes.length - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * 大端序无符号整数：高字节在前，例如版本号 {1, 2, 3, 4} 为 0x01020304
     */
    public static int toIntValue(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /**
     * 蓝牙地址，例如 {0xAA, 0xBB, 0xCC, 0xDD, 0xEE, 0xFF} 为 "AA:BB:CC:DD:EE:FF"
     */
    public static String toAddress(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(':');
            }
            sb.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return sb.toString();
    }
}
