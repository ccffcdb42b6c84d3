/*
 * Scans for and connects to a device named "ichoice" or starting with it, but its service and data
 * hooks are empty, so no notifications are enabled and no readings are posted.
 */
package com.lorletor.user.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

public class IChoice extends BaseBlueTooth40 {

	public IChoice(Context context, Handler mHandler) {
		super(context, mHandler);
	}


	@Override
	protected void ChooseSerVices(BluetoothGattService bs) {
	}

	@Override
	protected void parseData(BluetoothGattCharacteristic data_characteristic) {
	}

	@Override
	public void setDeviceName() {
		this.deviceName = "ichoice";

	}

}
