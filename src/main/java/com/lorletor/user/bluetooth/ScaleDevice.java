/*
 * Turns notifications from a Bluetooth LE scale into handler messages. Discovery enables
 * notifications on the characteristic of the matching service. Each notification at least one
 * second after the previous one is decoded as a status code when byte 5 is 0xEE, and as a weight
 * otherwise. Notifications shorter than 12 bytes send MSG_STATE_400.
 */
package com.lorletor.user.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorletor.user.bluetooth.until.BinaryUtil;

import java.util.Date;
import java.util.UUID;

@SuppressLint("NewApi")
public class ScaleDevice extends BaseGattDevice {

	public static final int MSG_STATE_100 = 100;
	public static final int MSG_STATE_101 = 101;
	public static final int MSG_STATE_200 = 200;
	public static final int MSG_STATE_201 = 201;
	public static final int MSG_STATE_300 = 300;
	public static final int MSG_STATE_400 = 400;
	public static final int MSG_WEIGHT = 500;

	public static final UUID SERVICE_UUID = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

	/**
	 * Updated on every notification, including dropped ones, so a stream arriving less than a
	 * second apart keeps being dropped after the first.
	 */
	private long lastMessageTime = 0;

	public ScaleDevice(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void onServiceDiscovered(BluetoothGattService gattService) {
		UUID uuid = gattService.getUuid();
		if (uuid.equals(SERVICE_UUID)) {
			BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(CHARACTERISTIC_UUID);
			enableNotification(characteristic);
		}
	}

	@Override
	protected void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
		byte[] bs = characteristic.getValue();
		// Wall-clock milliseconds, so a clock change can shift the one-second window.
		long currentMessageTime = new Date().getTime();
		// Ignore notifications arriving within one second of the previous one
		if (lastMessageTime == 0 || currentMessageTime - lastMessageTime > 1000) {
			if (bs.length >= 12 && handler != null) {
				// -18 is byte 0xEE. Codes 1 to 6 map to the state messages out of numeric order,
				// and any other code sends nothing.
				if (-18 == bs[5]) {
					switch (bs[6]) {
					case 1:
						handler.sendEmptyMessage(MSG_STATE_100);
						break;
					case 2:
						handler.sendEmptyMessage(MSG_STATE_201);
						break;
					case 3:
						handler.sendEmptyMessage(MSG_STATE_101);
						break;
					case 4:
						handler.sendEmptyMessage(MSG_STATE_200);
						break;
					case 5:
						handler.sendEmptyMessage(MSG_STATE_300);
						break;
					case 6:
						handler.sendEmptyMessage(MSG_STATE_400);
						break;
					}
				} else {
		            // Trace: bytes 0x01, 0x2C give 256 + 44 = 300.
		            String binaryString = BinaryUtil.byteToBinaryString(bs[6]);
					// Byte 5 is the high byte and is read as unsigned, so the result is never
					// negative.
					int result = ((bs[5] & 0xFF) << 8) + (Integer.parseInt(binaryString, 2));
					Message msg = Message.obtain();
					msg.arg1 = result;
					msg.what = MSG_WEIGHT;
					handler.sendMessage(msg);				}
			}else{
				handler.sendEmptyMessage(MSG_STATE_400);
			}
		}
		lastMessageTime = new Date().getTime();
	}
	
	@Override
	public void configureNamePattern() {
		namePattern = "FSRKB-EWQ01";
	}
}
