/*
 * Drives a meter named "BeneCheck-" plus four digits. It enables notifications on characteristic
 * 0x2A18 of service 0x1808 and turns each 13-byte value into a Handler message.
 */
package com.lorletor.user.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.UUID;

@SuppressLint("NewApi")
public class BeneCheck extends BaseBlueTooth40 {
    public static final int RESULT_LOW = 0xc9;
    public static final UUID UUID_BENECHECK = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
    public static final UUID UUID_CHAR = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public BeneCheck(Context context, Handler mHandler) {
        super(context, mHandler);
    }
    @Override
    protected void ChooseSerVices(BluetoothGattService bs) {
        if (bs.getUuid().equals(UUID_BENECHECK)) {
            BluetoothGattCharacteristic charcteristic = bs.getCharacteristic(UUID_CHAR);
            if (charcteristic != null) {
                // Attempts once to have enableNotifications start the descriptor write.
                enableNotifications(charcteristic);

            }
        }
    }

    @Override
    protected void parseData(BluetoothGattCharacteristic data_characteristic) {
        byte[] data = data_characteristic.getValue();
        // Values of any other length are ignored. Bytes 11 and 10 carry the result, and if either
        // byte is below 0x10 its hex string has one digit, so the value is dropped.
        if (data != null && data.length == 13) {

            String h1 = Integer.toHexString(data[11] & 0xff);
            String h2 = Integer.toHexString(data[10] & 0xff);
            if (h1.length() == 2 && h2.length() == 2) {
                if (h1.startsWith("a")) {
                    // 以a开头的数据不处理
                } else if (h1.startsWith("b")) {
                    // The low hex digit of byte 11 followed by byte 10 is read as hex: bytes 0xB1
                    // and 0x2C give "1" + "2c" = 0x12C = 300, which is sent as arg1.
                    int result = Integer.parseInt(h1.substring(1) + h2, 16);
                    Message msg = new Message();
                    msg.what = RECEIVE_RESULT;
                    msg.arg1 = result;
                    mHandler.sendMessage(msg);
                } else {
                    // A leading hex digit of 1–9 or c–f in byte 11 sends RESULT_LOW with no value.
                    Message msg = new Message();
					msg.what = RESULT_LOW;
					mHandler.sendMessage(msg);
                }
            }
        }
    }
    @Override
    public void setDeviceName() {
        deviceName = "BeneCheck-[0-9]{4}";
    }



}
