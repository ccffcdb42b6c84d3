/*
 * Runs the serial link to the blood pressure meter over a Bluetooth socket. start() opens both
 * streams and launches a reader thread that hunts for the sync pair, reads one frame, checks it
 * and posts it. The thread runs until a read throws, for example when the socket closes. write()
 * works only after start() has set outputStream and runs on the caller's thread. Each call to
 * start() launches another reader on the same stream.
 */
package com.lorletor.user.bluetooth.until.maibobo;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 脉搏波血压计的串口会话。读线程把设备发来的帧拆开，以 what 2 (arg1 类型, arg2 命令, obj 数据) 发给 handler；
 * write 把指令原样写出。
 * 设备帧：0xAA 0x80 | 版本 | 长度 L | 类型 | 命令 | 数据 (L - 2 字节) | 校验，校验为从版本到数据各字节的异或；
 * 校验不符的帧丢弃。
 */
public class MaiboboSession {
    public static final int MSG_DATA = 2;

    private final BluetoothSocket socket;
    private final Handler handler;
    private OutputStream outputStream;

    public MaiboboSession(BluetoothSocket socket, Handler handler) {
        this.socket = socket;
        this.handler = handler;
    }

    public void start() throws IOException {
        outputStream = socket.getOutputStream();
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Holds the byte before the current one, to find the 0xAA 0x80 pair. It is
                    // reset after a match so frame bytes cannot pair with header bytes.
                    int previous = 0;
                    while (true) {
                        int b = in.readUnsignedByte();
                        if (previous != 0xAA || b != 0x80) {
                            previous = b;
                            continue;
                        }
                        previous = 0;
                        int version = in.readUnsignedByte();
                        // Unsigned 0–255, so the body array can always be allocated; readFully
                        // blocks until it is full or throws, which ends the thread.
                        int length = in.readUnsignedByte();
                        byte[] body = new byte[length];
                        in.readFully(body);
                        int check = in.readUnsignedByte();
                        // XOR over version, length and every body byte. For example, version 1,
                        // length 3 and body {2,5,7} give 1^3=2, ^2=0, ^5=5, ^7=2, so check must
                        // equal 2.
                        int sum = version ^ length;
                        for (byte v : body) {
                            sum ^= v & 0xFF;
                        }
                        // The whole frame is read before any rejection, so the stream stays
                        // aligned at the next frame. A body under 2 bytes has no type or command
                        // bytes.
                        if (length < 2 || sum != check) {
                            continue;
                        }
                        byte[] payload = new byte[length - 2];
                        System.arraycopy(body, 2, payload, 0, payload.length);
                        // The payload is a new array for each frame, so the handler may keep it.
                        handler.obtainMessage(MSG_DATA, body[0] & 0xFF, body[1] & 0xFF, payload).sendToTarget();
                    }
                } catch (IOException e) {
                    // 连接关闭，读线程结束
                }
            }
        }).start();
    }

    /**
     * Does nothing until start() has run. Write errors are printed, not thrown.
     */
    public void write(byte[] data) {
        if (outputStream != null) {
            try {
                outputStream.write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
