/*
 * Finds a Bluetooth Low Energy device by name, connects to it over GATT and reports progress and
 * readings to the caller's Handler as integer message codes. startSearchDevice starts a scan, and
 * the first device whose name fits deviceName is connected. Once connected, the callback waits one
 * second on a worker thread and then discovers services. Each discovered service goes to the
 * subclass's ChooseSerVices, which usually turns on notifications, and changed or read
 * characteristic values then go to parseData. disconnect and onConnectionStateChange share
 * breakType so that a deliberate disconnect is not reported as CONNECT_ERROR.
 */
package com.lorletor.user.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.UUID;

/**
 * 低功耗蓝牙父类
 */
@SuppressLint("NewApi")
public abstract class BaseBlueTooth40 {

	/**
	 * Receives every status code below as Message.what, and subclasses also post their readings
	 * through it.
	 */
	protected Handler mHandler;
	public static final int CONNECT_DEVICE_FAIL = 4;
	public static final int CONNECT_DEVICE_SUCCEED = 3;
	public static final int GET_DEVICE_FAIL = 2;
	public static final int GET_DEVICE_SUCCEED = 1;
	public static final int CONNECT_ERROR = 8;
	protected String deviceName;
	public static final int RESULT_ERROR = 5; // 脉搏充气数据错误消息
	public static final int RECEIVE_RESULT = 6; // 脉搏检测结果消息
	public static final int RECEIVE_PRESSURE_NUM = 7; // 脉搏充值压力值
	/**
	 * Standard Client Characteristic Configuration descriptor (0x2902); writing it asks the
	 * peripheral to start sending notifications or indications.
	 */
	public static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");
	protected BluetoothGattCharacteristic characteristic;
	protected Context context;
	// 扫描时间，持续15秒
	private static final int SCAN_PERIOD = 15 * 1000;
	/**
	 * True from startSearchDevice until the first matching scan result or disconnect; while it is
	 * true, startSearchDevice does nothing.
	 */
	public boolean mScanning = false;
	/**
	 * Keeps the scan callback from connecting twice, since matching results can keep arriving
	 * before the scan has stopped.
	 */
	private boolean isGetDevice = false;
	public boolean isConnect = false;
	protected BluetoothAdapter mBtAdapter;
	/**
	 * Set as soon as connectGatt is issued and cleared on any disconnected callback; disconnect
	 * uses it to decide whether to wait for that callback.
	 */
	public boolean connectSuccess = false;
	// 0：未主动断开，1：正在主动断开，2：主动断开完成
	private volatile int breakType = 0;

	protected BluetoothGatt mBluetoothGatt;

	public BaseBlueTooth40(Context context, Handler mHandler) {
		this.context = context;
		this.mHandler = mHandler;

		// Runs the subclass override before the subclass's own field initializers, so overrides
		// should only assign deviceName.
		setDeviceName();

		final BluetoothManager bluetoothManager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBtAdapter = bluetoothManager.getAdapter();
	}

	// 开始搜索蓝牙设备
	public void startSearchDevice() {

		if (!mScanning) {
			if (mBtAdapter != null) {
				// Only asks the adapter to turn on if it is off; the scan is started right after
				// either way.
				startBLE();
				mBtAdapter.stopLeScan(mLeScanCallback);
				mScanning = true;
				isGetDevice = false;
				mBtAdapter.startLeScan(mLeScanCallback);
			}
		}

	}

