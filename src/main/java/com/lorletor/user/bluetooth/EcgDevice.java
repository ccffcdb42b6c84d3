/*
 * Talks to an ECG device over Bluetooth LE GATT. Service discovery stores the write characteristic
 * and turns on notifications for the notify characteristic; sendCommand then frames hex commands
 * with buildPacket and writes them once writeChar is known. Notifications go through
 * onCharacteristicChanged: heart rate measurements become MSG_HEART_RATE, a status reply becomes
 * MSG_ECG_FLAG, and other packets go to handleData. handleData reports validity and sends one
 * MSG_PULSE message per waveform sample, all to the caller's handler.
 */
package com.lorletor.user.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorletor.user.bluetooth.until.MeasureData;
import com.lorletor.user.bluetooth.until.PacketParser;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

@SuppressLint("NewApi")
public class EcgDevice extends BaseGattDevice {

	public final static int MSG_HEART_RATE = 101;
	public final static int MSG_DATA_OK = 102;
	public final static int MSG_DATA_FAIL = 103;
	public static final int MSG_ECG_FLAG = 104;

	public final static int MSG_PULSE = 15;

	public static final UUID WRITE_UUID = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	public static final UUID NOTIFY_UUID = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");

	public static final UUID HEART_RATE_MEASUREMENT_UUID = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");

	public static String CLIENT_CONFIG_UUID = "00002902-0000-1000-8000-00805f9b34fb";

	public static String SERVER_CONFIG_UUID = "00002903-0000-1000-8000-00805f9b34fb";

	public static String COMMAND_ON = "FF0403010000";
	public static String COMMAND_OFF = "FF0403000000";
	
	/**
	 * Paired by index and in descending voltage order, which voltageToPercent relies on.
	 */
	private static float[] BATTERY_VOLTAGES = new float[] { 4.20f, 3.95f, 3.85f, 3.73f, 3.50f, 2.75f };
	private static int[] BATTERY_PERCENTS = new int[] { 100, 75, 50, 25, 5, 0 };

	public static String CMD_INIT = "FF0000";

	public static String CMD_STATUS = "FF0001";
	public static String CMD_READ = "FF0100";
	public static String CMD_VOLTAGE = "FF0102";
	public static String CMD_ECG_ON = "FF0201";
	public static String CMD_ECG_START = "FF020100";
	public static String CMD_ECG_DATA = "FF020101";
	public static String CMD_ECG_STOP = "FF020102";

	private static int PACKET_OFFSET = 19;

	private BluetoothGattCharacteristic notifyCharacteristic = null;
	private volatile BluetoothGattCharacteristic writeChar = null;
	/**
	 * Loop flag for sendCommand. It is set false to end the spin once writeChar is found and set
	 * back to true before the lock is released, so each command starts with it true.
	 */
	private boolean writePending = true;

	public EcgDevice(Context context, Handler handler) {
		super(context, handler);
	}

	@Override
	protected void onServiceDiscovered(BluetoothGattService gattService) {
		List<BluetoothGattCharacteristic> list = gattService.getCharacteristics();

		if (list == null || list.size() == 0)
			return;
		for (BluetoothGattCharacteristic characteristic : list) {
			UUID uuid = characteristic.getUuid();

			if (WRITE_UUID.equals(uuid)) {
				writeChar = characteristic;
			} else if (NOTIFY_UUID.equals(uuid)) {
				notifyCharacteristic = characteristic;
				// setNotification does nothing when adapter or gatt is null, so notifications
				// depend on the connection being in place by discovery.
				setNotification(notifyCharacteristic, true);
			}
		}
	}

