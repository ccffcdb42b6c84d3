/*
 * Immutable scan result. equals and hashCode use only the address, so sets and contains checks
 * treat repeated advertisements from one band as one entry even when the name or RSSI differ.
 */
package com.melsavia.android_melsavia_ble.model;

/**
 * 搜索到的手环：广播名称、蓝牙地址与信号强度。两个手环地址相同即为同一个。
 */
public class WristBand {
    private String name;
    private String address;
    private int rssi;

    public WristBand(String name, String address, int rssi) {
        this.name = name;
        this.address = address;
        this.rssi = rssi;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public int getRssi() {
        return rssi;
    }

    /**
     * 型号代码，包含在广播名称中（如 "i5"、"V6"、"l01"），由 BleManager.getBandType 识别
     */
    public String getDeviceCode() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WristBand)) {
            return false;
        }
        WristBand other = (WristBand) o;
        // The comparison is null-safe: two bands that both have a null address are equal.
        return address == null ? other.address == null : address.equals(other.address);
    }

    @Override
    public int hashCode() {
        return address == null ? 0 : address.hashCode();
    }
}
