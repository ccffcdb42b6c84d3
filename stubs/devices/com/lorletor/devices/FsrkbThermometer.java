package com.lorletor.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * 替身：飞思瑞克 FSRKB-EWQ01 耳温枪 (BLE)，由 ScaleDevice 连接，MeasureTemperatrueFragment 使用。
 * 服务 0x1910，通知 0xFFF2，12 字节一包：[0xFE][0xFD][0x1A][类型][0][高字节][低字节][0…]。
 * 读数包：第 5、6 字节为体温 (0.1 °C)；状态包：第 5 字节 0xEE，第 6 字节为状态码
 * (1 体温过低、2 体温过高、3 环境过低、4 环境过高、5 电压低、6 测量错误)。手机打开通知后扣一次扳机，发出一包。
 */
public class FsrkbThermometer extends GattPeripheral {

    static final UUID SERVICE = uuid16(0x1910);
    static final UUID DATA = uuid16(0xfff2);

    private final int high;
    private final int low;
    private BluetoothGattCharacteristic notify;

    private FsrkbThermometer(int high, int low) {
        super("FSRKB-EWQ01", "00:A0:50:00:00:09");
        this.high = high;
        this.low = low;
    }

    /** 量得 tenths × 0.1 °C */
    public static FsrkbThermometer reading(int tenths) {
        return new FsrkbThermometer(tenths >> 8, tenths & 0xFF);
    }

    /** 报告状态码 state */
    public static FsrkbThermometer state(int state) {
        return new FsrkbThermometer(0xEE, state);
    }

    @Override
    protected void buildServices(List<BluetoothGattService> services) {
        notify = notifyingService(services, SERVICE, DATA);
    }

    @Override
    protected void onSubscribed(BluetoothGattCharacteristic characteristic) {
        // Exactly one packet goes out per subscription, standing in for a single trigger pull; a
        // real thermometer sends another packet for every measurement.
        byte[] packet = new byte[12];
        packet[0] = (byte) 0xFE;
        packet[1] = (byte) 0xFD;
        packet[2] = 0x1A;
        packet[3] = (byte) (high == 0xEE ? 2 : 1);
        packet[5] = (byte) high;
        packet[6] = (byte) low;
        send(notify, packet);
    }
}
