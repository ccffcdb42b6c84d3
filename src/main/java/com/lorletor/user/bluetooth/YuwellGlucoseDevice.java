/*
 * Reads stored blood-glucose records from a Bluetooth LE Glucose service. onServiceDiscovered
 * captures the measurement and record access control point characteristics and subscribes to
 * measurements. The public write methods then queue control point requests on TaskExecutor, so
 * they depend on discovery having stored both characteristics first. Each notification is decoded
 * by parseRecord into a map, posted to the handler as MSG_DATA, or MSG_FAIL when the bytes are
 * empty or the flags unreadable.
 */
package com.lorletor.user.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.lorletor.core.common.net.TaskExecutor;
import com.lorletor.user.bluetooth.until.BinaryUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class YuwellGlucoseDevice extends BaseGattDevice {

    public static final int MSG_DATA = 500;
    public static final int MSG_FAIL = 400;

    /**
     * Standard Bluetooth SIG identifiers: 0x1808 is the glucose service, 0x2A18 the glucose
     * measurement and 0x2A52 the record access control point.
     */
    private static final UUID GLUCOSE_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    private static final UUID GLUCOSE_MEASUREMENT_UUID = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
    private static final UUID RECORD_ACCESS_CONTROL_POINT_UUID = UUID.fromString("00002a52-0000-1000-8000-00805f9b34fb");

    private BluetoothGattCharacteristic glucoseCharacteristic;
    private BluetoothGattCharacteristic racpCharacteristic;

    private boolean disconnecting = false;

    public YuwellGlucoseDevice(Context context, Handler handler) {
        super(context, handler);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onServiceDiscovered(BluetoothGattService gattService) {
        if (gattService.getUuid().equals(GLUCOSE_SERVICE_UUID)) {
            glucoseCharacteristic = gattService.getCharacteristic(GLUCOSE_MEASUREMENT_UUID);
            racpCharacteristic = gattService.getCharacteristic(RECORD_ACCESS_CONTROL_POINT_UUID);
            // Only measurement notifications are subscribed here; racpCharacteristic is just
            // stored for the writeCommand methods.
            enableNotification(glucoseCharacteristic);
        }
    }

    /**
     * Writes {1, 1} to the measurement characteristic's client configuration descriptor on
     * TaskExecutor's thread. glucoseCharacteristic must already be set by onServiceDiscovered, or
     * run() dereferences null.
     */
    public void enableNotify() {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                byte[] b = new byte[]{1, 1};
                BluetoothGattDescriptor m_NDescriptor = glucoseCharacteristic.getDescriptor(CLIENT_CONFIG_UUID2);

                if (m_NDescriptor != null) {
                    m_NDescriptor.setValue(b);
                }

                boolean isOK = gatt.writeDescriptor(m_NDescriptor);
                System.out.println("writeDescriptor=" + isOK);
            }
        });
    }

    /**
     * In the record access control point format the first byte is the opcode and the second the
     * operator: opcode 1 (report stored records) with operator 6 (last record). The records asked
     * for come back as measurement notifications handled by parseRecord.
     */
    public void writeCommand16() {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                byte[] command = new byte[]{1, 6};
                racpCharacteristic.setValue(command);
                gatt.writeCharacteristic(racpCharacteristic);
            }
        });
    }

    /**
     * Opcode 1 with operator 5: report the first stored record.
     */
    public void writeCommand15() {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                byte[] command = new byte[]{1, 5};
                racpCharacteristic.setValue(command);
                gatt.writeCharacteristic(racpCharacteristic);
            }
        });
    }

    /**
     * Opcode 2 with operator 1: delete all stored records.
     */
    public void writeCommand21() {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                byte[] command = new byte[]{2, 1};
                racpCharacteristic.setValue(command);
                gatt.writeCharacteristic(racpCharacteristic);
            }
        });
    }

    /**
     * Opcode 3 with operator 0 (null): abort the operation in progress.
     */
    public void writeCommand30() {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                byte[] command = new byte[]{3, 0};
                racpCharacteristic.setValue(command);
                gatt.writeCharacteristic(racpCharacteristic);
            }
        });
    }

    /**
     * Opcode 4 with operator 1: report the number of all stored records.
     */
    public void writeCommand41() {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                byte[] command = new byte[]{4, 1};
                racpCharacteristic.setValue(command);
                gatt.writeCharacteristic(racpCharacteristic);
            }
        });
    }

    @Override
    public void disconnect() {
        disconnecting = true;
        super.disconnect();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        // Every change notification goes to parseRecord, whichever characteristic sent it.
        parseRecord(characteristic.getValue());
    }

    private void parseRecord(byte[] bytes) {
        // A null or empty value becomes MSG_FAIL with no map attached.
        if (bytes == null || bytes.length <= 0) {
            handler.obtainMessage(MSG_FAIL).sendToTarget();
            return;
        }
        String firstByte = BinaryUtil.byteToBinaryString(bytes[0]);
        // The flag checks below read characters 5 to 7, so a string shorter than eight characters
        // is rejected.
        if (firstByte.length() < 8) {
            handler.obtainMessage(MSG_FAIL).sendToTarget();
            return;
        }
        char timeFlag = firstByte.charAt(7);//时间标识
        char glucoseFlag = firstByte.charAt(6);//糖标识
        String unit = '1' == firstByte.charAt(5) ? "mol/L" : "kg/L";//单位标识
        // Character 7 is the time offset flag. When it is clear, the two time offset bytes at 10
        // and 11 are absent, so every later field moves two bytes earlier.
        int offset = '1' == timeFlag ? 0 : 2;
        // The year is a little-endian 16-bit field at bytes 3 and 4, so the high byte's bits go
        // first; month to second follow in bytes 5 to 9.
        String binaryStr10 = BinaryUtil.byteToBinaryString(bytes[4]) + BinaryUtil.byteToBinaryString(bytes[3]);
        int year = BinaryUtil.binaryStringToInt(binaryStr10);
        int month = bytes[5];
        int day = bytes[6];
        int hour = bytes[7];
        int min = bytes[8];
        int sec = bytes[9];
        String date = hour + ":" + min + ":" + sec;
        // A zero year drops the year, and a zero month as well leaves only the time. Year 0, month
        // 3, day 5, 8:07:09 gives "3-5 8:7:9", with no zero padding.
        if (year == 0) {
            if (month != 0) {
                date = month + "-" + day + " " + date;
            }
        } else {
            date = year + "-" + month + "-" + day + " " + date;
        }
        double value = 0;
        String typeStr = null;
        String locationStr = null;
        if ('1' == glucoseFlag) {
            // Concentration sits at bytes 12 and 13 with a time offset, or at 10 and 11 without,
            // again high byte first.
            String binaryStr12 = BinaryUtil.byteToBinaryString(bytes[13 - offset]) + BinaryUtil.byteToBinaryString(bytes[12 - offset]);
            // The high 4 bits are the signed exponent and the low 12 bits the mantissa. For
            // example, exponent 0xB and mantissa 95 give 95 × 10^-5 = 0.00095.
            int exponent = BinaryUtil.binaryStringToInt(binaryStr12.substring(0, 4));
            double mantissa = BinaryUtil.binaryStringToInt(binaryStr12.substring(4, 16));
            // Exponents 8 to 15 stand for -8 to -1 in four-bit two's complement, hence subtracting
            // 16.
            value = mantissa * Math.pow(10, exponent >= 8 ? exponent - 16 : exponent);

            String binaryStr14 = BinaryUtil.byteToBinaryString(bytes[14 - offset]);
            // The high nibble is the sample location and the low nibble the sample type.
            String locationBinary = binaryStr14.substring(0, 4);
            String typeBinary = binaryStr14.substring(4, 8);
            byte location = BinaryUtil.binaryStringToByte(locationBinary);
            byte type = BinaryUtil.binaryStringToByte(typeBinary);
            String[] locations = {"RESEERVED", "Finnger", "Alternate SSite Test (ASTT)", "Earrlobe", "Control Solution"};
            String[] types = {"RESERVED", "Capillary Wholle", "Cappillary Plasmma", "Veenous Wholee", "Veenous Plasma",
                    "Arrterial Wholee", "Arrterial Plasma", "Undettermined Whole", "Undettermined Plaasma", "Intersstitial Fluid ((ISF)", "Control Solutioon"};
            // Type values 11 to 14 map to the reserved label and 15 to the not available label,
            // while any location of 5 or more maps to the reserved label.
            if (type >= types.length && type < 15) {
                typeStr = "RESEERVED";
            } else if (type < types.length) {
                typeStr = types[type];
            } else {
                typeStr = "Not Avaiilable";
            }
            if (location >= locations.length) {
                locationStr = "RESEERVED";
            } else {
                locationStr = locations[location];
            }
        }
        // Converts to clinical units: 0.0055 mol/L × 1000 = 5.5 mmol/L, and 0.00095 kg/L × 100000
        // = 95 mg/dL. A mol/L value of 0.1 or more keeps its unit. Without the concentration flag,
        // value stays 0 and typeStr and locationStr stay null.
        if ("mol/L".equals(unit) && value < 0.1) {
            value *= 1000;
            unit = "mmol/L";
        } else if ("kg/L".equals(unit)) {
            value *= 100000;
            unit = "mg/dL";
        }
        // The handler receives the map as msg.obj under the keys unit, date, typeStr, locationStr
        // and value, the last autoboxed as a Double.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("unit", unit);
        map.put("date", date);
        map.put("typeStr", typeStr);
        map.put("locationStr", locationStr);
        map.put("value", value);
        handler.obtainMessage(MSG_DATA, map).sendToTarget();
    }

    @Override
    public void configureNamePattern() {
        namePattern = "Yuwell Glucose";
    }
}
