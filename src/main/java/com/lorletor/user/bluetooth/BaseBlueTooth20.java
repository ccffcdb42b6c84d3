/*
 * Finds a Bluetooth device by name, connects to it over an RFCOMM socket and reads from it on a
 * background thread. The constructor takes deviceName from the subclass, enables the adapter and
 * registers mReceiver. getDevice starts discovery, and when a found device's name equals
 * deviceName the receiver stops the scan, keeps the device, posts GET_DEVICE_SUCCEED and, for
 * unbonded or bonded devices, runs connected on a new thread. connected opens the socket and
 * starts ConnectedThread, which calls parseOutPut in a loop, and outcomes reach the caller as
 * message codes on mHandler. stop ends the thread, closes the streams and socket, and unregisters
 * the receiver.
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

import com.lorletor.user.bluetooth.until.BluetoothReflectUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 蓝牙基类
 */
public abstract class BaseBlueTooth20 {
	/**
	 * The service record UUID that connected passes to createRfcommSocketToServiceRecord.
	 */
	protected static final UUID MY_UUID = UUID
			.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/**
	 * Context 上下文
	 */
	protected Context context;
	/**
	 * 获取设备 成功/失败
	 */
	public static final int GET_DEVICE_SUCCEED = 1;
	public static final int GET_DEVICE_FAIL = 2;
	/**
	 * 连接设备
	 */
	public static final int CONNECT_DEVICE_SUCCEED = 3;
	public static final int CONNECT_DEVICE_FAIL = 4;

	public static final int RESULT_ERROR = 5;
	public static final int RECEIVE_RESULT = 6;
	public static final int RECEIVE_PRESSURE_NUM = 7;
	public static final int CONNECT_ERROR = 8;

	/** 该蓝牙设备是否已经绑定 */
	protected boolean isPaired = false;
	/**
	 * 蓝牙适配器
	 */
	protected BluetoothAdapter mBtAdapter = null;
	/**
	 * 蓝牙设备
	 */
	protected BluetoothDevice device;

	/**
	 * 传递消息的Handler
	 */
	protected Handler mHandler;

	/**
	 * 该方法用于获取并选择具体的蓝牙设备型号，必须重写
	 */
	protected abstract void setDeviceName();

	/** 设备的方案名称 */
	protected String deviceName;

	/** 设备的setKey */
	protected String setKey;

	/**
	 * 构造方法，初始化各类方法
	 * 
	 * @param context
	 *            上下文
	 * @param mHandler
	 *            传输的handler
	 */
	public BaseBlueTooth20(Context context, Handler mHandler) {
		// setDeviceName runs before mBtAdapter and mHandler are assigned and before the subclass's
		// own field initializers run, so an override sees those fields still unset.
		this.context = context;
		// 设置设备的名称
		setDeviceName();
		// 获取本地蓝牙适配器
		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		// 打开蓝牙
		openBluetooth();
		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// 注册广播接受者
		this.context.registerReceiver(mReceiver, filter);
		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// 注册扫描完成的广播
		this.context.registerReceiver(mReceiver, filter);
		// Every success or failure message from connected and from mReceiver goes through this
		// handler.
		this.mHandler = mHandler;
	}

	/**
	 * 设置需要连接的设备
	 * 
	 * @param device
	 *            device
	 */
	public void setDevice(BluetoothDevice device) {
		// Lets a caller set the target directly instead of through discovery, before calling
		// connected or cancelPair.
		this.device = device;
	}

	/** 打开蓝牙设备 */
	protected void openBluetooth() {
		if (mBtAdapter != null) {
			if (!mBtAdapter.isEnabled()) {
				// enable() only requests the change and returns without waiting, so the adapter
				// may still be off when the constructor registers its receivers.
				mBtAdapter.enable();
			}
		}
	}

	/** 关闭蓝牙设备 */
	protected void closeBluetooth() {
		if (mBtAdapter != null) {
			if (mBtAdapter.isEnabled()) {
				mBtAdapter.disable();
			}
		}
	}

	/** 无条件获取设备 */
	public void getDevice() {
		startDiscover();
	}

	/**
	 * 开始发现周边的蓝牙设备
	 */
	protected void startDiscover() {
		// A scan already in progress is cancelled before restarting, so each getDevice call begins
		// a fresh scan.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();

	}

