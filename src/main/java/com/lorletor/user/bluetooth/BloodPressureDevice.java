/*
 * Drives a blood pressure monitor over a classic Bluetooth RFCOMM socket. connect() opens the
 * socket, starts a MaiboboSession that reports to the private messageHandler, and posts
 * MSG_CONNECTED to that handler so the first command is written on its thread. Frames that reach
 * messageHandler as MSG_DATA go through handleResponse: a ready reply leads to a second command
 * and MSG_PROTOCOL_READY, and a measurement frame becomes a MSG_RESULT bundle. Results and the
 * connect failure go to the caller's handler, while messageHandler handles only protocol traffic.
 */
package com.lorletor.user.bluetooth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorletor.user.bluetooth.until.maibobo.MaiboboSession;
import com.lorletor.user.bluetooth.until.maibobo.MeasurementResult;

import java.io.IOException;
import java.nio.ByteBuffer;

public class BloodPressureDevice extends BaseBluetoothDevice {

	public final static int MSG_DATA = 2;
	public final static int MSG_PROTOCOL_READY = 3;
	public final static int MSG_PULSE_VALUE = 5;
	public final static int MSG_RESULT = 6;
	public final static int MSG_CONNECTED = 7;

	public static final String KEY_TOAST = "toast";
	public static final String ACTION_CONNECT = "com.action.ACTION_BT_CONNECT_TO";

	public static final String ACTION_DISCONNECT = "com.action.ACTION_BT_DISCONNECT_TO";

	public static final String ACTION_DATA_WRITE = "com.action.ACTION_BLUETOOTH_DATA_WRITE";

	private MaiboboSession protocol;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * creates this device, and that thread needs one.
	 */
	private MessageHandler messageHandler = new MessageHandler();

	public BloodPressureDevice(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void setProtocolNames() {
		deviceName = "BP";
		deviceNamePrefix = "RBP";
	}

	@Override
	public void connect() {
		if (device == null) {
			discover();
			return;
		}
		try {
			// socket.connect() blocks until the link is up or throws IOException, so this method
			// belongs off the main thread.
			socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
			socket.connect();
			if (null != socket) {
				protocol = new MaiboboSession(socket, messageHandler);
				protocol.start();
				// Posted to the private handler, not the caller's, so the first command is written
				// only after the session has started.
				Message message = new Message();
				message.what = MSG_CONNECTED;
				messageHandler.sendMessage(message);
			} else {
				disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException closeException) {
					closeException.printStackTrace();
				}
			}
			Message message = new Message();
			message.what = 4;
			handler.sendMessage(message);
		}
	}

	@Override
	public void onResponse(ReadThread readThread) {

	}

	/**
	 * Only type 1 frames are read. Command 6 goes to handleMeasurement, 5 needs at least six
	 * payload bytes, 7 is ignored, and 1 acts only when its first payload byte is 0; any other
	 * command is dropped.
	 */
	private void handleResponse(int type, int command, byte[] payload) {
		if (type == 1) {
			if (command == 6) {
				handleMeasurement(payload);
			} else {
				if (command == 5) {
					if (payload.length >= 6) {
						int pulseValue = (((payload[1] & 0xff) << 8) + ((payload[4] & 0xff) ^ (payload[1] & 0xff)));
						Message message = new Message();
						message.what = MSG_CONNECTED;
						message.arg1 = pulseValue;
						handler.sendMessage(message);
					}
				} else {
					if (command != 7) {
						if (command == 1) {
							if ((payload[0] & 0xff) == 0) {
								String hex = "cc80020301020002";
								byte[] commandPayload = asciiHexToBytes(hex.getBytes());
								protocol.write(commandPayload);
								Message message = new Message();
								message.what = MSG_PROTOCOL_READY;
								handler.sendMessage(message);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads indexes up to 12, so the payload needs at least 13 bytes; byte 9 is not read.
	 */
	private void handleMeasurement(byte[] payload) {
		MeasurementResult result = new MeasurementResult();
		// Big-endian over bytes 7 and 8, since 2^8 is 256: 0x00 0x78 give 120 and 0x01 0x02 give
		// 258. Both bytes are masked, so the value is never negative.
		int systolic = ((payload[7] & 0xff) * (int) Math.pow(2, 8)) + (payload[8] & 0xff);
		result.setCheckShrink(Math.abs(systolic));
		int diastolic = payload[10] & 0xff;
		result.setCheckDiastole(Math.abs(diastolic));
		// Byte 11 is the high byte: 0x00 0x48 give 72, and 0x01 0x00 give 256.
		int bpm = ((payload[11] & 0xff) << 8) + (payload[12] & 0xff);
		result.setCheckHeartRate(bpm);
		if (device != null) {
			result.setBluetoothName(device.getName());
		}
		Message message = new Message();
		message.what = MSG_RESULT;
		Bundle bundle = new Bundle();
		bundle.putInt("systolic", systolic);
		bundle.putInt("diastolic", diastolic);
		bundle.putInt("pulseRate", bpm);
		message.setData(bundle);
		handler.sendMessage(message);
	}

	/**
	 * Runs on the creating thread's Looper. MSG_CONNECTED writes the first command through
	 * protocol, and MSG_DATA carries the frame type in arg1, the command in arg2 and the payload
	 * in obj; other what values are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
			case MSG_CONNECTED:
				String hex = "cc80020301010001";
				byte[] commandPayload = asciiHexToBytes(hex.getBytes());
				protocol.write(commandPayload);
				break;
			case MSG_DATA:
				int type = message.arg1;
				int command = message.arg2;
				byte[] payload = (byte[]) message.obj;
				handleResponse(type, command, payload);
				break;
			}
		}
	}

	// Converts ASCII hex characters into raw bytes, two characters per byte
	private static byte[] asciiHexToBytes(byte[] b) {
			// Odd-length input prints an error and returns null, and a non-hex pair makes
			// Integer.parseInt throw NumberFormatException. The 16-character commands used here
			// give 8 bytes.
			byte[] data = null;
			if (b.length % 2 != 0) {
					System.out.println("ERROR: 转化失败  le= " + b.length + " b:"
							+ b.toString());
			} else {
					int le = b.length / 2;
					data = new byte[le];
					ByteBuffer buf = ByteBuffer.allocate(b.length);
					String byteHex = null;
	
					for (int i = 0; i < b.length; i += 2) {
							byteHex = new String(b, i, 2);
							int byteVal = Integer.parseInt(byteHex, 16);
							buf.put((byte) byteVal);
					}
					buf.rewind();
					buf.get(data);
			}
			return data;
	}

}
