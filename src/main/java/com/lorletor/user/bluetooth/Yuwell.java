/*
 * Reads blood pressure over BLE. ChooseSerVices picks the service, enables indications on
 * UUID_CHAR at once, and enables notifications on UUID_CHAR2 one second later on a separate
 * thread. parseData decodes whichever characteristic changed from its flag byte and SFLOAT fields.
 * It posts code 6 with systolic, diastolic and pulse, or code 7 with the cuff pressure, to
 * mHandler.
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
public class Yuwell extends BaseBlueTooth40 {

	@Override
	public void setDeviceName() {
		deviceName = "Yuwell BloodPressure";
	}
	

	public static final UUID UUID_YYWELL = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_CHAR = UUID.fromString("00002a35-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_CHAR2 = UUID.fromString("00002a36-0000-1000-8000-00805f9b34fb");
	
	/**
	 * Kept from ChooseSerVices so the delayed thread can enable notifications on it after that
	 * method has returned.
	 */
	private BluetoothGattCharacteristic mICPCharacteristic;
	
	public Yuwell(Context mContext, Handler mHandler) {
		super(mContext, mHandler);
	}

	@Override
	protected void ChooseSerVices(BluetoothGattService bs) {

		if (bs.getUuid().equals(UUID_YYWELL)) {
			
			mICPCharacteristic = bs.getCharacteristic(UUID_CHAR2);
			characteristic = bs.getCharacteristic(UUID_CHAR);
			enableIndications(characteristic);
			// Notifications on UUID_CHAR2 start one second after the indications on UUID_CHAR, on
			// their own thread.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					enableNotifications(mICPCharacteristic);
				}
			}).start();
		}

	}

	@Override
	protected void parseData(BluetoothGattCharacteristic characteristic) {
		 
		int offset = 0;
		// Byte 0 holds flags: bit 1 means a seven-byte timestamp follows the three pressures, and
		// bit 2 means a pulse value follows.
		int flag = characteristic.getIntValue(
					BluetoothGattCharacteristic.FORMAT_UINT8, offset++);
		boolean unitsIsKPa = (flag & 0x01) > 0;
		boolean timeStampPresent = (flag & 0x02) > 0;
		boolean pulsePresent = (flag & 0x04) > 0;		
		// Stays -1 when the pulse flag is clear, so pulseRate is then posted as -1.
		float pulse  = -1.0f;
		if (UUID_CHAR.equals(characteristic.getUuid())) {
					// Systolic, diastolic and mean pressures sit at offsets 1, 3 and 5, leaving
					// offset at 7.
					float sys = characteristic.getFloatValue(
							BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);					
					offset += 2;
					float dis = characteristic.getFloatValue(
							BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
					offset += 2;
					float meanArterialPressure = characteristic.getFloatValue(
							BluetoothGattCharacteristic.FORMAT_SFLOAT, offset);
					offset += 2;

					 if (timeStampPresent) {
					Calendar cal = Calendar.getInstance();
					cal.set(Calendar.YEAR, characteristic.getIntValue(
					BluetoothGattCharacteristic.FORMAT_UINT16, offset));
					offset += 2;
					// Calendar months start at zero, so the device's month is reduced by one.
					cal.set(Calendar.MONTH, characteristic.getIntValue(
					BluetoothGattCharacteristic.FORMAT_UINT8, offset++) - 1);
					cal.set(Calendar.DATE, characteristic.getIntValue(
					BluetoothGattCharacteristic.FORMAT_UINT8, offset++));
					
					 cal.set(Calendar.HOUR_OF_DAY, characteristic.getIntValue(
					 BluetoothGattCharacteristic.FORMAT_UINT8, offset++));
					 cal.set(Calendar.MINUTE, characteristic.getIntValue(
					 BluetoothGattCharacteristic.FORMAT_UINT8, offset++));
					 cal.set(Calendar.SECOND, characteristic.getIntValue(
					 BluetoothGattCharacteristic.FORMAT_UINT8, offset++));

					 // Reading the timestamp moves offset from 7 to 14; only a bare message 0 is
					 // posted for it.
					 mHandler.sendEmptyMessage(0);

					 }

					// With flags 0x06 the pulse is read at offset 14; with 0x04 (no timestamp) it
					// is read at offset 7.
					if (pulsePresent) {
					pulse = characteristic
							.getFloatValue(
									BluetoothGattCharacteristic.FORMAT_SFLOAT,
									offset);
					}

					Message msg = new Message();
					msg.what = 6;
					Bundle bundle = new Bundle();
					// Values are cast to int, dropping any fraction.
					bundle.putInt("systolic", (int) sys);
					bundle.putInt("diastolic", (int) dis);
					bundle.putInt("pulseRate", (int) pulse);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
					

		}else if (UUID_CHAR2.equals(characteristic.getUuid())) {
				 // Cuff pressure is the SFLOAT right after the flag byte, posted as arg1 of code
				 // 7.
				 float cuffPressure = characteristic
						.getFloatValue(
								BluetoothGattCharacteristic.FORMAT_SFLOAT,
								offset);
			 offset += 2;
			 
			// 消息
			 Message msg = new Message();
			 msg.what = 7;
			 msg.arg1 = (int) cuffPressure;
			 mHandler.sendMessage(msg);
		}

		
	}	
}
