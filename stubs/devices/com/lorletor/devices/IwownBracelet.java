package com.lorletor.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * 替身：埃微 (iwown) 手环 "Bracelet-xxxx" (BLE)，由 com.melsavia 的 BleManager / ResponseParser 连接，
 * 绑定页 BindBraceletActivity 与首页 IndexFragment 使用。服务与特征按 BleConfig (0xFF20 段)。
 * 手机写来的帧 [0x21][0xFF][命令][长度][参数]，应答帧 [0x22][0xFF][命令][长度][数据]，从 NOTIFY_UUID1 每 20 字节一个通知发回：
 * 0x00 设备信息 (型号、版本、地址)，0x01 电量 (数据 [电量%])，
 * 0x29 当前数据 (数据 [年-2000][月-1][日-1][步数 4 字节小端]；手环里没有存着的记录，日期为 FF FF FF 表示已取完)，
 * 0x53 心率 (数据 [序号 2 字节小端][年-2000][月-1][日-1][时段][60 个每分钟心率])。其余命令不作应答。
 */
public class IwownBracelet extends GattPeripheral {

    static final UUID SERVICE = uuid16(0xff20);
    static final UUID WRITE = uuid16(0xff21);
    static final UUID NOTIFY1 = uuid16(0xff22);
    static final UUID NOTIFY2 = uuid16(0xff23);

    private final int battery;
    private final int steps;
    private final int heartRate;
    private BluetoothGattCharacteristic notify;

    public IwownBracelet(String name, int battery, int steps, int heartRate) {
        super(name, "C8:0F:10:00:5C:01");
        this.battery = battery;
        this.steps = steps;
        this.heartRate = heartRate;
    }

    @Override
    protected void buildServices(List<BluetoothGattService> services) {
        BluetoothGattService service = service(SERVICE);
        characteristic(service, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        notify = characteristic(service, NOTIFY1, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        characteristic(service, NOTIFY2, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        services.add(service);
    }

    @Override
    protected void onCommand(BluetoothGattCharacteristic characteristic, byte[] value) {
        if (value.length < 4 || value[0] != 0x21 || value[1] != (byte) 0xFF) {
            return;
        }
        switch (value[2]) {
            case 0x00:
                byte[] info = new byte[18];
                System.arraycopy("I5PR".getBytes(), 0, info, 2, 4);
                info[8] = 1;
                info[9] = 2;
                info[10] = 3;
                String[] mac = address.split(":");
                for (int i = 0; i < 6; i++) {
                    info[12 + i] = (byte) Integer.parseInt(mac[i], 16);
                }
                reply(0x00, info);
                break;
            case 0x01:
                reply(0x01, new byte[]{(byte) battery});
                break;
            case 0x29:
                reply(0x29, new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                        (byte) steps, (byte) (steps >> 8), (byte) (steps >> 16), (byte) (steps >> 24)});
                break;
            case 0x53:
                Calendar now = Calendar.getInstance();
                byte[] rates = new byte[66];
                rates[0] = 1;
                rates[2] = (byte) (now.get(Calendar.YEAR) - 2000);
                rates[3] = (byte) now.get(Calendar.MONTH);
                rates[4] = (byte) (now.get(Calendar.DAY_OF_MONTH) - 1);
                rates[5] = (byte) now.get(Calendar.HOUR_OF_DAY);
                for (int i = 0; i < 60; i++) {
                    rates[6 + i] = (byte) (heartRate + (i % 5) - 2);
                }
                reply(0x53, rates);
                break;
            default:
                break;
        }
    }

    private void reply(int command, byte[] data) {
        byte[] frame = new byte[4 + data.length];
        frame[0] = 0x22;
        frame[1] = (byte) 0xFF;
        frame[2] = (byte) command;
        frame[3] = (byte) data.length;
        System.arraycopy(data, 0, frame, 4, data.length);
        sendInPieces(notify, frame);
    }
}
