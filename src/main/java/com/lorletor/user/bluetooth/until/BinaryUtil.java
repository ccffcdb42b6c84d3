/*
 * Converts between single bytes and base-2 text.
 */
package com.lorletor.user.bluetooth.until;

/**
 * 字节与二进制字符串互转
 */
public class BinaryUtil {

    /**
     * 8 位二进制字符串，高位在前，例如 0x05 为 "00000101"
     */
    public static String byteToBinaryString(byte b) {
        // The & 0xFF keeps a negative byte to 8 digits instead of 32; (byte) 0x85 gives
        // "10000101".
        String s = Integer.toBinaryString(b & 0xFF);
        while (s.length() < 8) {
            s = "0" + s;
        }
        return s;
    }

    public static int binaryStringToInt(String binary) {
        return Integer.parseInt(binary, 2);
    }

    public static byte binaryStringToByte(String binary) {
        // The cast keeps only the low 8 bits, so "11111111" gives -1; non-binary text throws
        // NumberFormatException.
        return (byte) Integer.parseInt(binary, 2);
    }
}
