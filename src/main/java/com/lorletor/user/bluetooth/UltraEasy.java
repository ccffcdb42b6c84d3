/*
 * Drives one BLE device through the base class's GATT hooks. ChooseSerVices finds the service and
 * starts a loop that keeps writing UUID_CHAR's configuration descriptor until
 * descriptorWriteCallBack reports it written. That callback then enables UUID_CHAR2 and runs a
 * second loop the same way. When the second descriptor is written, a two-byte command goes to
 * UUID_CHAR2. parseData answers a count reply with another command and turns each 17-byte record
 * into a rounded value and a timestamp string for mHandler, while the volatile isRun1 and isRun2
 * flags end each loop and let each step happen once.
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
public class UltraEasy extends BaseBlueTooth40 {

	/**
	 * Handler message code posted when the device reports a record count of zero.
	 */
	public static final int RESULT_NULL = 201;


	/**
	 * Service kept by ChooseSerVices; parseData, descriptorWriteCallBack and mThread2 look up
	 * UUID_CHAR2 on it, so they need a matching service to have been seen first.
	 */
	private BluetoothGattService bs;
	
	
	@Override
	public void setDeviceName() {
		deviceName = "UltraEasy";
	}
	
	public UltraEasy(Context mContext, Handler mHandler) {
		super(mContext, mHandler);
	}
	@Override
	protected void ChooseSerVices(BluetoothGattService bs) {
		if (bs.getUuid().equals(UUID_DELBIO)) {

			this.bs = bs;

			BluetoothGattCharacteristic gattCharacteristic = bs
					.getCharacteristic(UUID_CHAR);
			if (gattCharacteristic != null) {
				characteristic = gattCharacteristic;
				mBluetoothGatt.setCharacteristicNotification(characteristic,
						true);
				// Must be true before the loop starts, or mThread1 would stop at its first check
				// without writing the descriptor.
				isRun1 = true;
				// A Thread can be started only once, so each call runs mThread1's body on a new
				// Thread.
				new Thread(mThread1).start();

			}
		}

	}

	@Override
	protected void parseData(BluetoothGattCharacteristic characteristic) {
		byte[] data = characteristic.getValue();

		// A four-byte reply starting 5, 0 carries a little-endian count in bytes 2 and 3, e.g.
		// 0x03, 0x00 gives 3.
		if (data.length == 4 && data[0] == (byte) 5 && data[1] == (byte) 0) {
			int count = Integer.valueOf(add(data[2], data[3]));
			// A nonzero count answers with the command 1, 1 written to UUID_CHAR2 after 300 ms on
			// a separate thread; a zero count only posts RESULT_NULL.
			if (count > 0) {
				final BluetoothGattCharacteristic gattCharacteristic = bs
						.getCharacteristic(UUID_CHAR2);
				gattCharacteristic.setValue(new byte[] { 1, 1 });
				if (mBtAdapter != null && mBluetoothGatt != null) {

					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mBluetoothGatt
									.writeCharacteristic(gattCharacteristic);

						}
					}).start();

				}
			} else {
				mHandler.sendEmptyMessage(RESULT_NULL);

			}
		} else if (data.length == 17
				&& Integer.valueOf(add(data[1], data[2])) == 0) {
		
			// A 17-byte record whose bytes 1 and 2 read as zero; byte 0 picks the scaling below,
			// so 0x0f gives "f" and 0x0b gives "b".
			String type = Integer.toHexString(data[0]&0xff);

			int year = Integer.valueOf(add(data[3], data[4]));
			int month = Integer.valueOf(data[5]&0xff);
			int day = Integer.valueOf(data[6]&0xff);
			int hour = Integer.valueOf(data[7]&0xff);
			int minute = Integer.valueOf(data[8]&0xff);
			int second = Integer.valueOf(data[9]&0xff);

			// Appends two-digit month, day, hour, minute and second to the year; month 3 becomes
			// "03" while 12 stays "12".
			String date = month < 10? year+"0"+month:""+year+month;
			date =  day < 10? date+"0"+day:date+day;
			date =  hour < 10? date+"0"+hour:date+hour;
			date =  minute < 10? date+"0"+minute:date+minute;
			date =  second < 10? date+"0"+second:date+second;
			
			// Setting bit 16 and dropping the first character pads the word to exactly 16 binary
			// digits, so raw 0x0046 gives "0000000001000110" and the substrings below always fit.
			String  weightBinary = Integer.toBinaryString(add(data[12], data[13]) | 0x10000).substring(1);
		
			// SFLOAT: upper 4 bits exponent, lower 12 bits mantissa
			String expoStr = weightBinary.substring(0, 4);
			int exponent = Integer.parseInt(expoStr,2);
			// The four exponent bits are two's complement: 13 (0xD) becomes -3.
			if(exponent >= 8){
				exponent= exponent - 16;
			}

			expoStr = weightBinary.substring(4, 16);
			// The lower 12 bits are the mantissa, so raw 0xD046 gives 70 × 10^-3 = 0.07.
			int value = Integer.parseInt(expoStr,2);
			
			double result =0.0;
			// Type "f" scales by 1000 (0.07 gives 70.0), type "b" by 100000/18 (0.07 gives
			// 388.88…); any other type leaves 0.0.
			if("f".equals(type)){
			   result = value * Math.pow(10,exponent);
			  result = result * 1000;			
			}else if("b".equals(type)){
				   result = value * Math.pow(10,exponent);
				  result = result * 100000 / 18;
			}

			 // Rounds half up to one decimal, so 388.88… is posted as 388.9.
			 BigDecimal b  = new BigDecimal(result);  
			result = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue(); 
						
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putDouble("result", result);
			bundle.putString("date", date);
			msg.setData(bundle);
			msg.what = 6;
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * Each flag lets only the first callback of its stage act, so repeated writes from the loops
	 * do not repeat the follow-up steps.
	 */
	@Override
	protected void descriptorWriteCallBack(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {

		if (descriptor.getCharacteristic().getUuid().equals(UUID_CHAR)) {

			if (isRun1) {
				final BluetoothGattCharacteristic gattCharacteristic = bs
						.getCharacteristic(UUID_CHAR2);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mBluetoothGatt.setCharacteristicNotification(
								gattCharacteristic, true);
						new Thread(mThread2).start();

					}
				}).start();
				// Set before the delayed thread starts mThread2, so that loop sees true and writes
				// the second descriptor.
				isRun2 = true;

			}
			// Clearing isRun1 ends mThread1's write loop now that its descriptor has been
			// acknowledged.
			isRun1 = false;

		} else if (descriptor.getCharacteristic().getUuid()
				.equals(UUID_CHAR2)) {

			if (isRun2) {
				
				final BluetoothGattCharacteristic gattCharacteristic = bs
						.getCharacteristic(UUID_CHAR2);
				gattCharacteristic.setValue(new byte[] { 4, 1 });
				if (mBtAdapter != null && mBluetoothGatt != null) {

					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							mBluetoothGatt
									.writeCharacteristic(gattCharacteristic);

						}
					}).start();

				}

			}
			// Ends mThread2's loop and stops later callbacks for this descriptor from sending the
			// 4, 1 command again.
			isRun2 = false;
		}

	}

	/**
	 * Volatile because the loops read these flags on their own threads while the GATT callbacks
	 * change them.
	 */
	private volatile boolean isRun1 = true;

	private volatile boolean isRun2 = true;

	public static final UUID UUID_DELBIO = UUID
			.fromString("00001808-0000-1000-8000-00805f9b34fb");

	public static final UUID UUID_CHAR = UUID
			.fromString("00002a18-0000-1000-8000-00805f9b34fb");

	public static final UUID UUID_CHAR2 = UUID
			.fromString("00002a52-0000-1000-8000-00805f9b34fb");

	public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";

	/**
	 * Waits 300 ms, puts the notification-enable value on UUID_CHAR's configuration descriptor and
	 * rewrites it while isRun1 stays true; without that descriptor it ends without writing.
	 */
	private Thread mThread1 = new Thread(new Runnable() {

		@Override
		public void run() {
			try {
				Thread.sleep(300);
			} catch (Exception e) {
				e.printStackTrace();
			}
			BluetoothGattDescriptor descriptor = characteristic
					.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				while (true) {
					if (!isRun1) {
						break;
					}
					if (mBluetoothGatt != null) {
						mBluetoothGatt.writeDescriptor(descriptor);
					}
				}
			}

		}
	});

	/**
	 * Same loop for UUID_CHAR2 with the indication-enable value, pausing after the lookup; isRun2
	 * ends it.
	 */
	private Thread mThread2 = new Thread(new Runnable() {

		@Override
		public void run() {
			final BluetoothGattCharacteristic gattCharacteristic = bs
					.getCharacteristic(UUID_CHAR2);
			BluetoothGattDescriptor descriptor2 = gattCharacteristic
					.getDescriptor(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG));
			if (descriptor2 != null) {
				descriptor2
						.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);

				try {
			
					Thread.sleep(300);
				} catch (Exception e) {
					e.printStackTrace();
				}
				while (true) {
					if (!isRun2) {
						break;
					}
					if (mBluetoothGatt != null) {
						mBluetoothGatt.writeDescriptor(descriptor2);
					}
				}

			}

		}
	});

	/**
	 * Joins two unsigned bytes little-endian, e.g. 0x10, 0x27 gives 0x2710 = 10000.
	 */
	private static int add(byte b1, byte b2) {
		return (b1 & 0xff) + ((b2 & 0xff) << 8);
	}

}
