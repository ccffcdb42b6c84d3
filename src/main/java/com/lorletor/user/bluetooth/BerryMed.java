/*
 * Reads an oximeter whose name begins with "BerryMed" by enabling notifications on the
 * characteristic named in OximeterConstants. It regroups the notified bytes into 10-byte frames
 * and posts each frame as RECEIVE_RESULT, with the bytes under Bundle key "byte".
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
public class BerryMed extends BaseBlueTooth40 {
    /**
     * Holds the frame being assembled; bufIndex counts the bytes already in it and keeps its value
     * between notifications.
     */
    private byte[] buf=new byte[10];
    private int bufIndex=0;

    public BerryMed(Context context, Handler mHandler) {
        super(context, mHandler);
    }

    @Override
    protected void ChooseSerVices(BluetoothGattService bs) {
        if (bs.getUuid().equals(OximeterConstants.SERVICE_UUID)) {
            BluetoothGattCharacteristic charcteristic = bs.getCharacteristic(OximeterConstants.NOTIFY_CHARACTERISTIC_UUID);
            if (charcteristic != null) {
                this.characteristic=charcteristic;
                if (OximeterConstants.NOTIFY_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {//判定是否是收数据的
                    // Turns on notifications locally, then writes the enable value to the
                    // configuration descriptor so the device starts sending.
                    mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(OximeterConstants.CLIENT_CONFIG_UUID);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    mBluetoothGatt.writeDescriptor(descriptor);
            }
        }
    }
    }

    @Override
    protected void parseData(BluetoothGattCharacteristic data_characteristic) {
        byte[] data = data_characteristic.getValue();
        
        // 攒满10个字节后发送一次
        for(byte datum : data){
        	// Frame boundaries ignore notification boundaries: notifications of 4, 4 and 4 bytes
        	// post one frame after the third (bytes 1–10) and keep the last 2 bytes as the start
        	// of the next frame.
        	buf[bufIndex]=datum;
        	bufIndex++;
        	if(bufIndex==buf.length){
        		 Message msg = new Message();
                 msg.what = RECEIVE_RESULT;
                 Bundle st=new Bundle();
                 // A copy of buf is passed in each message, so refilling buf does not change it.
                 st.putByteArray("byte", buf.clone());
                 msg.setData(st);
                 mHandler.sendMessage(msg);
        		bufIndex=0;
        	}
        }

    }

    @Override
    public void setDeviceName() {
    	deviceName = "BerryMed";

    }

}
