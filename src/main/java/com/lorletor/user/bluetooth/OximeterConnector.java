/*
 * Subscribes to one measurement characteristic in one known service. It then regroups the notified
 * bytes into fixed 10-byte frames, and each frame goes to the handler as message 6 under key
 * "byte". dataBuffer and bufferIndex carry bytes over between notifications, so a frame can span
 * several notifications, and one notification can close a frame and start the next.
 */
package com.lorletor.user.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorletor.user.bluetooth.oximeter.OximeterConstants;

@SuppressLint("NewApi")
public class OximeterConnector extends BaseGattDevice
{
	private byte[] dataBuffer;
	private int bufferIndex;

	public OximeterConnector(Context context, Handler handler)
	{
		super(context, handler);
		// The length of this array is the frame length; onCharacteristicChanged sends whenever
		// bufferIndex reaches it.
		dataBuffer = new byte[10];
		bufferIndex = 0;
	}

	@Override
	protected void onServiceDiscovered(BluetoothGattService service)
	{
		if (service.getUuid().equals(OximeterConstants.SERVICE_UUID))
		{
			BluetoothGattCharacteristic measurement = service.getCharacteristic(OximeterConstants.NOTIFY_CHARACTERISTIC_UUID);
			if (measurement != null)
			{
				notifyCharacteristic2 = measurement;
				if (OximeterConstants.NOTIFY_CHARACTERISTIC_UUID.equals(notifyCharacteristic2.getUuid()))
				{
					gatt.setCharacteristicNotification(notifyCharacteristic2, true);
					BluetoothGattDescriptor descriptor = notifyCharacteristic2.getDescriptor(OximeterConstants.CLIENT_CONFIG_UUID);
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(descriptor);
				}
			}
		}
	}

	@Override
	protected void onCharacteristicChanged(BluetoothGattCharacteristic characteristic)
	{
		byte[] value = characteristic.getValue();
		for (int i = 0; i < value.length; i++)
		{
			byte tmp = value[i];
			// Worked example: two 6-byte notifications. The first fills indexes 0 to 5. The second
			// fills 6 to 9 and sends a frame, then puts its last two bytes at indexes 0 and 1 of
			// the next frame.
			dataBuffer[bufferIndex] = tmp;
			bufferIndex++;
			if (bufferIndex == dataBuffer.length)
			{
				Message msg = new Message();
				msg.what = 6;

				Bundle b = new Bundle();
				// A copy is sent because dataBuffer is overwritten by the next bytes, possibly
				// before the handler has read the message.
				b.putByteArray("byte", dataBuffer.clone());
				msg.setData(b);
				handler.sendMessage(msg);

				bufferIndex = 0;
			}

		}
	}

	@Override
	public void configureNamePattern()
	{
		namePattern = "BerryMed";
	}

}
