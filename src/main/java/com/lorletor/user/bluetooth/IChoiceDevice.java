/*
 * A Bluetooth LE device matched by the name pattern "ichoice" whose discovery and notification
 * callbacks are empty, so it sends nothing to the handler.
 */
package com.lorletor.user.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

public class IChoiceDevice extends BaseGattDevice {

	public IChoiceDevice(Context context, Handler handler) {
		super(context, handler);
	}


	@Override
	protected void onServiceDiscovered(BluetoothGattService gattService) {

	}

	@Override
	protected void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {

	}

	@Override
	public void configureNamePattern() {
		namePattern = "ichoice";
	}
}
