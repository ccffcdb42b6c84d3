/*
 * Command that carries one raw packet. execute looks up the BleManager for the stored Context and
 * hands it the bytes, which lets CommandQueue send packets one at a time.
 */
package com.melsavia.android_melsavia_ble.connection.command;

import android.content.Context;

import com.melsavia.android_melsavia_ble.connection.BleManager;

/**
 * 一个指令数据包，执行时交给 BleManager 写入手环
 */
public class CommandPacket implements Command {
    private Context context;
    /**
     * The array is stored as given, not copied, so changing it after construction changes what
     * gets sent.
     */
    private byte[] data;
    // 日程数据包标记为 false
    private boolean flag = true;

    public CommandPacket(Context context, byte[] data) {
        this.context = context;
        this.data = data;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    @Override
    public void execute() {
        BleManager.getInstance(context).dispatchCommand(data);
    }
}
