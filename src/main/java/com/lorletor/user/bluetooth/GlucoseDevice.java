/*
 * Reads stored records from a glucose meter through the standard Bluetooth LE Glucose service.
 * Discovery enables the measurement characteristic, and each confirmed descriptor write in
 * onDescriptorWrite starts the next step: first the control characteristic's indications, then a
 * first control write. The 4-byte reply carries a record count; a count above zero leads to a
 * second control write, and a count of zero sends MSG_ERROR. Each 17-byte record with a zero
 * status becomes a what 6 message whose bundle holds the rounded reading and a yyyyMMddHHmmss
 * time.
 */
package com.lorletor.user.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.math.BigDecimal;
import java.util.UUID;

@SuppressLint("NewApi")
public class GlucoseDevice extends BaseGattDevice {

	public static final int MSG_ERROR = 201;

	public static final UUID SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
	public static final UUID MEASUREMENT_UUID = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");
	public static final UUID CONTROL_UUID = UUID.fromString("00002a52-0000-1000-8000-00805f9b34fb");

	public static String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";

	/**
	 * Cleared by onDescriptorWrite to stop the descriptor-writing loops; volatile because those
	 * loops run on their own threads.
	 */
	private volatile boolean measurementPending = true;
	private volatile boolean controlPending = true;

	/**
	 * Set at discovery and read by every later control step, so those steps rely on discovery
	 * having come first.
	 */
	private BluetoothGattService service;

	@Override
	public void configureNamePattern() {
		namePattern = "UltraEasy";
	}

