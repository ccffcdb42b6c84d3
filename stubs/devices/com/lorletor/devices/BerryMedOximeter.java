package com.lorletor.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * 替身：贝瑞 BerryMed 指夹血氧仪 (BLE，名字 "BerryMed…")，由 OximeterConnector 连接，MeasureXYangFragment 使用。
 * 手机打开通知后每 100 毫秒发一个 10 字节的通知 = 两个 BCI 帧：
 * [0x80 | 信号强度][波形][bit6 = 脉率 bit7][脉率低 7 位][血氧]，后四个字节最高位为 0。
 * 手指放入 (finger) 之前血氧 127、脉率 255 (无效值)，放入后为给定的读数。
 */
public class BerryMedOximeter extends GattPeripheral {

    static final UUID SERVICE = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    static final UUID RECEIVE = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");

    private volatile int spo2 = 127;
    private volatile int pulse = 255;
    private BluetoothGattCharacteristic receive;

    public BerryMedOximeter() {
        super("BerryMed-01", "00:A0:50:00:00:07");
    }

    /** 手指放入，读数稳定为 spo2 / pulse */
    public void finger(int spo2, int pulse) {
        this.pulse = pulse;
        this.spo2 = spo2;
    }

    @Override
    protected void buildServices(List<BluetoothGattService> services) {
        receive = notifyingService(services, SERVICE, RECEIVE);
    }

    @Override
    protected void onSubscribed(BluetoothGattCharacteristic characteristic) {
        final int[] wave = {0};
        stream(100, () -> {
            byte[] value = new byte[10];
            for (int f = 0; f < 2; f++) {
                wave[0] = (wave[0] + 9) % 100;
                // Signal strength is fixed (4 with a finger, 0 without) and the wave is a ramp
                // stepping by 9 modulo 100, where a real oximeter sends measured values.
                value[f * 5] = (byte) (spo2 == 127 ? 0x80 : 0x84);
                value[f * 5 + 1] = (byte) wave[0];
                value[f * 5 + 2] = (byte) ((pulse & 0x80) >> 1);
                value[f * 5 + 3] = (byte) (pulse & 0x7f);
                value[f * 5 + 4] = (byte) spo2;
            }
            send(receive, value);
            return true;
        });
    }
}
