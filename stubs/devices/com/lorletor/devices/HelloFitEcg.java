package com.lorletor.devices;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;
import java.util.UUID;

/**
 * 替身：hellofit HC-201B 单导心电仪 (BLE，名字 "HFH" + 4 位字母数字 + 3 位数字)，由 EcgDevice 连接，
 * MeasureXDFragment 使用。命令写到 0xFFF6：[长度][命令字节]，补零到 15 字节；数据从 0xFFF7 通知。
 * 收到 FF0000 (闲置) 答一个状态包 04 FF 00 01 (设备就绪)；收到 FF0403010000 开始记录，
 * 按给定心率以 125 Hz 实时发数据包，收到 FF0403000000 停止。
 * 数据包：19 字节包头 [长度][序号 2 字节][0…]，第 19 字节为导联状态 (0 = 接触良好)，
 * 其后 20 个采样点，每点两字节高位在前；所有字节都小于 0xF0，包里不会出现驱动当作命令回显的 FF01/FF02。
 */
public class HelloFitEcg extends GattPeripheral {

    static final UUID SERVICE = uuid16(0xfff0);
    static final UUID WRITE = uuid16(0xfff6);
    static final UUID NOTIFY = uuid16(0xfff7);
    private static final int SAMPLE_RATE = 125;
    private static final int PER_PACKET = 20;

    private final int heartRate;
    private BluetoothGattCharacteristic notify;
    private volatile boolean recording;
    private int sample;
    private int sequence;

    public HelloFitEcg(int heartRate) {
        super("HFH0A1B001", "00:A0:50:00:00:11");
        this.heartRate = heartRate;
    }

    @Override
    protected void buildServices(List<BluetoothGattService> services) {
        BluetoothGattService service = service(SERVICE);
        characteristic(service, WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE);
        notify = characteristic(service, NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        services.add(service);
    }

    @Override
    protected void onCommand(BluetoothGattCharacteristic characteristic, byte[] value) {
        StringBuilder hex = new StringBuilder();
        for (int i = 1; i <= value[0] && i < value.length; i++) {
            hex.append(String.format("%02X", value[i]));
        }
        String command = hex.toString();
        if ("FF0000".equals(command)) {
            byte[] status = new byte[15];
            status[0] = 4;
            status[1] = (byte) 0xFF;
            status[3] = 1;
            send(notify, status);
        } else if ("FF0403010000".equals(command) && !recording) {
            recording = true;
            stream(1000 * PER_PACKET / SAMPLE_RATE, () -> {
                if (recording) {
                    send(notify, packet());
                }
                return recording;
            });
        } else if ("FF0403000000".equals(command)) {
            recording = false;
        }
    }

    private byte[] packet() {
        byte[] packet = new byte[20 + PER_PACKET * 2];
        packet[0] = (byte) (packet.length - 1);
        packet[1] = (byte) (sequence / 0xE0 % 0xE0);
        packet[2] = (byte) (sequence % 0xE0);
        sequence++;
        for (int i = 0; i < PER_PACKET; i++) {
            int value = level(sample++);
            packet[20 + i * 2] = (byte) (value >> 8);
            packet[21 + i * 2] = (byte) Math.min(value & 0xFF, 0xEF);
        }
        return packet;
    }

    /** 基线 600，每个心动周期一个 QRS 波 (Q 480，R 1600，S 420，共 13 个采样点) 和一个 T 波 (700) */
    private int level(int n) {
        int period = SAMPLE_RATE * 60 / heartRate;
        int phase = n % period;
        int[] qrs = {600, 520, 480, 900, 1300, 1600, 1600, 1300, 900, 420, 480, 540, 600};
        if (phase < qrs.length) {
            return qrs[phase];
        }
        int t = phase - period / 3;
        if (t >= 0 && t < 12) {
            return 600 + 100 * (6 - Math.abs(t - 6)) / 6;
        }
        return 600;
    }
}
