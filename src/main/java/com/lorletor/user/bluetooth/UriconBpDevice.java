/*
 * Decodes a serial blood-pressure stream into handler messages. onResponse runs on a ReadThread
 * and polls the inherited socket and input stream. For each frame it lets Head pick the frame type
 * from the converted ints, then builds the matching bean from the same ints. The socket, streams
 * and handler all come from BaseBluetoothDevice, and setProtocolNames fills the inherited name
 * fields.
 */
package com.lorletor.user.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorletor.user.bluetooth.bean.Data;
import com.lorletor.user.bluetooth.bean.Head;
import com.lorletor.user.bluetooth.bean.Msg;
import com.lorletor.user.bluetooth.bean.Pressure;
import com.lorletor.user.bluetooth.until.HexUtil;

import java.io.IOException;

@SuppressLint("NewApi")
public class UriconBpDevice extends BaseBluetoothDevice {
    public UriconBpDevice(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * Reads fixed 16-byte frames and forwards them to the handler by frame type: 0xFD as what 5
     * with no payload, 0xFC as what 6 and 0xFB as what 7, the last two with the parsed bean under
     * "bean". The loop ends once the socket is closed; an IOException also stops the read thread and
     * closes the streams and connection.
     */
    @Override
    public void onResponse(ReadThread readThread) {
        Message msg;
        Bundle bundle;
        int[] cmds;
        byte[] buffer = new byte[16];
        loop:
        while (socket != null) {
            // Neither this check nor the available() test sleeps, so while the socket is
            // unconnected or idle the loop keeps spinning until the socket field becomes null.
            if (socket != null && socket.isConnected() && inputStream != null) {
                try {
                    // Checking available() first keeps read() from blocking, so the loop can still
                    // notice the socket field becoming null.
                    if (inputStream.available() > 0) {
                        Head head = new Head();
                        inputStream.read(buffer);//读取数据流
                        cmds = HexUtil.bytesToIntArray(buffer, 6);//可用数据转换成十进制
                        // Head is parsed before any bean because its type alone decides which of
                        // the branches below reads the same cmds array.
                        head.analysis(cmds);//解析后的指令存入头信息
                        //错误指令
                        if (head.getType() == 0xFD) {
                            // Fully qualified so the name does not resolve to java.lang.Error,
                            // which Java imports implicitly.
                            com.lorletor.user.bluetooth.bean.Error error = new com.lorletor.user.bluetooth.bean.Error();
                            error.analysis(cmds);
                            error.setHead(head);
                            msg = new Message();
                            msg.what = 5;
                            handler.sendMessage(msg);
                        }
                        //数据
                        if (head.getType() == 0xFC) {
                            Data d = new Data();
                            d.analysis(cmds);
                            d.setHead(head);
                            msg = new Message();
                            msg.what = 6;
                            bundle = new Bundle();
                            bundle.putParcelable("bean", d);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                        if (head.getType() == 0x06) {
                            Msg m = new Msg();
                            m.analysis(cmds);
                            m.setHead(head);
                        }
                        //袖带压力
                        if (head.getType() == 0xFB) {
                            Pressure p = new Pressure();
                            p.analysis(cmds);
                            p.setHead(head);
                            msg = new Message();
                            msg.what = 7;
                            bundle = new Bundle();
                            bundle.putParcelable("bean", p);
                            msg.setData(bundle);
                            handler.sendMessage(msg);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // The labelled break exits at once instead of relying on the loop condition,
                    // which tests only whether the socket field is null.
                    readThread.setRunning(false);
                    readThread.interrupt();
                    disconnect();
                    break loop;
                }
            }
        }
    }

    @Override
    protected void setProtocolNames() {
        // Fills the inherited deviceName and alternateName fields for this protocol.
        deviceName = "Bluetooth BP";
        alternateName = "Uricon";
    }
}
