/*
 * Reads a status byte at the given offset, then turns each following byte pair into a signed
 * sample using bytesToInt.
 */
package com.lorletor.user.bluetooth.until;

import java.util.ArrayList;

/**
 * 心电数据包解析
 */
public class PacketParser {

    /**
     * 从 offset 起取 length 个字节，高位在前，按无符号拼成整数
     */
    public static int bytesToInt(byte[] bytes, int offset, int length) {
        int value = 0;
        // Stops at the array end, so a short array yields fewer bytes; {0x01,0x02} at offset 0,
        // length 2, gives 258.
        for (int i = offset; i < offset + length && i < bytes.length; i++) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * offset 处为状态字节（0 表示导联接触良好，数据有效），其后每两个字节为一个有符号采样点，高位在前。
     * 数据包不足 offset + 1 个字节时返回 null。
     */
    public static MeasureData parsePacket(byte[] bytes, int offset) {
        if (bytes == null || bytes.length <= offset) {
            return null;
        }
        MeasureData data = new MeasureData();
        data.setStatus(bytes[offset] & 0xFF);
        data.setValid(data.getStatus() == 0);
        ArrayList<Integer> waveform = new ArrayList<Integer>();
        // A trailing odd byte is skipped, because a pair needs i + 1 in range.
        for (int i = offset + 1; i + 1 < bytes.length; i += 2) {
            // The short cast restores the sign; bytes 0xFF 0xFE give 65534, which becomes -2.
            waveform.add((int) (short) bytesToInt(bytes, i, 2));
        }
        data.setWaveform(waveform);
        return data;
    }
}
