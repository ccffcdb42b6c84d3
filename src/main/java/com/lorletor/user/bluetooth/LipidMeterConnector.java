/*
 * Connects to a GATT device by extending BaseGattDevice. As each service is discovered, it turns
 * on notifications for every characteristic that carries the client configuration descriptor. It
 * queues the descriptor writes in pendingDescriptors so that only one is outstanding at a time.
 * Every notified value is forwarded whole to the handler, without buffering, as message 6 with the
 * bytes under key "byte". configureNamePattern supplies the regular expression kept in
 * namePattern.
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

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

@SuppressLint("NewApi")
public class LipidMeterConnector extends BaseGattDevice
{

	/**
	 * This is the standard Bluetooth Client Characteristic Configuration descriptor UUID (0x2902).
	 * It is public, static and not final, so other code can reassign it before discovery.
	 */
	public static String CLIENT_CONFIG_UUID_TEXT = "00002902-0000-1000-8000-00805f9b34fb";

	/**
	 * Holds the descriptors waiting to be written. The head is the write in flight; it leaves the
	 * queue only when onDescriptorWrite reports it.
	 */
	private final LinkedList<BluetoothGattDescriptor> pendingDescriptors = new LinkedList<BluetoothGattDescriptor>();

	public LipidMeterConnector(Context context, Handler handler)
	{
		super(context, handler);
	}

	@Override
	protected void onServiceDiscovered(BluetoothGattService service)
	{
		// Turns on notifications for every characteristic in every discovered service that has a
		// configuration descriptor. notifyCharacteristic2 ends up holding the last one found.
		// Android allows one pending GATT operation at a time, so each descriptor after the first
		// is written from onDescriptorWrite once the one before it has completed.
		List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
		if (characteristics != null && characteristics.size() > 0)
		{
			for (int i = 0; i < characteristics.size(); i++)
			{
				BluetoothGattCharacteristic characteristic = characteristics.get(i);
				List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
				for (int j = 0; j < descriptors.size(); j++)
				{
					BluetoothGattDescriptor descriptor = descriptors.get(j);
					if (descriptor.getUuid().equals(UUID.fromString(CLIENT_CONFIG_UUID_TEXT)))
					{
						notifyCharacteristic2 = characteristic;
						gatt.setCharacteristicNotification(characteristic, true);
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
						pendingDescriptors.add(descriptor);
						// A size of 1 means nothing else is in flight, so this write starts the
						// chain. For example, with three matching descriptors the first is written
						// here and the other two wait for onDescriptorWrite. Descriptors from a
						// later service also wait if earlier writes are still pending.
						if (pendingDescriptors.size() == 1)
						{
							gatt.writeDescriptor(descriptor);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
	{
		// Removes the finished head whatever the status is. The next descriptor is then written
		// with peek, not poll, so it stays at the head until its own completion removes it.
		pendingDescriptors.poll();
		if (!pendingDescriptors.isEmpty())
		{
			gatt.writeDescriptor(pendingDescriptors.peek());
		}
	}

	@Override
	public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic)
	{
		byte[] value = characteristic.getValue();

		// Each notification becomes one message. OximeterConnector uses the same code 6 and key
		// "byte", but only for complete 10-byte frames.
		Message msg = new Message();
		msg.what = 6;

		Bundle b = new Bundle();
		b.putByteArray("byte", value);
		msg.setData(b);
		handler.sendMessage(msg);
	}

	@Override
	public void configureNamePattern()
	{
		// Matches a fixed prefix, exactly one space or hyphen, then five letters or digits; for
		// example, the prefix followed by "-AB12C".
		namePattern = "CardioChek[ -]{1}[0-9a-zA-Z]{5}";
	}

}
