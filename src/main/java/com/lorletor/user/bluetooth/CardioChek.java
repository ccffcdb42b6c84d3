/*
 * Connects to a CardioChek whose name is "CardioChek", then a space or dash, then five letters or
 * digits. It enables notifications on every characteristic that has a configuration descriptor and
 * forwards each raw value as RECEIVE_RESULT. Descriptor writes are queued in pendingDescriptors
 * and sent one at a time, each next write started from the base class's onDescriptorWrite hook.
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
public class CardioChek extends BaseBlueTooth40 {
    public static String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * The head is the descriptor whose write is in flight and the rest wait their turn; the queue
     * spans all services, since ChooseSerVices runs once per discovered service.
     */
    private final LinkedList<BluetoothGattDescriptor> pendingDescriptors = new LinkedList<BluetoothGattDescriptor>();
    public CardioChek(Context context, Handler mHandler) {
        super(context, mHandler);
    }
    @Override
    protected void ChooseSerVices(BluetoothGattService bs) {
        // Every characteristic in the service that has a 0x2902 descriptor gets notifications, and
        // this.characteristic keeps the last one found. Android allows one pending GATT operation
        // at a time, so each write after the first waits for descriptorWriteCallBack.
        List<BluetoothGattCharacteristic> list = bs.getCharacteristics();
        if (list != null && list.size() > 0) {
        for (int j = 0; j < list.size(); j++) {
            BluetoothGattCharacteristic charcteristic = list.get(j);
            List<BluetoothGattDescriptor> list2 = charcteristic.getDescriptors();
            for (int k = 0; k < list2.size(); k++) {
                BluetoothGattDescriptor bd = list2.get(k);
                if (bd.getUuid().equals(UUID.fromString(CLIENT_CHARACTERISTIC_CONFIG))) {
                    this.characteristic=charcteristic;
                    mBluetoothGatt.setCharacteristicNotification(charcteristic, true);
                    bd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    pendingDescriptors.add(bd);
                    // A size of 1 means nothing else is in flight, so this write starts now;
                    // otherwise descriptorWriteCallBack starts it later.
                    if (pendingDescriptors.size() == 1) {
                        mBluetoothGatt.writeDescriptor(bd);
                    }
                    }
                    }
                    }
                }
    }

    @Override
    protected void descriptorWriteCallBack(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Drops the descriptor just written, whatever its status, then starts the next; with three
        // queued, ChooseSerVices writes the first and the first two callbacks write the others.
        pendingDescriptors.poll();
        if (!pendingDescriptors.isEmpty()) {
            gatt.writeDescriptor(pendingDescriptors.peek());
        }
    }

    @Override
    public void parseData(BluetoothGattCharacteristic data_characteristic) {
        byte[] data = data_characteristic.getValue();
        Message msg = new Message();
        msg.what = RECEIVE_RESULT;
        Bundle st=new Bundle();
        // The whole value is passed unparsed, with no length check.
        st.putByteArray("byte", data);
        msg.setData(st);
        mHandler.sendMessage(msg);

    }

    @Override
    public void setDeviceName() {
        // Matched as a regular expression, so names such as "CardioChek-A1B2C" or "CardioChek
        // 12345" connect.
        deviceName = "CardioChek[ -]{1}[0-9a-zA-Z]{5}";

    }

}
