/*
 * Reads weight notifications from a Bluetooth LE scale. Discovery finds the characteristic in the
 * expected service and enables notifications on it from a separate thread after a one-second
 * pause. Each 14-byte notification that starts 0x02 0xDD then becomes a what 6 message with the
 * weight in arg1 and byte 10 in arg2.
 */
package com.lorletor.user.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lorletor.user.bluetooth.until.BinaryUtil;

import java.util.UUID;

@SuppressLint("NewApi")
public class FatScaleDevice extends BaseGattDevice {

	public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");

	public FatScaleDevice(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void onServiceDiscovered(BluetoothGattService gattService) {
		UUID uuid = gattService.getUuid();
		if (uuid.equals(SERVICE_UUID)) {
			notifyCharacteristic2 = gattService.getCharacteristic(CHARACTERISTIC_UUID);
			if (notifyCharacteristic2 != null) {
				// The pause runs on its own thread so the discovery callback returns at once.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						enableNotification(notifyCharacteristic2);
					}
				}).start();
			}

		}
	}

	@Override
	protected void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
		byte[] bs = characteristic.getValue();
		if (bs == null || bs.length != 14)
			return;
		// Integer.toHexString adds no leading zero, so byte 0x02 gives "2" and 0xDD gives "dd".
		String previous = Integer.toHexString(bs[0] & 0xff);
		String next = Integer.toHexString(bs[1] & 0xff);
		if ("2".equals(previous) && "dd".equals(next)) {
			// Weight is the low 14 bits of bytes 2 and 3
			String code1 = BinaryUtil.byteToBinaryString(bs[2]);
			String code2 = BinaryUtil.byteToBinaryString(bs[3]);
			String code3 = code1.substring(0, 2);
			code1 = code1.substring(2);
			String code = code1 + code2;
			// Byte 10 is passed through unchanged as arg2; as a signed byte, values from 0x80 up
			// arrive negative.
			byte unit = bs[10];
			int weight = Integer.parseInt(code, 2);
			Message msg = new Message();
			msg.what = 6;
			msg.arg1 = weight;
			msg.arg2 = unit;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void configureNamePattern() {
		namePattern = "000FatScale01";
	}
}
