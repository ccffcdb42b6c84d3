/*
 * Holds one blood pressure measurement: checkShrink, checkDiastole, checkHeartRate and
 * bluetoothName, each filled by its own setter. The ints stay 0 and the name stays null until set.
 */
package com.lorletor.user.bluetooth.until.maibobo;

/**
 * 一次血压测量的结果
 */
public class MeasurementResult {
    private int checkShrink;
    private int checkDiastole;
    private int checkHeartRate;
    private String bluetoothName;

    public void setCheckShrink(int checkShrink) {
        this.checkShrink = checkShrink;
    }

    public void setCheckDiastole(int checkDiastole) {
        this.checkDiastole = checkDiastole;
    }

    public void setCheckHeartRate(int checkHeartRate) {
        this.checkHeartRate = checkHeartRate;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }
}
