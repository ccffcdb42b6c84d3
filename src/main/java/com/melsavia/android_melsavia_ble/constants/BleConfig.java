/*
 * Fixed UUIDs for the band's GATT service, its plain-write and long-write characteristics, three
 * notification characteristics and the configuration descriptor.
 */
package com.melsavia.android_melsavia_ble.constants;

import java.util.UUID;

/**
 * 手环的 GATT 服务与特征。手环厂商的私有 UUID 在代码中没有给出，这里取蓝牙基础 UUID 上的 0xFF20 段；
 * 描述符为标准的 Client Characteristic Configuration (0x2902)。
 */
public class BleConfig {
    public static final UUID SERVICE_UUID = UUID.fromString("0000ff20-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ff21-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID1 = UUID.fromString("0000ff22-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID2 = UUID.fromString("0000ff23-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID3 = UUID.fromString("0000ff24-0000-1000-8000-00805f9b34fb");
    public static final UUID LONG_WRITE_UUID = UUID.fromString("0000ff25-0000-1000-8000-00805f9b34fb");
    /**
     * Under the Bluetooth standard, a client writes to this descriptor on a characteristic to
     * switch its notifications on.
     */
    public static final UUID DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