	public GlucoseDevice(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void onServiceDiscovered(BluetoothGattService gattService) {
		UUID uuid = gattService.getUuid();
		if (uuid.equals(SERVICE_UUID)) {
			service = gattService;
			BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(MEASUREMENT_UUID);
			if (characteristic != null) {
				notifyCharacteristic2 = characteristic;
				// Local delivery is switched on here, and the descriptor write that makes the
				// device send is left to enableMeasurement.
				gatt.setCharacteristicNotification(notifyCharacteristic2, true);
				measurementPending = true;
				// A new thread each time, so a later connection on the same object works too.
				new Thread(enableMeasurement).start();
			}
		}
	}

	@Override
	protected void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
		byte[] bs = characteristic.getValue();

		int length = bs.length;
		if (length == 4) {
			int opCode = bs[0];
			int operator = bs[1];
			if (opCode == 5 && operator == 0) {
				// Little-endian count: 0x03, 0x00 give 3.
				int countLow = bs[2];
				int countHigh = bs[3];
				int code = toUnsignedShort((byte) countLow, (byte) countHigh);
				if (Integer.valueOf(code) > 0) {
					final BluetoothGattCharacteristic controlCharacteristic = service
							.getCharacteristic(CONTROL_UUID);
					controlCharacteristic.setValue(new byte[] { (byte) 1, (byte) 1 });

					// Without adapter or gatt the value is set but never written.
					if (adapter == null || gatt == null)
						return;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							gatt.writeCharacteristic(controlCharacteristic);
						}
					}).start();
				} else {
					handler.sendEmptyMessage(MSG_ERROR);
				}
			}
		} else if (length == 17) {
			// A 17-byte notification is a measurement record. It is reported only when its sensor
			// status annunciation, bytes 15–16, reads as 0.
			int errorLow = bs[15];
			int errorHigh = bs[16];
			int errorCode = toUnsignedShort((byte) errorLow, (byte) errorHigh);
			int errorCodeInteger = Integer.valueOf(errorCode);
			if (errorCodeInteger == 0) {
				// Selects the scaling below: a flags byte of 0x0F gives "f", 0x0B gives "b", and
				// any other value leaves the result at 0.0.
				String unitCode = Integer.toHexString(bs[0] & 0xff);
				int year = Integer.valueOf(toUnsignedShort(bs[3], bs[4]));
				int month = Integer.valueOf(bs[5] & 0xff);
				int date = Integer.valueOf(bs[6] & 0xff);
				int hour = Integer.valueOf(bs[7] & 0xff);
				int minute = Integer.valueOf(bs[8] & 0xff);
				int second = Integer.valueOf(bs[9] & 0xff);
				// Each field after the year is zero-padded to two digits, so month 3 and date 7
				// give "03" and "07".
				String time = "";
				if (month < 10) {
					time = year + "" + "0" + month;
				} else {
					time = "" + year + month;
				}
				if (date < 10) {
					time += "0" + date;
				} else {
					time += date;
				}
				if (hour < 10) {
					time += "0" + hour;
				} else {
					time += hour;
				}
				if (minute < 10) {
					time += "0" + minute;
				} else {
					time += minute;
				}
				if (second < 10) {
					time += "0" + second;
				} else {
					time += second;
				}
				// 4-bit exponent followed by a 12-bit mantissa
				int unit = Integer.valueOf(toUnsignedShort(bs[12], bs[13]));
				// Bit 16 is set and cut off again, so toBinaryString keeps all 16 digits.
				String binaryString = Integer.toBinaryString(unit | 0x10000).substring(1);
				String preString = binaryString.substring(0, 4);
				String sufString = binaryString.substring(4, 16);
				int preInt = 0;
				// Nibbles of 8 and above become nibble - 16 (0xD gives -3), and nibbles below 8
				// are positive.
				if (Integer.parseInt(preString, 2) >= 8) {
					preInt -= (16 - Integer.parseInt(preString, 2));
				} else {
					preInt = Integer.parseInt(preString, 2);
				}
				// Trace: bytes 0x2A, 0xD0 give 0xD02A, exponent nibble 13 or -3, and mantissa 42,
				// so 42 × 10^-3 = 0.042. "f" scales that to 42.0 and "b" to 4200 / 18 ≈ 233.3.
				int sufInt = Integer.parseInt(sufString, 2);
				double result = 0.0;
				if ("f".equals(unitCode)) {
					result = sufInt * Math.pow(10, preInt) * 1000;
				} else if ("b".equals(unitCode)) {
					result = sufInt * Math.pow(10, preInt) * 100000 / 18;
				}
				BigDecimal big = new BigDecimal(result);
				// HALF_UP at one decimal place: 233.333 becomes 233.3 and 2.25 becomes 2.3.
				double finalResult = big.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
				Message message = new Message();
				Bundle bundle = new Bundle();
				bundle.putDouble("result", finalResult);
				bundle.putString("date", time);
				message.setData(bundle);
				message.what = 6;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Waits 300 ms, then writes the measurement descriptor again and again until onDescriptorWrite
	 * clears measurementPending. Without the descriptor, the thread ends and the control step
	 * never starts.
	 */
	private Runnable enableMeasurement = new Runnable() {
		@Override
		public void run() {
			try {
				Thread.sleep(300);
			} catch (Exception e) {
				e.printStackTrace();
			}
			BluetoothGattDescriptor descriptor = notifyCharacteristic2.getDescriptor(UUID.fromString(CLIENT_CONFIG_UUID));
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				// Keeps writing until onDescriptorWrite confirms the measurement descriptor
				while (measurementPending) {
					if (gatt != null)
						gatt.writeDescriptor(descriptor);
				}
			}
		}
	};

	/**
	 * Uses the same pattern for the control characteristic, with indications in place of
	 * notifications. It reads service, so it runs only after discovery.
	 */
	private Runnable enableControl = new Runnable() {

		@Override
		public void run() {
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(CONTROL_UUID);
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CONFIG_UUID));
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				try {
					Thread.sleep(300);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Keeps writing until onDescriptorWrite confirms the control descriptor
				while (controlPending) {
					if (gatt != null)
						gatt.writeDescriptor(descriptor);
				}
			}
		}
	};

	@Override
	protected void onDescriptorWrite(BluetoothGatt bluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
		if (descriptor.getCharacteristic().getUuid().equals(MEASUREMENT_UUID)) {
			if (measurementPending) {
				final BluetoothGattCharacteristic controlCharacteristic = service.getCharacteristic(CONTROL_UUID);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						gatt.setCharacteristicNotification(controlCharacteristic, true);
						new Thread(enableControl).start();
					}
				}).start();
				// Set before the delayed thread starts enableControl, so that loop finds the flag
				// true.
				controlPending = true;
			}
			measurementPending = false;
		} else if (descriptor.getCharacteristic().getUuid().equals(CONTROL_UUID)) {
			if (controlPending) {
				final BluetoothGattCharacteristic controlCharacteristic = service.getCharacteristic(CONTROL_UUID);
				controlCharacteristic.setValue(new byte[] { (byte) 4, (byte) 1 });

				if (adapter != null && gatt != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							gatt.writeCharacteristic(controlCharacteristic);
						}
					}).start();
				}
			}
			controlPending = false;
		}
	}

	/**
	 * First byte low, second high: 0x34, 0x12 give 0x1234, which is 4660.
	 */
	private static int toUnsignedShort(byte b1, byte b2) {
		return (b1 & 0xff) + ((b2 & 0xff) << 8);
	}
}
