/*
 * Finds a Bluetooth LE device by name with a legacy LE scan, connects over GATT, discovers its
 * services and routes characteristic data to a subclass, reporting state to a Handler. startScan()
 * runs leScanCallback until a name matches namePattern or secondaryNamePattern (set by the
 * subclass in configureNamePattern()), then calls connectGatt(). gattCallback then sends
 * MSG_CONNECTED, discovers services after a delay, hands each service to onServiceDiscovered(),
 * and forwards notifications and successful reads to onCharacteristicChanged(). disconnect() stops
 * the scan and closes GATT on a worker thread, using disconnectState to tell a requested
 * disconnect from a link loss; only a link loss is reported as MSG_DISCONNECTED. The flags
 * isStarted, deviceFound, discoveringServices and connected are shared between these callbacks and
 * threads.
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

@SuppressLint("NewApi")
public abstract class BaseGattDevice
{
	/**
	 * These are the what codes this class sends: 1 on a name match, 3 on a STATE_CONNECTED that
	 * arrives while discoveringServices is false, and 8 on a disconnect not requested through
	 * disconnect().
	 */
	public static final int MSG_DEVICE_FOUND = 1;
	public static final int MSG_RESERVED_2 = 2;
	public static final int MSG_CONNECTED = 3;
	public static final int MSG_RESERVED_4 = 4;

	public static final int MSG_RESERVED_5 = 5;
	public static final int MSG_RESERVED_6 = 6;
	public static final int MSG_RESERVED_7 = 7;
	public static final int MSG_DISCONNECTED = 8;

	public static UUID CLIENT_CONFIG_UUID2 = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int SCAN_TIMEOUT_MS = 1000 * 15;

	protected Context context;
	protected BluetoothAdapter adapter;
	protected Handler handler;
	protected BluetoothDevice device;
	protected BluetoothGatt gatt;

	protected BluetoothGattCharacteristic notifyCharacteristic2;
	protected String namePattern;
	protected String secondaryNamePattern;

	/**
	 * True from startScan() until a match stops the scan, or until disconnect() with a gatt resets
	 * it. While it is true, startScan() returns at once.
	 */
	public boolean isStarted = false;
	private boolean deviceFound = false;
	/**
	 * Set once a connected event has scheduled service discovery, so repeated STATE_CONNECTED
	 * events do not start it again. Cleared by an unrequested disconnect and by disconnect().
	 */
	public boolean discoveringServices = false;
	/**
	 * Set true as soon as connectGatt() is called on a match, not when the link is up, and cleared
	 * on any STATE_DISCONNECTED. disconnect() reads it to choose between the retry loop and a
	 * single disconnect call.
	 */
	public boolean connected = false;

	// 0: idle, 1: disconnect requested, 2: disconnected after request
	private volatile int disconnectState = 0;

	public BaseGattDevice(Context context, Handler handler)
	{
		this.context = context;
		this.handler = handler;
		// Runs before adapter is assigned. namePattern must be non-null after this, because
		// leScanCallback calls matches() and startsWith() with it.
		this.configureNamePattern();
		BluetoothManager btManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		adapter = btManager.getAdapter();
	}

	public abstract void configureNamePattern();

	public void startScan()
	{
		if (isStarted || this.adapter == null)
		{
			return;
		}
		// Stopping first drops any scan still registered with this callback. deviceFound is reset
		// so that the next matching result connects again.
		this.enableAdapter();
		adapter.stopLeScan(leScanCallback);
		isStarted = true;
		deviceFound = false;
		// Start Scan
		adapter.startLeScan(leScanCallback);
	}

	public void disconnect()
	{
		if (adapter == null)
		{
			return;
		}
		if (leScanCallback != null)
		{
			adapter.stopLeScan(leScanCallback);
		}
		if (gatt != null)
		{
			// State 1 marks the disconnect as requested. The STATE_DISCONNECTED callback then
			// moves the state to 2 instead of sending MSG_DISCONNECTED.
			disconnectState = 1;
			final BluetoothGatt closingGatt = gatt;
			new Thread(new Runnable()
			{

				@Override
				public void run()
				{
					// If a connection was started, disconnect is retried every 300 ms until the
					// callback sets state 2; otherwise it is called once. For example, if the
					// second attempt succeeds, the close comes after about 600 ms. Either way the
					// captured gatt is closed and the state goes back to 0.
					if (connected)
					{
						while (disconnectState != 2)
						{
							try
							{
								Thread.sleep(300);
							}
							catch (InterruptedException e)
							{
								e.printStackTrace();
							}
							gatt.disconnect();
						}
					}
					else
					{
						gatt.disconnect();
					}
					closingGatt.close();
					disconnectState = 0;
				}
			}).start();

			// These resets happen at once on the caller's thread while the worker may still be
			// closing. With no gatt they are left unchanged.
			isStarted = false;
			discoveringServices = false;
			deviceFound = false;
		}
	}

	/**
	 * The measuring screens start a device with connect() or start() and end it with release(),
	 * close() or stop(); these are startScan() and disconnect().
	 */
	public void connect()
	{
		startScan();
	}

	public void start()
	{
		startScan();
	}

	public void release()
	{
		disconnect();
	}

	public void close()
	{
		disconnect();
	}

	public void stop()
	{
		disconnect();
	}

	public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback()
	{
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
		{
			if (device != null)
			{
				String name = device.getName();
				// A name is accepted when the whole name matches namePattern as a regex, or when
				// it begins with the pattern's literal text. deviceFound lets only the first match
				// of a scan connect, even if the callback reports the same device again.
				if (name != null && (name.matches(namePattern) || name.startsWith(namePattern)))
				{
					if (!deviceFound)
					{
						deviceFound = true;
						// scan has detected matching device, stop scan
						// immediately
						adapter.stopLeScan(leScanCallback);
						isStarted = false;

						BaseGattDevice.this.device = device;
						// autoConnect is true here, so the connection is made when the device
						// becomes available rather than through a single direct attempt.
						gatt = BaseGattDevice.this.device.connectGatt(context, true, gattCallback);
						connected = true;
						handler.sendEmptyMessage(MSG_DEVICE_FOUND);
					}
				}
				else if (secondaryNamePattern != null && name != null
						&& (name.matches(secondaryNamePattern) || name.startsWith(secondaryNamePattern)) && !deviceFound)
				{
					deviceFound = true;
					// scan has detected matching device, stop scan immediately
					adapter.stopLeScan(leScanCallback);
					isStarted = false;

					BaseGattDevice.this.device = device;
					// The secondary pattern is tried only when the primary one does not match. It
					// connects with autoConnect false and then calls connect() explicitly.
					gatt = BaseGattDevice.this.device.connectGatt(context, false, gattCallback);
					gatt.connect();

					connected = true;
					handler.sendEmptyMessage(MSG_DEVICE_FOUND);
				}
			}
		}
	};
	protected BluetoothGattCallback gattCallback = new BluetoothGattCallback()
	{

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
		{
			BaseGattDevice.this.onCharacteristicChanged(characteristic);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{

			if (status != BluetoothGatt.GATT_SUCCESS)
			{
				return;
			}
			// Successful reads go to the same subclass handler as notifications, so both are
			// decoded alike. Failed reads are dropped.
			BaseGattDevice.this.onCharacteristicChanged(characteristic);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
			super.onDescriptorWrite(gatt, descriptor, status);
			// Forwards after the base call. The default onDescriptorWrite() below does nothing
			// unless a subclass overrides it.
			BaseGattDevice.this.onDescriptorWrite(gatt, descriptor, status);
		};

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			if (status != BluetoothGatt.GATT_SUCCESS)
			{
				return;
			}
			// Services are handed to onServiceDiscovered() in the order getServices() returns
			// them. A failed discovery passes none and is not reported.
			List<BluetoothGattService> services = gatt.getServices();

			for (BluetoothGattService service : services)
			{
				onServiceDiscovered(service);
			}
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			if (newState == BluetoothProfile.STATE_CONNECTED)
			{
				// discoveringServices is set right after the thread starts, so a second
				// STATE_CONNECTED sends neither MSG_CONNECTED nor another discovery. The thread
				// waits 1000 ms before calling discoverServices().
				if (BaseGattDevice.this.gatt != null && !discoveringServices)
				{
					handler.sendEmptyMessage(MSG_CONNECTED);
					new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							try
							{
								Thread.sleep(1000);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							BaseGattDevice.this.gatt.discoverServices();
						}
					}).start();
					discoveringServices = true;
				}
			}
			else if (newState == BluetoothProfile.STATE_DISCONNECTED)
			{
				// Only a disconnect while disconnectState is 0 is reported. A requested one (state
				// 1) becomes 2, which ends the retry loop in disconnect()'s worker.
				if (BaseGattDevice.this.gatt != null && disconnectState == 0)
				{
					handler.sendEmptyMessage(MSG_DISCONNECTED);
					discoveringServices = false;
				}
				if (disconnectState == 1)
					disconnectState = 2;
				connected = false;
			}
		}
	};

	public static String bytesToHex(byte[] bytes)
	{
		StringBuilder builder = new StringBuilder("");
		// Returns null for null or zero-length input. Each byte is masked to 0–255 and padded to
		// two lowercase hex digits; for example {0x0A, (byte) 0xFF} gives "0aff".
		if (bytes == null || bytes.length <= 0)
			return null;
		for (int i = 0; i < bytes.length; i++)
		{
			int v = bytes[i] & 0xFF;
			String hexStr = Integer.toHexString(v);
			if (hexStr.length() < 2)
				builder.append(0);
			builder.append(hexStr);
		}
		return builder.toString();
	}

	protected abstract void onCharacteristicChanged(BluetoothGattCharacteristic characteristic);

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

	/**
	 * Subclasses may override this method to react when a descriptor write has completed.
	 */
	protected void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
	{
	}

	/**
	 * Attempts to enable notifications on the given characteristic.
	 */
	protected final boolean enableNotification(BluetoothGattCharacteristic characteristic)
	{
		// Turns on delivery locally with setCharacteristicNotification, then writes the enable
		// value to the configuration descriptor on the device. The return value is
		// writeDescriptor's, which only tells whether the write was started; its outcome arrives
		// in onDescriptorWrite(). Returns false with no gatt, no PROPERTY_NOTIFY, or no
		// descriptor; in that last case local delivery is already switched on.
		if (gatt != null && characteristic != null)
		{
			final int charaProp = characteristic.getProperties();
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
			{
				gatt.setCharacteristicNotification(characteristic, true);

				// Set Client Characteristic Configuration descriptor
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID2);
				if (descriptor != null)
				{
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					boolean result = gatt.writeDescriptor(descriptor);
					return result;
				}
			}
		}

		return false;
	}

	/**
	 * Attempts to enable indications on the given characteristic.
	 */
	protected final boolean enableIndication(BluetoothGattCharacteristic characteristic)
	{
		// Same steps as enableNotification(), but requires PROPERTY_INDICATE and writes the
		// indication value.
		if (gatt != null && characteristic != null)
		{
			final int charaProp = characteristic.getProperties();
			if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0)
			{
				gatt.setCharacteristicNotification(characteristic, true);

				// Set Client Characteristic Configuration descriptor
				BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_UUID2);
				if (descriptor != null)
				{
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
					boolean result = gatt.writeDescriptor(descriptor);
					return result;
				}
			}
		}

		return false;
	}

	/**
	 * This is called when a service has been discovered. Subclasses should override this method to carry out interesting operations when interesting services and characteristics are discovered.
	 */
	protected abstract void onServiceDiscovered(BluetoothGattService service);

}
