package com.lorletor.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * 替身：Holtek 体脂秤 (BLE，名字 "000FatScale01")，由 FatScaleDevice 连接，MeasureWeightFragment 使用。
 * 服务 0xFFF0，通知 0xFFF1。人站上去后 (手机打开通知即视为站上) 把稳定的体重连发三次，14 字节一包：
 * [0x02][0xDD][体重 0.1 kg 的高 6 位 (前两位为标志 00)][低 8 位][阻抗等 6 字节][第 10 字节：本次称量序号][3 字节]。
 */
public class HoltekFatScale extends GattPeripheral {

    static final UUID SERVICE = uuid16(0xfff0);
    static final UUID DATA = uuid16(0xfff1);

    private final int tenthsKg;
    private int sequence = 1;
    private BluetoothGattCharacteristic notify;

    public HoltekFatScale(int tenthsKg) {
        super("000FatScale01", "00:A0:50:00:00:05");
        this.tenthsKg = tenthsKg;
    }

    @Override
    protected void buildServices(List<BluetoothGattService> services) {
        notify = notifyingService(services, SERVICE, DATA);
    }

    @Override
    protected void onSubscribed(BluetoothGattCharacteristic characteristic) {
        final byte[] packet = new byte[14];
        packet[0] = 0x02;
        packet[1] = (byte) 0xDD;
        packet[2] = (byte) ((tenthsKg >> 8) & 0x3F);
        packet[3] = (byte) tenthsKg;
        packet[10] = (byte) sequence++;
        final int[] times = {3};
        stream(200, () -> {
            send(notify, packet);
            return --times[0] > 0;
        });
    }
}
