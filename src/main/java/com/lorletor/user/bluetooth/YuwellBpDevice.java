/*
 * Reads blood pressure from a Bluetooth LE Blood Pressure service. onServiceDiscovered stores the
 * measurement and intermediate cuff pressure characteristics, turns on indications for the first
 * at once and notifications for the second a second later. onCharacteristicChanged decodes
 * whichever value arrives. Final readings go to the handler as what 6 with systolic, diastolic and
 * pulse rate in a Bundle, and live cuff pressure goes as what 7 with the value in arg1, both in
 * mmHg.
 */
package com.lorletor.user.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Calendar;
import java.util.UUID;

@SuppressLint("NewApi")
public class YuwellBpDevice extends BaseGattDevice {

    /**
     * Standard Bluetooth SIG 16-bit identifiers expanded over the base UUID: 0x1810 is the
     * service, 0x2A35 the measurement and 0x2A36 the intermediate cuff pressure.
     */
    public final static UUID BP_SERVICE_UUID = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
    public final static UUID BP_MEASUREMENT_UUID = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
    public final static UUID INTERMEDIATE_CUFF_UUID = UUID.fromString("00002a36-0000-1000-8000-00805f9b34fb");

    /**
     * Kept in a field so the delayed thread can subscribe to it after this callback has returned.
     */
    private BluetoothGattCharacteristic cuffCharacteristic;

    public YuwellBpDevice(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected void onServiceDiscovered(BluetoothGattService gattService) {
        if (gattService.getUuid().equals(BP_SERVICE_UUID)) {
            cuffCharacteristic = gattService.getCharacteristic(INTERMEDIATE_CUFF_UUID);
            notifyCharacteristic2 = gattService.getCharacteristic(BP_MEASUREMENT_UUID);
            enableIndication(notifyCharacteristic2);
            // subscribe to the cuff pressure a second later
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Android's BluetoothGatt handles one operation at a time, so the pause
                        // spaces this descriptor write from the indication one. Running it on a
                        // new thread keeps the callback from blocking for that second.
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    enableNotification(cuffCharacteristic);
                }
            }).start();
        }
    }

    @Override
    protected void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        // Both characteristics start with the same flags byte, so it is read before the UUID check
        // and its unit bit applies to either value.
        int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        int unit = flag & 0x1;
        // Bit 0 set means the pressures are in kPa; 1 kPa is 7.50062 mmHg.
        float toMmHg = unit == 1 ? 7.50062f : 1f;
        boolean hasTimestamp = (flag & 0x2) > 0;
        boolean hasPulseRate = (flag & 0x4) > 0;
        if (BP_MEASUREMENT_UUID.equals(characteristic.getUuid())) {
            // Each SFLOAT takes two bytes after the flags: systolic at 1, diastolic at 3 and mean
            // arterial pressure at 5. A kPa reading of 16.0 becomes 16.0 × 7.50062 = 120.01,
            // passed on as 120.
            float systolic = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 1) * toMmHg;
            float diastolic = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 3) * toMmHg;
            float meanAP = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 5);
            int dataIndex = 7;
            Calendar cal;
            // The seven-byte timestamp fills offsets 7 to 13 and pushes the pulse rate from 7 to
            // 14. Calendar months count from zero, hence the minus one.
            if (hasTimestamp) {
                cal = Calendar.getInstance();
                cal.set(cal.YEAR, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 7));
                cal.set(cal.MONTH, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 9) - 1);
                cal.set(cal.DAY_OF_MONTH, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 10));
                cal.set(cal.HOUR_OF_DAY, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 11));
                cal.set(cal.MINUTE, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 12));
                cal.set(cal.SECOND, characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 13));
                dataIndex = 14;
                handler.sendEmptyMessage(0);
            }
            // Stays -1 when the pulse flag is clear, and the int cast below passes -1 on as
            // pulseRate.
            float pulseRate = -1f;
            if (hasPulseRate) {
                pulseRate = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, dataIndex);
            }
            Message msg = new Message();
            msg.what = 6;
            Bundle bundle = new Bundle();
            // The casts truncate, so 119.9 mmHg is reported as 119.
            bundle.putInt("systolic", (int) systolic);
            bundle.putInt("diastolic", (int) diastolic);
            bundle.putInt("pulseRate", (int) pulseRate);
            msg.setData(bundle);
            handler.sendMessage(msg);
        } else if (INTERMEDIATE_CUFF_UUID.equals(characteristic.getUuid())) {
            // Cuff pressure also sits at offset 1 and takes its unit from the same flags byte.
            float cuffPressure = characteristic.getFloatValue(BluetoothGattCharacteristic.FORMAT_SFLOAT, 1) * toMmHg;
            Message msg = new Message();
            msg.what = 7;
            msg.arg1 = (int) cuffPressure;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void configureNamePattern() {
        namePattern = "Yuwell BloodPressure";
        secondaryNamePattern = "Yuwell BP-YE680A";
    }
}