	// 蓝牙设备搜索的回调函数
	public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			if (device != null) {
				String name = device.getName();
				// A name passes if it matches deviceName as a whole regular expression or begins
				// with deviceName as plain text; for example "BeneCheck-1234" matches
				// "BeneCheck-[0-9]{4}", and "BerryMed 01" starts with "BerryMed".
				if (name != null && (name.matches(deviceName)
						|| name.startsWith(deviceName))) {
					if (!isGetDevice) {
						isGetDevice = true;
						mBtAdapter.stopLeScan(mLeScanCallback);
						mScanning = false;
						// autoConnect is false, so this is a direct connection attempt whose
						// results arrive in mGattCallback.
						mBluetoothGatt = device.connectGatt(context, false,
								mGattCallback);
						mBluetoothGatt.connect();
						connectSuccess = true;
						mHandler.sendEmptyMessage(GET_DEVICE_SUCCEED);
					}
				}
			}
		}
	};

	// 释放资源
	public void disconnect() {
		if (mBtAdapter == null || mBluetoothGatt == null) {
			return;
		}
		if (mLeScanCallback != null) {
			mBtAdapter.stopLeScan(mLeScanCallback);
		}
		// 1 marks a deliberate disconnect in progress; onConnectionStateChange moves it to 2 when
		// the link actually drops, which ends the loop below and suppresses CONNECT_ERROR.
		breakType = 1;
		// Captured so the worker thread closes this connection even if mBluetoothGatt is replaced
		// by a later connect.
		final BluetoothGatt gatt = mBluetoothGatt;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (connectSuccess) {
					// Repeats disconnect every 300 ms until the disconnected callback sets
					// breakType to 2, and only then closes the GATT and resets breakType to 0.
					while (breakType != 2) {
						try {
							Thread.sleep(300);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						gatt.disconnect();
					}
				} else {
					gatt.disconnect();
				}
				gatt.close();
				breakType = 0;
			}
		}).start();
		mScanning = false;
		isConnect = false;
		isGetDevice = false;
	}

	// gatt通信回调
	protected BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		// 特征值发生变化 解析收到的数据
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {

			parseData(characteristic);

		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				parseData(characteristic);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			descriptorWriteCallBack(gatt, descriptor, status);
		}

		@Override
		// 发现服务
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				List<BluetoothGattService> list = gatt.getServices();
				for (BluetoothGattService bs : list) {
					ChooseSerVices(bs);
				}
			}
		}

		@Override
		// 蓝牙连接状态改变
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED) {

				// isConnect limits CONNECT_DEVICE_SUCCEED and service discovery to one per
				// connection; disconnect or an unexpected drop clears it.
				if (mBluetoothGatt != null && !isConnect) {
					mHandler.sendEmptyMessage(CONNECT_DEVICE_SUCCEED);
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								// Waits one second after connecting before discovering services,
								// on a worker thread so the GATT callback returns at once.
								Thread.sleep(1000);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mBluetoothGatt.discoverServices();
						}
					}).start();
					isConnect = true;
				}
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// breakType 0 means no deliberate disconnect is running, so the drop is reported
				// to the caller as CONNECT_ERROR.
				if (mBluetoothGatt != null && breakType == 0) {
					mHandler.sendEmptyMessage(CONNECT_ERROR);
					isConnect = false;
				}
				if (breakType == 1) {
					breakType = 2;
				}
				connectSuccess = false;
			}
		};
	};

	/**
	 * Empty hook run after each descriptor write completes; CardioChek overrides it to write its
	 * next queued descriptor.
	 */
	protected void descriptorWriteCallBack(BluetoothGatt gatt,
			BluetoothGattDescriptor descriptor, int status) {
	}

	protected abstract void ChooseSerVices(BluetoothGattService bs);

	protected abstract void parseData(BluetoothGattCharacteristic characteristic);

	public abstract void setDeviceName();

	// 将字节数组转换成16进制字符串，进行char对应
	public static String bytesToHexString(byte[] src) {
		StringBuilder stringBuilder = new StringBuilder("");
		// Returns null, not an empty string, for null or empty input; otherwise each byte becomes
		// two lowercase hex digits, so {0x0A, (byte) 0xFF} gives "0aff".
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	// 开启蓝牙
	protected void startBLE() {
		if (mBtAdapter != null && !mBtAdapter.isEnabled()) {
			mBtAdapter.enable();
		}
	}

	// 关闭蓝牙
	protected void stopBLE() {
		if (mBtAdapter != null && mBtAdapter.isEnabled()) {
			mBtAdapter.disable();
		}
	}

	/**
	 * 使能特征的通知功能
	 * 
	 * @param characteristic
	 * @return 返回是否设置成功
	 */
	protected final boolean enableNotifications(
			BluetoothGattCharacteristic characteristic) {
		BluetoothGatt gatt = mBluetoothGatt;
		// Returns false without writing when there is no connection, no characteristic, no notify
		// property or no 0x2902 descriptor; otherwise it returns whether the write was started,
		// and its completion arrives in onDescriptorWrite.
		if (gatt == null || characteristic == null)
			return false;
		int properties = characteristic.getProperties();
		if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
			return false;
		// Enables delivery on the phone side only; the descriptor write below is what asks the
		// peripheral to send.
		gatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor == null)
			return false;
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		return gatt.writeDescriptor(descriptor);
	}

	// 使能特征的指示功能
	protected final boolean enableIndications(
			BluetoothGattCharacteristic characteristic) {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null || characteristic == null)
			return false;
		int properties = characteristic.getProperties();
		// Same steps as enableNotifications, but it requires the indicate property and writes the
		// indication value, which the peripheral sends with acknowledgement.
		if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0)
			return false;
		gatt.setCharacteristicNotification(characteristic, true);
		BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
		if (descriptor == null)
			return false;
		descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
		return gatt.writeDescriptor(descriptor);
	}
}
