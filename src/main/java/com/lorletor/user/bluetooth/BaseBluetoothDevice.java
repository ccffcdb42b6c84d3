/*
 * Finds a classic Bluetooth device by name, opens an RFCOMM socket to it and runs a read loop,
 * reporting progress to a Handler. The constructor turns the adapter on and registers
 * discoveryReceiver. discover() starts a scan. When a name matches deviceName or deviceNamePrefix
 * (set by the subclass in setProtocolNames()), the receiver stores the device and runs connect()
 * on a new thread. connect() opens the socket and starts a ReadThread, whose constructor fills the
 * shared inputStream and outputStream fields used by the subclass's onResponse() and by
 * setProtocolNames(byte[]). disconnect() tears all of this down and unregisters the receiver,
 * after which scan results are no longer handled.
 */
package com.lorletor.user.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lorletor.user.bluetooth.until.BluetoothReflectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙串口 (RFCOMM) 设备基类
 * 
 */
public abstract class BaseBluetoothDevice
{
	/**
	 * Service record UUID passed to createRfcommSocketToServiceRecord in connect().
	 */
	protected static final UUID SERIAL_PORT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	protected Context context;
	protected BluetoothDevice device;
	protected BluetoothSocket socket;
	protected InputStream inputStream;
	protected OutputStream outputStream;
	protected BluetoothAdapter adapter;
	protected ReadThread readThread;
	protected Handler handler;
	protected String deviceName;
	protected String deviceNamePrefix;
	protected String alternateName;

	protected boolean cancelled = false;

	/**
	 * These are the what codes this class sends to the handler: 1 when a matching device is found,
	 * 3 once the socket is connected and the read thread started, and 4 when connect() fails. The
	 * reserved codes are not sent in this class.
	 */
	public static final int MSG_DEVICE_FOUND = 1;
	public static final int MSG_RESERVED_2 = 2;
	public static final int MSG_CONNECTED2 = 3;
	public static final int MSG_CONNECT_FAILED = 4;

	public static final int MSG_RESERVED_5 = 5;
	public static final int MSG_RESERVED_6 = 6;
	public static final int MSG_RESERVED_7 = 7;
	public static final int MSG_RESERVED_8 = 8;

	protected class ReadThread extends Thread
	{
		/**
		 * Checked once per loop pass, so setRunning(false) takes effect only after the current
		 * onResponse() call returns.
		 */
		private boolean running = true;

