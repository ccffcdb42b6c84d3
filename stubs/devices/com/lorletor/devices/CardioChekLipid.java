package com.lorletor.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 替身：卡迪克 CardioChek PA 血脂仪 (BLE，名字 "CardioChek-xxxxx")，由 LipidMeterConnector 连接，MeasureXZFragment 使用。
 * 手机打开通知后发出一份测试报告，每 20 字节一个通知：
 * [0x55][0xAA][文本长度 2 字节高位在前][8 字节：年月日时分、试条批号][文本][2 字节校验和]，共 文本长度 + 14 字节；
 * 文本按行 "\r\n"：CHOL、HDL CHOL、TRIG、CALC LDL，每行 "名称: 数值 mmol/L"。
 */
public class CardioChekLipid extends GattPeripheral {

    static final UUID SERVICE = uuid16(0xffe0);
    static final UUID REPORT = uuid16(0xffe4);

    private final String report;
    private BluetoothGattCharacteristic notify;

    /** 总胆固醇、高密度、甘油三酯、低密度，单位 mmol/L；低于量程的项写成 "<数值" */
    public CardioChekLipid(String chol, String hdl, String trig, String ldl) {
        super("CardioChek-PA123", "00:A0:50:00:00:04");
        report = String.format(Locale.US, "\r\nCHOL: %s mmol/L\r\nHDL CHOL: %s mmol/L\r\nTRIG: %s mmol/L\r\nCALC LDL: %s mmol/L\r\n",
                chol, hdl, trig, ldl);
    }

    @Override
    protected void buildServices(List<BluetoothGattService> services) {
        notify = notifyingService(services, SERVICE, REPORT);
    }

    @Override
    protected void onSubscribed(BluetoothGattCharacteristic characteristic) {
        byte[] text = report.getBytes();
        byte[] frame = new byte[text.length + 14];
        frame[0] = 0x55;
        frame[1] = (byte) 0xAA;
        frame[2] = (byte) (text.length >> 8);
        frame[3] = (byte) text.length;
        // Date, time and strip lot are fixed bytes here whatever the test, where a real meter
        // reports those of the actual measurement.
        byte[] header = {26, 12, 17, 8, 30, 0x12, 0x34, 0x56};
        System.arraycopy(header, 0, frame, 4, header.length);
        System.arraycopy(text, 0, frame, 12, text.length);
        int sum = 0;
        for (int i = 0; i < frame.length - 2; i++) {
            sum += frame[i] & 0xFF;
        }
        frame[frame.length - 2] = (byte) (sum >> 8);
        frame[frame.length - 1] = (byte) sum;
        sendInPieces(notify, frame);
    }
}