	/**
	 * 取消配对
	 * 
	 * @return 是否成功取消配对
	 */
	public boolean cancelPair() {
		if (device != null) {
			try {
				// Returns whatever the reflective removeBond reports; an exception, or no device
				// set, gives false.
				boolean flag = BluetoothReflectUtil.removeBond(device.getClass(), device);
				return flag;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** 取消扫描 */
	public void cancelDiscovery() {
		mBtAdapter.cancelDiscovery();
	}

	/**
	 * 连接到设备
	 */
	public void connected() {
		try {
			// connect() blocks until it succeeds or throws IOException. mReceiver calls this on a
			// thread of its own.
			socket = device.createRfcommSocketToServiceRecord(MY_UUID);
			socket.connect();
			if (socket != null) {
				// The thread's constructor takes the socket's streams, so the socket must already
				// be connected here.
				mConnectedThread = new ConnectedThread();
				mConnectedThread.start();
				// 连接成功
				Message msg = new Message();
				msg.what = CONNECT_DEVICE_SUCCEED;
				// The message is sent from the connecting thread, and the Handler delivers it on
				// its own looper's thread.
				mHandler.sendMessage(msg);

			} else {
				getDevice();
			}

		} catch (IOException e) {
			e.printStackTrace();
			// Failing to create the socket or to connect both end here; the socket is closed if it
			// was made, CONNECT_DEVICE_FAIL is posted, and no retry follows.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException closeException) {
					closeException.printStackTrace();
				}
			}
			// 连接失败
			Message msg = new Message();
			msg.what = CONNECT_DEVICE_FAIL;
			mHandler.sendMessage(msg);
		}

	}

	/** 用于保存连接到的设备 */
	protected BluetoothSocket socket;
	/**
	 * Set by connected and cleared by stop; stop uses a null value to tell that no reader is
	 * running.
	 */
	protected ConnectedThread mConnectedThread;

	/**
	 * 解析设备数据，由读取线程循环调用，必须自己编写
	 * 
	 * @param connectedThread
	 *            当前的读取线程
	 */
	public abstract void parseOutPut(ConnectedThread connectedThread);

	/**
	 * The reader thread copies the socket's streams into the outer mmInStream and mmOutStream when
	 * built, then calls parseOutPut over and over while _run is true. The loop itself never waits
	 * or sleeps, so any blocking read has to happen inside parseOutPut.
	 */
	protected class ConnectedThread extends Thread {

		/**
		 * Cleared through setRun by stop and checked once per parseOutPut call, so the loop ends
		 * only after the current call returns.
		 */
		private boolean _run = true;

		public ConnectedThread() {

			try {
				if (socket != null) {
					// The streams are stored on the outer object, so write and stop work on the
					// same streams the reader uses.
					mmInStream = socket.getInputStream();
					mmOutStream = socket.getOutputStream();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 用于停止异步线程的操作
		 * 
		 * @param _run
		 */
		public void setRun(boolean _run) {
			this._run = _run;
		}

		@Override
		public void run() {

			while (_run) {
				parseOutPut(this);
			}
		}
	}

	/**
	 * 当前连接到的设备的数据输入流
	 */
	protected InputStream mmInStream;

	/**
	 * 当前连接到的设备的数据输出流
	 */
	protected OutputStream mmOutStream;

	public void write(byte[] out) {
		// Does nothing before a connection exists or after stop, because mmOutStream is null then;
		// IO errors are only logged.
		if (mmOutStream != null)
			try {
				mmOutStream.write(out);
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	/** 停止当前的异步读取线程 */
	public void stop() {
		if (mConnectedThread != null) {
			// The flag is cleared first so the loop exits after its current call. Both streams are
			// then closed and set to null, which turns write into a no-op, before the thread is
			// interrupted and dropped.
			mConnectedThread.setRun(false);
			if (mmInStream != null)
				try {
					mmInStream.close();
					mmInStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (mmOutStream != null)
				try {
					mmOutStream.close();
					mmOutStream = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			mConnectedThread.interrupt();
			mConnectedThread = null;
		}
		try {
			// The receiver is unregistered whether or not a socket exists. On a second stop() the
			// exception from unregistering again is caught and logged.
			if (socket != null) {
				// The socket is closed after its streams and set to null, so a later connected
				// creates a new one.
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			context.unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Monitoring the acquisition device broadcast */
	protected final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 找到设备发送广播
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// Devices that report no name are skipped. Names must match deviceName exactly,
				// since equals is case-sensitive.
				if (device.getName() != null) {
					if (device.getName().equals(deviceName)) {
						// Discovery is stopped before connecting, because an active scan slows
						// Bluetooth connections.
						cancelDiscovery();
						// The outer field is named explicitly because the local variable of the
						// same name shadows it.
						BaseBlueTooth20.this.device = device;
						int state = device.getBondState();
						try {
							Message msg = new Message();
							msg.what = GET_DEVICE_SUCCEED;
							mHandler.sendMessage(msg);
							// Unbonded and bonded devices both connect, on a thread of their own
							// because connected() blocks. BOND_BONDING gets only the success message.
							switch (state) {
							case BluetoothDevice.BOND_NONE:
							case BluetoothDevice.BOND_BONDED:
								new Thread() {
									@Override
									public void run() {
										connected();
									}
								}.start();
								break;

							default:
								break;
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				}

			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
			}
		}
	};

}