		/**
		 * Must be built after socket.connect(), because it copies the connected socket's streams
		 * into the outer fields. If socket is null or fetching a stream fails, that field keeps
		 * its earlier value.
		 */
		public ReadThread()
		{
			try
			{
				if (socket != null)
				{
					inputStream = socket.getInputStream();
					outputStream = socket.getOutputStream();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

		public void setRunning(boolean running)
		{
			this.running = running;
		}

		@Override
		public void run()
		{
			// Calls onResponse() back to back, with no pause between calls.
			while (running)
			{
				onResponse(this);
			}
		}
	};

	public BaseBluetoothDevice(Context context, Handler handler)
	{
		this.context = context;
		// The subclass hook runs before adapter and handler are assigned, so it sees both as null.
		this.setProtocolNames();

		adapter = BluetoothAdapter.getDefaultAdapter();
		enableAdapter();

		// 注册Receiver来获取蓝牙设备相关的结果
		IntentFilter intent = new IntentFilter(BluetoothDevice.ACTION_FOUND); // 用BroadcastReceiver来取得搜索结果
		// The same receiver is registered twice with separate filters. The single
		// unregisterReceiver call in disconnect() removes both registrations.
		this.context.registerReceiver(discoveryReceiver, intent);
		intent = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.context.registerReceiver(discoveryReceiver, intent);
		this.handler = handler;
	}

	protected abstract void setProtocolNames();

	public abstract void onResponse(ReadThread rth);

	public void setDevice(BluetoothDevice device)
	{
		this.device = device;
	}

	protected void enableAdapter()
	{
		if (adapter != null && !adapter.isEnabled())
		{
			adapter.enable();
		}
	}

	protected void disableAdapter()
	{
		if (adapter != null && adapter.isEnabled())
		{
			adapter.disable();
		}
	}

	protected final BroadcastReceiver discoveryReceiver = new BroadcastReceiver()
	{

		@Override
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			// 找到设备后发送消息给UI 界面
			if (BluetoothDevice.ACTION_FOUND.equals(action))
			{
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// A name matches when it equals or starts with deviceName, or starts with a
				// non-empty deviceNamePrefix. For example, with prefix "ABC" the name "ABC-12"
				// matches.
				if (device.getName() != null && (device.getName().equals(deviceName)
						|| device.getName().startsWith(deviceName) || (!TextUtils.isEmpty(deviceNamePrefix)
						&& device.getName().startsWith(deviceNamePrefix))))
				{
					// 如果存在，那么直接退出查找
					cancelDiscovery();
					// Replaces any device given earlier through setDevice().
					BaseBluetoothDevice.this.device = device;
					int bondState = device.getBondState();
					try {
						Message msg = new Message();
						msg.what = MSG_DEVICE_FOUND;
						handler.sendMessage(msg);
						// Unbonded and bonded devices both connect, on a thread of their own
						// because connect() blocks. BOND_BONDING matches no case, so nothing happens.
						switch (bondState)
						{
							case BluetoothDevice.BOND_NONE:
							case BluetoothDevice.BOND_BONDED:
								new Thread()
								{
									@Override
									public void run()
									{
										connect();
									}
								}.start();
								break;
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{

			}
		}
	};

	public void discover()
	{
		restartDiscovery();
	}

	/**
	 * Cancels a scan that is already running before starting, so each call begins a fresh
	 * discovery.
	 */
	protected void restartDiscovery()
	{
		if (adapter.isDiscovering())
			adapter.cancelDiscovery();
		adapter.startDiscovery();
	}

	public boolean pairDevice()
	{
		boolean result = false;
		if (device != null)
		{
			try
			{
				Class<?> btDeviceInstance = device.getClass();
				// Returns false when there is no device or on any exception; otherwise returns the
				// createBond result.
				result = BluetoothReflectUtil.createBond(btDeviceInstance, device);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	public void cancelDiscovery()
	{
		adapter.cancelDiscovery();
	}

	/**
	 * socket.connect() blocks. The receiver calls this on a thread of its own; a direct call blocks
	 * its caller.
	 */
	public void connect()
	{
		// 尚未找到设备时先搜索，找到后由广播接收器再次调用 connect()
		if (device == null)
		{
			discover();
			return;
		}
		try
		{
			// A new socket is created on each call. On IOException it is closed and
			// MSG_CONNECT_FAILED is sent, but the field still refers to the closed socket.
			socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT_UUID);
			socket.connect();
			if (socket != null)
			{
				// The ReadThread is created only after connect() returns, so it takes the
				// connected socket's streams.
				readThread = new ReadThread();
				readThread.start();
				Message msg = new Message();
				msg.what = MSG_CONNECTED2;
				handler.sendMessage(msg);
			}
			else
			{
				discover();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
			if (socket != null)
			{
				try
				{
					socket.close();
				}
				catch (IOException closeException)
				{
					closeException.printStackTrace();
				}
			}
			Message msg = new Message();
			msg.what = MSG_CONNECT_FAILED;
			handler.sendMessage(msg);
		}

	}

	/**
	 * Does nothing before a ReadThread has opened the streams or after disconnect().
	 */
	public void setProtocolNames(byte[] data)
	{
		if (outputStream != null)
		{
			try
			{
				// The write runs on the caller's thread. On IOException the trace is printed and
				// the bytes are dropped.
				outputStream.write(data);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	public void disconnect()
	{
		if (readThread != null)
		{
			// The loop stops only after the current onResponse() returns. Next, the streams are
			// closed and the thread is interrupted. A stream field is nulled only when its close
			// succeeds, which makes later writes do nothing.
			readThread.setRunning(false);
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
					inputStream = null;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			if (outputStream != null)
			{
				try
				{
					outputStream.close();
					outputStream = null;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}

			readThread.interrupt();
			readThread = null;
		}

		try
		{
			if (socket != null)
			{
				socket.close();
				socket = null;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// 没有连上设备时也注销广播接收器
		try
		{
			// Unregistering a receiver that is not registered throws IllegalArgumentException, so
			// a second disconnect() ends up in this catch.
			this.context.unregisterReceiver(discoveryReceiver);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
