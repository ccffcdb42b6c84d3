/*
 * Matches devices by a name regex, turns on notifications for the measurement characteristic when
 * the service in the GLUCOSE_ constants is discovered, and decodes each 13-byte value into a
 * Handler message.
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
public class BleScanner extends BaseGattDevice
{
	/**
	 * The what code sent for a value whose bytes fail the checks in onCharacteristicChanged().
	 */
	public static final int MSG_INVALID_DATA = 201;
	public static final UUID GLUCOSE_SERVICE_UUID = UUID.fromString("00001808-0000-1000-8000-00805f9b34fb");
	public static final UUID GLUCOSE_MEASUREMENT_UUID = UUID.fromString("00002a18-0000-1000-8000-00805f9b34fb");

	public static String CLIENT_CONFIG_UUID_TEXT = "00002902-0000-1000-8000-00805f9b34fb";

	public BleScanner(Context context, Handler handler)
	{
		super(context, handler);
	}

	@Override
	protected void onServiceDiscovered(BluetoothGattService service)
	{
		if (service.getUuid().equals(GLUCOSE_SERVICE_UUID))
		{
			BluetoothGattCharacteristic measurement = service.getCharacteristic(GLUCOSE_MEASUREMENT_UUID);
			if (measurement != null)
			{
				// Attempts once to have writeDescriptor accepted. That also requires notify support and
				// the configuration descriptor.
				this.enableNotification(measurement);
			}
		}
	}

	@Override
	protected void onCharacteristicChanged(BluetoothGattCharacteristic characteristic)
	{
		Message msg = null;
		byte[] value = characteristic.getValue();
		// Only 13-byte values are decoded; any other length sends nothing. Bytes 11 (high) and 10
		// (low) become hex strings, and both must have two digits (at least 0x10) or
		// MSG_INVALID_DATA is sent.
		if (value != null && value.length == 13)
		{
			int h = Integer.valueOf(value[11] & 0xFF);
			int l = Integer.valueOf(value[10] & 0xFF);
			String hString = Integer.toHexString(h);
			String lString = Integer.toHexString(l);
			if (hString.length() == 2 && lString.length() == 2)
			{

				// A high byte starting with a sends nothing. One starting with b keeps its low
				// digit as the top of a 12-bit number: for example, 0xB1 and 0x2C give "12c",
				// which is 300, sent as arg1 with what 6. Any other high byte is invalid.
				if (!hString.startsWith("a"))
				{
					if (hString.startsWith("b"))
					{
						String tString = hString.substring(1) + lString;
						int t = Integer.parseInt(tString, 16);
						// send data
						msg = new Message();
						msg.what = 6;
						msg.arg1 = t;
						handler.sendMessage(msg);
					}
					else
					{
						msg = new Message();
						msg.what = MSG_INVALID_DATA;
						handler.sendMessage(msg);
					}
				}
			}
			else
			{
				msg = new Message();
				msg.what = MSG_INVALID_DATA;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void configureNamePattern()
	{
		// The fixed text must be followed by exactly four digits. The startsWith check in the scan
		// callback compares names against this pattern text literally.
		namePattern = "BeneCheck-[0-9]{4}";
	}

}