	/**
	 * Returns at once; each command waits on its own thread, one at a time. The packet is set
	 * on the characteristic once it has been discovered and written 500 ms later from a Timer
	 * thread. With no adapter or gatt the value is set and nothing is written.
	 */
	public void sendCommand(final String command) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Holding the monitor through the spin makes commands wait their turn. The delayed
				// write takes the same monitor, so it cannot run while another command thread is
				// spinning.
				synchronized (EcgDevice.this) {
					// Spins until the write characteristic has been discovered
					while (writePending) {
						// writeChar is volatile, so the spin sees the value stored by
						// onServiceDiscovered on another thread.
						if (writeChar != null) {
							writePending = false;
							final byte[] packet = buildPacket(command);
							writeChar.setValue(packet);
							if (adapter != null && gatt != null) {
								new Timer().schedule(new TimerTask() {
									public void run() {
										synchronized (EcgDevice.this) {
											writeChar.setValue(packet);
											gatt.writeCharacteristic(writeChar);
										}
									}
								}, 500);
							}
						}
					}
					writePending = true;
				}
			}
		}).start();
	}

	/**
	 * Takes two characters per byte and ignores a trailing odd character, so "FF04" gives 0xFF,
	 * 0x04. Non-hex text makes Integer.decode throw NumberFormatException.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		int len = (hexString.length() / 2);
		byte[] result = new byte[len];
		for (int i = 0; i < len; i++)
			result[i] = (byte) (Integer.decode("0x" + hexString.substring(2 * i, 2 * i + 1) + hexString.substring(2 * i + 1, 2 * i + 2))
					.intValue() & 0xff);
		return result;
	}


	@Override
	public void configureNamePattern() {
		namePattern = "HFH[0-9a-zA-Z]{4}[0-9]{3}";
	}

	/**
	 * Returns the percent of the band above the first threshold the voltage reaches. For 3.90, the
	 * check fails against 3.95 at i = 1, passes against 3.85 at i = 2 and returns 75. At 3.95 or
	 * more the result is 100, and below 2.75 it is 0.
	 */
	public static int voltageToPercent(float voltage) {
		for (int i = 1; i < BATTERY_VOLTAGES.length; i++) {
			if (voltage >= BATTERY_VOLTAGES[i]) {
				return BATTERY_PERCENTS[i - 1];
			}
		}
		return 0;
	}

	/**
	 * Turns on local delivery with setCharacteristicNotification and writes the client
	 * configuration descriptor so the device starts sending; both steps are needed. Without
	 * adapter or gatt nothing happens.
	 */
	public void setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		if (adapter == null || gatt == null)
			return;
		gatt.setCharacteristicNotification(characteristic, enabled);
		if (HEART_RATE_MEASUREMENT_UUID.equals(characteristic.getUuid())) {
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CONFIG_UUID));
			descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			gatt.writeDescriptor(descriptor);
		} else {
			BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(CLIENT_CONFIG_UUID));
			// A characteristic without that descriptor gets only the local setting.
			if (descriptor != null) {
				descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
						: BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descriptor);
			}
		}
	}

	/**
	 * Expects even-length hex text: "FF0102" gives 0xFF, 0x01, 0x02, and an odd length makes
	 * charAt throw StringIndexOutOfBoundsException.
	 */
	public static byte[] parseHex(String src) {
		int size = src.length();
		byte[] ret = new byte[size / 2];

		int hn, ln;
		for (int i = 0; i < size; i += 2) {
			hn = Character.digit(src.charAt(i), 16);
			ln = Character.digit(src.charAt(i + 1), 16);
			ret[i / 2] = (byte) ((hn << 4) + ln);
		}
		return ret;
	}

	// Length byte followed by the payload, zero-padded to 15 bytes
	public static byte[] buildPacket(String s) {
		// Null input gives null. CMD_VOLTAGE gives 3, 0xFF, 0x01, 0x02 and eleven zeros, and a
		// payload of 14 bytes or more gets length byte 14 and only its first 14 bytes.
		byte[] res = null;
		if (s == null) {
			return res;
		} else {
			int len = s.length();
			byte[] bs = parseHex(s);

			int bsSize = bs.length;

			int packetLeng = 15;
			byte[] pakets = new byte[packetLeng];

			if (bsSize < packetLeng - 1) {
				pakets[0] = Byte.parseByte(bsSize + "");
				System.arraycopy(bs, 0, pakets, 1, bsSize);
				for (int i = bsSize + 1; i < packetLeng; i++) {
					pakets[i] = 0x00;
				}
			} else {
				pakets[0] = (byte) (packetLeng - 1);
				System.arraycopy(bs, 0, pakets, 1, packetLeng - 1);
			}
			return pakets;
		}
	}

	@Override
	protected void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
		if (HEART_RATE_MEASUREMENT_UUID.equals(characteristic.getUuid())) {
			// Follows the heart rate measurement layout: bit 0 of the flags byte chooses a 16-bit
			// or an 8-bit value, read at offset 1.
			int flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
			int format = -1;
			if ((flag & 0x01) != 0) {
				format = BluetoothGattCharacteristic.FORMAT_UINT16;
			} else {
				format = BluetoothGattCharacteristic.FORMAT_UINT8;
			}
			final int heartRate = characteristic.getIntValue(format, 1);
			Message msg = new Message();
			msg.what = MSG_HEART_RATE;
			msg.arg1 = heartRate;
			handler.sendMessage(msg);

		} else {
			byte[] bs = characteristic.getValue();
			if (bs == null) {
				return;
			}
			if (bs == null || bs.length <= 0) {
				return;
			}
			final StringBuilder stringBuilder = new StringBuilder(bs.length);
			for (byte byteChar : bs)

				stringBuilder.append(String.format("%02X", byteChar));
			Log.i("ecghellofit", "onCharacteristicChanged：" + stringBuilder.toString());

			// Matches a packet whose length byte is 4, followed by the CMD_STATUS bytes.
			if ((stringBuilder.toString()).startsWith("04FF0001")) {
				Message msg = new Message();
				msg.what = MSG_ECG_FLAG;
				handler.sendMessage(msg);
			} else {
				handleData(bs);
			}

		}
	}

	private void handleData(byte[] bs) {

		if (bs != null && bs.length > 0) {
			final StringBuilder stringBuilder = new StringBuilder(bs.length);
			for (byte byteChar : bs)
				stringBuilder.append(String.format("%02X ", byteChar));
			// The spaces from the format are removed, leaving two hex digits per byte with no
			// separators.
			String stringValueData = stringBuilder.toString().replaceAll("\\s", "");

			// The command is matched right after the length byte at position 0. Branch order
			// matters: CMD_ECG_ON is a prefix of CMD_ECG_START, CMD_ECG_DATA and CMD_ECG_STOP, so
			// those packets all take the CMD_ECG_ON branch.
			if (stringValueData.startsWith(CMD_VOLTAGE, 2)) {
				int intValue = PacketParser.bytesToInt(bs, 18, 4);
				// An intValue of 1241 gives 1241 × 6.6 / 2048 ≈ 4.00, which voltageToPercent maps
				// to 100.
				float voltage = (intValue * 3.30f * 2.0f) / 2048.0f;
				int percent = voltageToPercent(voltage);
			} else if (stringValueData.startsWith(CMD_ECG_ON, 2))

			{

			} else if (stringValueData.startsWith(CMD_ECG_DATA, 2))

			{
			} else if (stringValueData.startsWith(CMD_ECG_STOP, 2)) {
			} else {
				// Packets that match no command are parsed from PACKET_OFFSET, and a null result
				// drops the packet without a message.
				MeasureData data = PacketParser.parsePacket(bs, PACKET_OFFSET);
				if (data != null) {
					if (data.isValid()) {
						handler.sendEmptyMessage(MSG_DATA_OK);
					} else {
						handler.sendEmptyMessage(MSG_DATA_FAIL);
					}
					List<Integer> ds = data.getWaveform();
					if (ds != null && ds.size() > 0) {
						for (int i = 0; i < ds.size(); i++) {
							Message message = new Message();
							// Each sample is scaled by 0.143, rounded and negated, so 100 becomes
							// -14. One message is sent per sample, in order.
							message.arg1 = -Math.round(ds.get(i) * 0.143f);
							message.what = MSG_PULSE;
							handler.sendMessage(message);
						}
					}

				}
			}
		}
	}
}
