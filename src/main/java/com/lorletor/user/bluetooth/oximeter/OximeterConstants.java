/*
 * Shared connection state codes and the Bluetooth LE UUIDs used to find the oximeter's service,
 * its notify characteristic, a secondary service and the descriptor that enables notifications.
 */
package com.lorletor.user.bluetooth.oximeter;

import java.util.UUID;

public class OximeterConstants {
    public static final int STATE_CONNECTED = 2003;
    public static final int STATE_DISCONNECTED = 2004;
    public static final String PROJECT_URL = "https://code.example/spo2-ble/SpO2-BLE-for-Android";

    public static final UUID SERVICE_UUID = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");


    public static final UUID SECONDARY_SERVICE_UUID = UUID.fromString("00005343-0000-1000-8000-00805F9B34FB");
    /**
     * 0x2902 is the standard Client Characteristic Configuration descriptor, written to switch
     * characteristic notifications on.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
