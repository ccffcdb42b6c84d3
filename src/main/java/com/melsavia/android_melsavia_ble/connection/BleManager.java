/*
 * Manages a Bluetooth LE wristband through the Android GATT API and a small framed byte protocol,
 * and acts as its own scan and GATT callback. A single shared instance scans, connects, discovers
 * the protocol service and enables notifications, and it sends descriptor writes one at a time
 * through a pending list. Each command is framed as a header byte, 0xFF, a nibble-packed command
 * byte and a length. Long commands go on CommandQueue in 20-byte pieces. dispatchCommand chooses
 * the write characteristic, and each write callback calls next(). Incoming fragments are joined
 * into frames in shared fields, and handleResponse passes each frame to the listener and paces
 * schedule-text upload.
 */
package com.melsavia.android_melsavia_ble.connection;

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
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;

import com.melsavia.android_melsavia_ble.connection.command.Command;
import com.melsavia.android_melsavia_ble.connection.command.CommandPacket;
import com.melsavia.android_melsavia_ble.connection.command.CommandQueue;
import com.melsavia.android_melsavia_ble.util.ByteConverter;
import com.melsavia.android_melsavia_ble.util.ByteUtil;
import com.melsavia.android_melsavia_ble.util.Logger;
import com.melsavia.android_melsavia_ble.constants.BleConfig;
import com.melsavia.android_melsavia_ble.constants.debug.DebugConfig;
import com.melsavia.android_melsavia_ble.model.DateUtil;
import com.melsavia.android_melsavia_ble.model.WristBand;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 手环蓝牙通信相关操作管理类
 * <p>处理手环设备的搜索，连接，读取/写入数据等相关功能</p>
 *
 * @see BleConfig
 * @see CommandQueue
 */
public class BleManager extends BluetoothGattCallback implements BluetoothAdapter.LeScanCallback {
    /**
     * Values placed in Message.what for the listener. In this class MSG_DEVICE_FOUND carries
     * {WristBand}, MSG_CONNECTION_STATE carries {Boolean}, MSG_SERVICES carries {discovery status}
     * and MSG_READY carries no object. MSG_DATA2 carries either {command byte, whole frame} or
     * {schedule line count, sent index}, so a handler must check the element types.
     */
    public final static int MSG_DEVICE_FOUND = 1;
    public final static int MSG_READY = 2;
    public final static int MSG_CONNECTION_STATE = 3;
    public final static int MSG_DATA2 = 4;
    public final static int MSG_CHARACTERISTIC = 5;
    public final static int MSG_SERVICES = 6;
    public final static int MSG_MISC = 7;
    /**
     * Result of getBandType when the device code is empty or contains none of the known
     * substrings.
     */
    public final static int DEFAULT_VALUE = 100;

    /**
     * Application context kept from the first getInstance call. It is used for GATT connection,
     * system services and CommandPacket construction.
     */
    private Context context;
    private final String tag = this.getClass().getSimpleName();
    private BleMessageHandler listener;
    /**
     * Directory and file names passed to Logger.writeToFile when DebugConfig.enabled is set.
     * write.txt gets each written packet, notify.txt each received frame or dropped fragment, and
     * ble.txt connection and GATT events.
     */
    private final String logDirectory = "BandLogs/";//日志目录
    private final String errorLogFile3 = "error.txt";
    private final String writeLogFile3 = "write.txt";
    private final String notifyLogFile3 = "notify.txt";
    private final String bleLogFile3 = "ble.txt";
    /**
     * Payload length announced by the header fragment of the frame being received: byte 3 for
     * 0x22/0x23 frames, bytes 3-4 for 0x25 frames. It is set to -100 when a frame starts. A header
     * that is not recognised therefore completes its frame at once, because any buffer length
     * minus the header size is at least -100.
     */
    private int expectedLength;
    /**
     * Milliseconds after which the runnable posted by startScan stops the scan.
     */
    private final int SCAN_TIMEOUT = 10000;
    /**
     * Stays null with the two-argument constructor. startScan fetches it again whenever it is null
     * or Bluetooth is off.
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Current connection. It is replaced by connectGatt and by the GATT callbacks and is set to
     * null only by disconnect.
     */
    private BluetoothGatt gatt;
    /**
     * Characteristics of the service whose UUID is BleConfig.SERVICE_UUID, replaced on each
     * successful discovery. findCharacteristic searches only this list, so writes only log a
     * failure until discovery has run, and isConnected reports false while the list is empty.
     */
    private List<BluetoothGattCharacteristic> characteristics = new ArrayList<BluetoothGattCharacteristic>();
    private List<BluetoothGattCharacteristic> extraCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
    /**
     * Band chosen by onWristBand or setWristBand. connectLast reconnects to its address, and the
     * connection callbacks read its device code.
     */
    private WristBand wristBand;
    /**
     * Set true on STATE_CONNECTED and false by resetState. isConnected also requires gatt and
     * discovered characteristics.
     */
    private boolean connected = false;
    private boolean scanning = false;
    /**
     * Singleton created lazily by getInstance.
     */
    private static BleManager instance;
    /**
     * True when the next notification must start a new frame, false while a frame is only partly
     * received. It is set back to true on connect, on frame completion and when reassembly throws.
     */
    private boolean firstPacket = true;
    /**
     * Bytes of the frame being reassembled. It starts as null, which concatBytes treats as empty,
     * and is replaced by an empty array after each complete or dropped frame.
     */
    private byte[] buffer = null;
    /**
     * Progress value read by onSync. It becomes 2 five seconds after NOTIFY_UUID1 notification is
     * enabled and 3 five seconds after NOTIFY_UUID2 or NOTIFY_UUID3; nothing here resets it.
     */
    public int state = 0;
    /**
     * While true, dispatchCommand writes only packets whose command byte is 0x52, which is
     * makeCommand(5, 2), and writes no other packet. buildTypeRequest(0) sets it,
     * buildTypeRequest(2) clears it, and handleResponse also clears it when byte 4 of a 0x52 reply
     * is 0, 2 or 6.
     */
    private boolean sendingMode = false;
    /**
     * Result of getBandType for the connected band, or -1 when not connected. buildSettings2 and
     * buildSettings3 map band mode 2 to 0xFF only when this is 7.
     */
    private int bandType = -1;
    /**
     * Lines of the schedule file read by loadScheduleFile, sent one per 0x52 reply.
     */
    ArrayList<String> scheduleLines = new ArrayList<>();
    /**
     * Index of the next schedule line. It is incremented on each 0x52 reply and set back to 0
     * fifteen seconds after the last line is acknowledged.
     */
    int sendIndex = 0;
    /**
     * Six-byte packet filled once by sendInitPacket while initFlag is true. The same array object
     * is queued on every later call.
     */
    byte[] initPacket = new byte[6];
    boolean initFlag = true;
    int reservedCount = 0;
    int reservedIndex = 0;
    /**
     * Descriptor writes waiting their turn. Only one writeDescriptor runs at a time:
     * setNotification adds to this list while descriptorWritePending is true, and
     * onDescriptorWrite starts the next write. Both fields are read and changed only while holding
     * the lock on this list.
     */
    private final List<BluetoothGattDescriptor> pendingDescriptors = new ArrayList<BluetoothGattDescriptor>();
    private boolean descriptorWritePending = false;

    /**
     * Created with new Handler() in the one-argument constructor, so it posts to the Looper of the
     * thread that first calls getInstance. The scan timeout, delayed service discovery, state
     * updates and the sendIndex reset all run on that thread.
     */
    private Handler handler;

    /**
     * @return 当前状态值
     */
    public int onSync() {
        // Returns state as set by the delayed runnables in enableCharacteristics and
        // enableNotifications; it is 0 until one of them has run.
        return state;
    }


    private BleManager(Context context) {
        // Used by getInstance. It obtains the adapter from the system BluetoothManager, and the
        // Handler created here needs a thread that has a Looper.
        handler = new Handler();
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        this.context = context;
    }

    private BleManager(Context context, BleMessageHandler listener) {
        // Sets only context and listener; handler and bluetoothAdapter stay null with this
        // constructor.
        this.context = context;
        this.listener = listener;
    }

    public static BleManager getInstance(Context context) {
        // Double-checked creation under the class lock. The context passed on the first call is
        // kept; later calls return the same instance and ignore their argument.
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager(context);
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return this.context;
    }

    public static BleManager peekInstance() {
        // Returns null if getInstance has not been called yet; it never creates an instance.
        return instance;
    }


    public BleMessageHandler getListener() {
        return listener;
    }


    public void setListener(BleMessageHandler handler) {
        // The listener receives every Message this class sends. With null, scan results,
        // connection changes and frames are not reported.
        this.listener = handler;
    }


    public void startScan() {
        try {
            // Posts the stop first and then starts scanning with this object as LeScanCallback, so
            // every call ends after SCAN_TIMEOUT; calling it twice posts two stops. Exceptions are
            // printed and swallowed.
            Logger.debug(tag, "+++ START LE SCAN +++");

            // Fetches the adapter again when it is missing or disabled. If Bluetooth is still off,
            // startLeScan below is attempted anyway.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScan();
                }
            }, SCAN_TIMEOUT);
            scanning = true;
            bluetoothAdapter.startLeScan(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 手动停止搜索BLE设备
     *
     * @see android.bluetooth.BluetoothAdapter.LeScanCallback
     */
    public void stopScan() {
        try {
            Logger.debug(tag, "+++ STOP LE SCAN +++");
            // The flag is cleared before stopping, so isScanning reads false even if stopLeScan
            // throws.
            scanning = false;
            bluetoothAdapter.stopLeScan(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isScanning() {
        return scanning;
    }


    /**
     * 搜索到的手环设备并发送给listener
     *
     * @param device     搜索到的设备信息
     * @param rssi       设备强度
     * @param scanRecord 扫描到设备的数据包内容
     * @see android.bluetooth.BluetoothAdapter.LeScanCallback
     */
    @SuppressLint("NewApi")
    @Override
    public void onLeScan(final BluetoothDevice device, int rssi,
                         byte[] scanRecord) {
        // Called for every advertisement received while scanning, so the same band may be reported
        // many times; no filtering by name or address happens here. The WristBand name is the
        // system device name, or comes from the advertising record through parseDeviceName when
        // the system has none.
        try {
            Logger.debug(tag, "+++ ON LE SCAN +++");

            Logger.info(tag, String.format("手环设备：%s（%s）" + rssi, device.getName(), device.getAddress()));

            WristBand wristband;
            if (TextUtils.isEmpty(device.getName())) {
                wristband = new WristBand(parseDeviceName(scanRecord), device.getAddress(), rssi);
            } else {
                wristband = new WristBand(device.getName(), device.getAddress(), rssi);
            }
            if (listener != null) {
                // obj is a one-element array holding the WristBand.
                Message msg = Message.obtain();
                msg.obj = new Object[]{wristband};
                msg.what = BleManager.MSG_DEVICE_FOUND;
                listener.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the device name from the advertising data; byte pairs are swapped when the field length is even.
     */
    private String parseDeviceName(byte[] scanRecord) {
        // Walks the advertising record as AD structures, each a length byte, a type byte and
        // length-1 data bytes. Parsing stops at a zero length or at a structure that would run
        // past the end. Type 9, the complete local name, returns its data as text; if there is
        // none, the fixed placeholder name is returned.
        byte[] data = scanRecord;
        for (int i = 0; i < data.length; i++) {
            int length = data[i] & 0xFF;
            if (length == 0)
                break;
            // The structure occupies data[i]..data[i+length]. If its last byte would lie past the
            // array, the rest of the record is ignored.
            if (i + length >= data.length)
                break;
            byte type = data[i + 1];
            byte[] temp = new byte[length - 1];
            for (int k = 0; k < length - 1; k++) {
                // Data starts two bytes after the length byte, just after the type byte.
                temp[k] = data[1 + i + 1 + k];
            }
            byte[] temp1 = new byte[length - 1];
            int j = 0;
            // The even-length test does not change inside the loop, so either every pair is
            // swapped or the bytes are copied unchanged. Example: length 5, type 9, data 41 42 43
            // 44 gives temp1 42 41 44 43, read as "BADC". With length 4 and data 41 42 43 the
            // order is kept.
            while (j < temp.length) {
                if (temp1.length > 0 && temp1.length % 2 == 0) {
                    temp1[j] = temp[j + 1];
                    temp1[j + 1] = temp[j];
                    j += 2;
                } else {
                    temp1[j] = temp[j];
                    j++;
                }
            }
            // Moves i to the last byte of this structure; the loop's i++ then lands on the next
            // length byte.
            i = i + length;
            System.out.println("len=" + length + ";type:" + type + " hex:" + bytesToHex(temp1));
            if (type == 9) {
                return ByteUtil.toText(temp1);
            }

        }
        return "Bracelet-XXXX";
    }

    public String bytesToHex(byte[] bs) {
        // Two uppercase hex digits per byte with no separator. Negative bytes print as their
        // unsigned value, so -1 gives "FF".
        StringBuilder sb = new StringBuilder(bs.length);
        for (byte b : bs) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }


    public boolean isConnected() {
        boolean result = false;
        try {
            // True only when a GATT object exists, the service characteristics have been
            // discovered and the connected flag is set. A link that is up but not yet discovered
            // reads false.
            if (gatt != null && characteristics.size() != 0) {
                result = connected;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public boolean connectLast() {
        boolean result = false;
        try {
            // Reconnects to the address of the stored wristBand after stopping any running scan.
            // If no band was stored, the null access is caught and false is returned.
            Logger.debug(tag, "无地址 CONNECT 设备:" + wristBand.getDeviceCode() + ":" + wristBand.getName());
            if (DebugConfig.enabled) {
                Logger.writeToFile("无地址 CONNECT 设备:" + wristBand.getDeviceCode() + ":" + wristBand.getName(), bleLogFile3, logDirectory);
            }
            if (scanning)
                stopScan();
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(wristBand.getAddress());
            Logger.info("connect", "无地址 CONNECT 设备:" + device.getAddress() + device.getName());
            if (device != null) {
                // autoConnect is false, so a direct connection is attempted. The outcome arrives
                // in onConnectionStateChange; true here only means the attempt was started.
                gatt = device.connectGatt(context, false, this);
                Logger.info("info", "cnt1");
                // Clears the cached service table of the new GATT object, so that discovery reads
                // the services from the band.
                refreshGatt(gatt);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public boolean onWristBand(WristBand wristBand) {
        boolean result = false;
        // Stores the band only once a BluetoothDevice is obtained, then connects in the same way
        // as connectLast. getRemoteDevice throws for an address that is not a valid Bluetooth
        // address; the exception is caught and false is returned.
        try {
            if (scanning)
                stopScan();
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(wristBand.getAddress());

            if (device != null) {
                this.wristBand = wristBand;
                gatt = device.connectGatt(context, false, this);
                Logger.info("connect", "指定DEVICE CONNECT 设备:" + wristBand.getDeviceCode() + ":" + wristBand.getName());
                if (DebugConfig.enabled) {
                    Logger.writeToFile("指定DEVICE CONNECT 设备:" + wristBand.getDeviceCode() + ":" + wristBand.getName(), bleLogFile3, logDirectory);
                }
                refreshGatt(gatt);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public boolean refreshGatt(BluetoothGatt bluetoothGatt) {
        try {
            // Calls the non-public BluetoothGatt.refresh() by reflection, which clears the service
            // cache kept for the device. Any failure, including a missing method or a null gatt,
            // is logged and gives false.
            Method refresh = BluetoothGatt.class.getMethod("refresh");
            if (refresh != null) {
                boolean success = (Boolean) refresh.invoke(bluetoothGatt);
                Log.i(tag, "Refreshing result: " + success);
                if (DebugConfig.enabled) {
                    Logger.writeToFile("Refreshing result: " + success, bleLogFile3, logDirectory);
                }
                return success;
            }
        } catch (Exception e) {
            Log.e(tag, "An exception occured while refreshing device", e);
            if (DebugConfig.enabled) {
                Logger.writeToFile("An exception occured while refreshing device", bleLogFile3, logDirectory);
            }
        }
        return false;
    }


    public void disconnect() {
        Logger.info(tag, "执行discnt");
        try {
            // Disconnects, clears the cache and closes, in that order, then drops the reference so
            // that isConnected and writes see no connection. The connected flag is not changed
            // here.
            if (gatt != null) {
                gatt.disconnect();
                refreshGatt(gatt);
                gatt.close();
                if (DebugConfig.enabled) {
                    Logger.writeToFile("断开连接:" + gatt.getDevice().getName() + ":" + gatt.getDevice().getAddress(), bleLogFile3, logDirectory);
                }
                gatt = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void sendTextPacket(Context context, int sendType, String text) {
        buildTextPacket(context, sendType, text);
    }

    /**
     * @param sendType 发送类型
     * @param text     文本以UTF-8编码方式发送。
     */
    private void buildTextPacket(Context context, int sendType, String text) {
        // The payload is sendType, 0xFF and then the UTF-8 text, sent under command 0x31 with the
        // 4-byte 0x21 header. The length byte is the payload size cast to a byte, so payloads over
        // 255 bytes wrap.
        ArrayList<Byte> argList = new ArrayList<Byte>();
        argList.add((byte) sendType);
        argList.add((byte) 0xFF);
        byte[] bytes;
        try {
            bytes = text.getBytes("utf-8");
            for (byte b : bytes) {
                argList.add(b);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] byteArray = buildPacketBytes(true, makeCommand(3, 1), argList);

        // Split into 20-byte chunks
        List<Command> packets = new ArrayList<Command>();
        // Splits the packet into 20-byte pieces with a shorter last piece, and each piece becomes
        // its own CommandPacket. Example: a 38-byte text gives a 40-byte payload and a 44-byte
        // packet, queued as 20, 20 and 4 bytes.
        for (int i = 0; i < byteArray.length; i += 20) {
            if (i + 20 > byteArray.length) {
                byte[] chunk = Arrays.copyOfRange(byteArray, i, byteArray.length);
                packets.add(new CommandPacket(context, chunk));
            } else {
                byte[] chunk = Arrays.copyOfRange(byteArray, i, i + 20);
                packets.add(new CommandPacket(context, chunk));
            }
        }
        // The pieces are handed to the queue in a single addAll call, in packet order.
        CommandQueue q = CommandQueue.getInstance();
        q.addAll(packets);
    }


    public byte[] scramble(byte[] input, int n) {
        // For n == 1 the input needs 32 bytes. The even and odd positions of bytes 0-15 form two
        // 8-byte groups and those of bytes 16-31 two more; each group is bit-transposed by
        // permuteBits into output 0-7, 8-15, 16-23 and 24-31. For n == 2 the two contiguous halves
        // of a 16-byte input are transposed. Any other n returns null, and a shorter input throws
        // ArrayIndexOutOfBoundsException.
        byte[] output = null;

        if (n == 1) {
            output = new byte[32];
            byte[] wBytes = new byte[8];
            byte[] w1 = new byte[8];
            byte[] w2 = new byte[8];
            byte[] w3 = new byte[8];
            byte[] w1_permuted;

            w1[0] = input[0];
            w1[1] = input[2];
            w1[2] = input[4];
            w1[3] = input[6];
            w1[4] = input[8];
            w1[5] = input[10];
            w1[6] = input[12];
            w1[7] = input[14];
            w1_permuted = permuteBits(w1);
            output[0] = w1_permuted[0];
            output[1] = w1_permuted[1];
            output[2] = w1_permuted[2];
            output[3] = w1_permuted[3];
            output[4] = w1_permuted[4];
            output[5] = w1_permuted[5];
            output[6] = w1_permuted[6];
            output[7] = w1_permuted[7];

            w2[0] = input[1];
            w2[1] = input[3];
            w2[2] = input[5];
            w2[3] = input[7];
            w2[4] = input[9];
            w2[5] = input[11];
            w2[6] = input[13];
            w2[7] = input[15];
            w2 = permuteBits(w2);
            output[8] = w2[0];
            output[9] = w2[1];
            output[10] = w2[2];
            output[11] = w2[3];
            output[12] = w2[4];
            output[13] = w2[5];
            output[14] = w2[6];
            output[15] = w2[7];

            w3[0] = input[16];
            w3[1] = input[18];
            w3[2] = input[20];
            w3[3] = input[22];
            w3[4] = input[24];
            w3[5] = input[26];
            w3[6] = input[28];
            w3[7] = input[30];
            w3 = permuteBits(w3);
            output[16] = w3[0];
            output[17] = w3[1];
            output[18] = w3[2];
            output[19] = w3[3];
            output[20] = w3[4];
            output[21] = w3[5];
            output[22] = w3[6];
            output[23] = w3[7];

            // wBytes holds the odd bytes 17-31. Its transposed result reuses the w3 variable and
            // fills output 24-31.
            wBytes[0] = input[17];
            wBytes[1] = input[19];
            wBytes[2] = input[21];
            wBytes[3] = input[23];
            wBytes[4] = input[25];
            wBytes[5] = input[27];
            wBytes[6] = input[29];
            wBytes[7] = input[31];
            w3 = permuteBits(wBytes);
            output[24] = w3[0];
            output[25] = w3[1];
            output[26] = w3[2];
            output[27] = w3[3];
            output[28] = w3[4];
            output[29] = w3[5];
            output[30] = w3[6];
            output[31] = w3[7];
        } else if (n == 2) {
            output = new byte[16];
            byte[] w1 = new byte[8];
            byte[] w2 = new byte[8];
            byte[] w1_permuted;

            w1[0] = input[0];
            w1[1] = input[1];
            w1[2] = input[2];
            w1[3] = input[3];
            w1[4] = input[4];
            w1[5] = input[5];
            w1[6] = input[6];
            w1[7] = input[7];
            w1_permuted = permuteBits(w1);
            output[0] = w1_permuted[0];
            output[1] = w1_permuted[1];
            output[2] = w1_permuted[2];
            output[3] = w1_permuted[3];
            output[4] = w1_permuted[4];
            output[5] = w1_permuted[5];
            output[6] = w1_permuted[6];
            output[7] = w1_permuted[7];

            w2[0] = input[8];
            w2[1] = input[9];
            w2[2] = input[10];
            w2[3] = input[11];
            w2[4] = input[12];
            w2[5] = input[13];
            w2[6] = input[14];
            w2[7] = input[15];
            w2 = permuteBits(w2);
            output[8] = w2[0];
            output[9] = w2[1];
            output[10] = w2[2];
            output[11] = w2[3];
            output[12] = w2[4];
            output[13] = w2[5];
            output[14] = w2[6];
            output[15] = w2[7];
        }
        return output;
    }


    public byte[] permuteBits(byte[] input) {
        // Transposes an 8x8 bit matrix whose rows are the input bytes, most significant bit first:
        // bit (7-k) of input[i] becomes bit i of output[k]. Example: input[0] = 0x80 with all
        // others 0 gives output[0] = 0x01 and the rest 0, and input[7] = 0x01 gives output[7] =
        // 0x80. The input must have at least 8 bytes.
        byte[] output = new byte[8];
        for (int i = 7; i >= 0; i--) {
            // Each mask picks one bit, the left shift moves it to bit 7, and the right shift by
            // 7-i puts it at bit i. The masked value is never negative, so sign extension of the
            // byte does not reach the result.
            output[0] |= (input[i] & 0x80) >> (7 - i);
            output[1] |= (input[i] & 0x40) << 1 >> (7 - i);
            output[2] |= (input[i] & 0x20) << 2 >> (7 - i);
            output[3] |= (input[i] & 0x10) << 3 >> (7 - i);
            output[4] |= (input[i] & 0x08) << 4 >> (7 - i);
            output[5] |= (input[i] & 0x04) << 5 >> (7 - i);
            output[6] |= (input[i] & 0x02) << 6 >> (7 - i);
            output[7] |= (input[i] & 0x01) << 7 >> (7 - i);
        }
        return output;
    }


    public void sendUserProfile(int height, int weight, int age) {
        // Queues command 0x16 with a 7-byte body: 0, height, weight, age and the constants 0x0C,
        // 0xC8 and 0. Each value keeps only its low 8 bits, so 300 is sent as 44. The packet is 21
        // FF 16 07 followed by the body, 11 bytes in all.
        byte[] data = new byte[7];
        byte command = makeCommand(0x01, 0x06);
        byte[] body = data;
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        data[0] = (byte) 0;
        data[1] = (byte) height;
        data[2] = (byte) weight;
        data[3] = (byte) age;
        data[4] = (byte) 0x0C;
        data[5] = (byte) 0xC8;
        data[6] = (byte) 0;
        list.add(body);
        byte[] packet = buildPacket(true, command, list);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }

    public void sendGoalSettings(int stepGoal, int calorieGoal, int exerciseHourGoal, int exerciseMinGoal) {
        // Same command and layout as sendUserProfile. stepGoal, calorieGoal and exerciseHourGoal
        // are each cut to one byte.
        byte[] data = new byte[7];
        byte command = makeCommand(0x01, 0x06);
        byte[] body = data;
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        data[0] = (byte) 0x00;
        data[1] = (byte) stepGoal;
        data[2] = (byte) calorieGoal;
        data[3] = (byte) exerciseHourGoal;
        // The hex round trip leaves the number unchanged, so byte 4 is exerciseMinGoal / 5: 30
        // minutes gives 6, and so does 32. The second condition adds nothing to the first, and any
        // goal below 5 sends 1.
        if (exerciseMinGoal >= 5 && exerciseMinGoal >= 0) {
            data[4] = (byte) (Integer.parseInt(Integer.toHexString(exerciseMinGoal / 5), 16));
        } else {
            data[4] = (byte) 0x01;
        }
        data[5] = (byte) 0xC8;
        data[6] = (byte) 0;
        list.add(body);
        byte[] packet = buildPacket(true, command, list);

        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }


    public void sendSettingsPacket(int gender, int height, int weight, int age, int exerciseMinuteGoal, int calorieGoal) {
        byte[] data = new byte[7];
        byte command = makeCommand(0x01, 0x06);
        byte[] body = data;
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        // Same command 0x16 as sendUserProfile, here with gender first and the calorie goal in the
        // last two bytes.
        data[0] = (byte) gender;
        data[1] = (byte) height;
        data[2] = (byte) weight;
        data[3] = (byte) age;
        if (exerciseMinuteGoal >= 5 && exerciseMinuteGoal >= 0) {
            data[4] = (byte) (Integer.parseInt(Integer.toHexString(exerciseMinuteGoal / 5), 16));
        } else {
            data[4] = (byte) 0x01;
        }
        // The calorie goal is sent little-endian. For 2500, 2500 % 256 = 196 (0xC4) and (2500 -
        // 196) / 256 = 9, so the bytes are C4 09.
        data[5] = (byte) (calorieGoal % 256);
        data[6] = (byte) ((calorieGoal - calorieGoal % 256) / 256);

        list.add(body);
        byte[] packet = buildPacket(true, command, list);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }

    public void sendDeviceInfoRequest() {
        // Command 0x17 with no payload; the packet is the 4-byte header 21 FF 17 00.
        byte command = makeCommand(0x01, 0x07);
        byte[] packet = buildPacket(true, command, null);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }

    public void sendDataPacketRaw(int year, int month, int day, int stepGoal) {
        // Command 0x14 with the body year, 0, month, day, stepGoal, each cast to a byte. The year
        // gets no offset, so only its low 8 bits are sent, and a stepGoal above 255 wraps.
        byte[] data = new byte[5];
        data[0] = (byte) year;
        data[1] = (byte) 0;
        data[2] = (byte) month;
        data[3] = (byte) day;
        data[4] = (byte) stepGoal;

        byte command = makeCommand(0x01, 0x04);
        byte[] body = data;
        ArrayList<byte[]> list = new ArrayList<byte[]>();
        list.add(body);
        byte[] packet = buildPacket(true, command, list);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }

    /**
     * Display width of a string: characters from '@' to '`' and non-ASCII characters count as 2, others as 1.
     */
    public int getTextWidth(String str) {
        // Example: "aB1" gives 1 for 'a' (97), 2 for 'B' (66) and 1 for '1' (49), 4 in total.
        // Characters 97-127 take the narrow branch, so lower-case letters count 1. An empty string
        // gives 0, and null throws.
        int width = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) < 64) {
                width += 1;
            } else {
                if (str.charAt(i) < 128 && str.charAt(i) > 96) {
                    width += 1;
                } else {
                    width += 2;
                }
            }
        }
        return width;
    }


    static byte[] concatBytes(byte[] data, byte[] value) {
        // Returns a new array only when both inputs are non-null. Otherwise one input is returned
        // as it is (value when data is null, data when value is null), so a caller may get back
        // the very array it passed. Both null gives null.
        if (data != null) {
            if (value == null) {
                value = data;
            } else {
                byte[] temp = new byte[data.length + value.length];
                System.arraycopy(data, 0, temp, 0, data.length);
                System.arraycopy(value, 0, temp, data.length, value.length);
                value = temp;
            }
        }
        return value;
    }


    public BluetoothGattCharacteristic findCharacteristic(final UUID uuid) {
        BluetoothGattCharacteristic result = null;
        try {
            // Linear search of the discovered characteristics where the first UUID match wins. It
            // returns null before discovery or when nothing matches.
            for (BluetoothGattCharacteristic c : characteristics) {
                if (c.getUuid().equals(uuid)) {
                    result = c;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public void writeValue(UUID uuid, byte[] value) {
        try {
            // Writes with the write type the characteristic already has, unlike
            // writeCharacteristicSafe, which forces no-response. A false return from
            // writeCharacteristic, as happens while another GATT operation is in progress, is only
            // logged. A null gatt throws, and the exception is caught.
            BluetoothGattCharacteristic c = findCharacteristic(uuid);
            if (c != null) {
                c.setValue(value);
                if (gatt.writeCharacteristic(c)) {
                    Logger.info(tag, "将数据" + bytesToHex(value) + "写入特征（UUID:" + uuid.toString() + "）成功，等待回调响应...");
                    if (DebugConfig.enabled) {
                        Logger.writeToFile("将数据" + bytesToHex(value) + "写入特征（UUID:" + uuid.toString() + "）成功，等待回调响应...", bleLogFile3, logDirectory);
                    }
                } else {
                    Logger.debug(tag, "写入失败！UUID：" + uuid.toString() + "，数据为：" + bytesToHex(value));
                    if (DebugConfig.enabled) {
                        Logger.writeToFile("写入失败！UUID：" + uuid.toString() + "，数据为：" + bytesToHex(value), bleLogFile3, logDirectory);
                    }
                }
            } else {
                Logger.error(tag, "找不到（UUID" + uuid.toString() + "）特征，写入失败");
                if (DebugConfig.enabled) {
                    Logger.writeToFile("找不到（UUID" + uuid.toString() + "）特征，写入失败", bleLogFile3, logDirectory);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void readCharacteristic(UUID uuid) {
        try {
            // Starts an asynchronous read. The value is delivered to onCharacteristicRead, not
            // returned here.
            BluetoothGattCharacteristic c = findCharacteristic(uuid);
            if (c != null) {
                if (gatt.readCharacteristic(c)) {
                    Logger.info(tag, "读取特征（UUID:" + uuid.toString() + "）成功，等待回调响应...");
                    if (DebugConfig.enabled) {
                        Logger.writeToFile("读取特征（UUID:" + uuid.toString() + "）成功，等待回调响应...", bleLogFile3, logDirectory);
                    }
                } else {
                    Logger.debug(tag, "读取失败！UUID：" + uuid.toString());
                    if (DebugConfig.enabled) {
                        Logger.writeToFile("读取失败！UUID：" + uuid.toString(), bleLogFile3, logDirectory);
                    }
                }
            } else {
                Logger.error(tag, "找不到（UUID" + uuid.toString() + "）特征");
                if (DebugConfig.enabled) {
                    Logger.writeToFile("找不到（UUID" + uuid.toString() + "）特征", bleLogFile3, logDirectory);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 当BLE设备连接成功后实现发现BLE服务功能的方法
     *
     * @see android.bluetooth.BluetoothGattCallback
     */
    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, int status, final int newState) {
        try {
            // Only status GATT_SUCCESS is handled as a normal transition. Every other status
            // clears the flags, refreshes and closes the callback's GATT object and reports false
            // to the listener. The three non-success branches differ only in whether close comes
            // before refresh and whether firstPacket is reset.
            Logger.debug(tag, "+++ ON CONNECTION STATE CHANGE +++  status:" + status + "  newState:" + newState);
            if (DebugConfig.enabled) {
                Logger.writeToFile("+++ ON CONNECTION STATE CHANGE +++  status:" + status + "  newState:" + newState, bleLogFile3, logDirectory);
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                switch (newState) {
                    case BluetoothProfile.STATE_CONNECTED:

                        // Stores the connected GATT object and derives bandType from the band's
                        // device code before the connection is reported.
                        this.gatt = gatt;
                        if (wristBand != null) {
                            bandType = getBandType(wristBand.getDeviceCode());
                            Logger.debug("现在连接的设备 :" + wristBand.getDeviceCode());
                            if (DebugConfig.enabled) {
                                Logger.writeToFile("现在连接的设备 :" + wristBand.getDeviceCode(), bleLogFile3, logDirectory);
                            }
                        }
                        // Service discovery is delayed by 2 seconds and runs on the Handler's
                        // thread. The listener therefore hears of the connection before discovery,
                        // and MSG_READY comes only after discovery succeeds.
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                gatt.discoverServices();
                            }
                        }, 2000);

                        connected = true;
                        // Marks the next notification as the start of a frame; buffer itself is
                        // not cleared here.
                        firstPacket = true;
                        if (listener != null) {
                            Message msg = Message.obtain();
                            msg.obj = new Object[]{true};
                            msg.what = BleManager.MSG_CONNECTION_STATE;
                            listener.sendMessage(msg);
                        }
                        break;
                    case BluetoothProfile.STATE_DISCONNECTED:
                        // Reports false to the listener, clears connected and bandType, then
                        // closes and refreshes the callback's GATT object; the gatt field is left
                        // as it is.
                        Logger.info("-----发生了断连------");
                        if (DebugConfig.enabled) {
                            Logger.writeToFile("-----发生了断连------", bleLogFile3, logDirectory);
                        }
                        if (listener != null) {
                            Message msg = Message.obtain();
                            msg.obj = new Object[]{false};
                            msg.what = BleManager.MSG_CONNECTION_STATE;
                            listener.sendMessage(msg);
                        }

                        resetState();
                        if (gatt != null) {
                            try {
                                gatt.close();
                                refreshGatt(gatt);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            firstPacket = true;
                        }
                        break;
                    default:
                        // Intermediate states such as connecting only clear the flags.
                        resetState();
                        break;
                }
            } else {
                // Statuses 8 and 19 also set firstPacket, so reassembly starts over on the next
                // connection.
                if (status == 8 || status == 19) {
                    resetState();
                    firstPacket = true;
                    refreshGatt(gatt);
                    gatt.close();
                    if (listener != null) {
                        Message msg = Message.obtain();
                        msg.obj = new Object[]{false};
                        msg.what = BleManager.MSG_CONNECTION_STATE;
                        listener.sendMessage(msg);
                    }
                } else {
                    if (status == 133) {
                        gatt.close();
                        resetState();

                        refreshGatt(gatt);
                        if (listener != null) {
                            Message msg = Message.obtain();
                            msg.obj = new Object[]{false};
                            msg.what = BleManager.MSG_CONNECTION_STATE;
                            listener.sendMessage(msg);
                        }
                    } else {
                        resetState();

                        refreshGatt(gatt);
                        gatt.close();
                        if (listener != null) {
                            Message msg = Message.obtain();
                            msg.obj = new Object[]{false};
                            msg.what = BleManager.MSG_CONNECTION_STATE;
                            listener.sendMessage(msg);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On any exception above, the flags are reset, a broadcast with a fixed action string
            // is sent and the listener is told the connection is down.
            resetState();
            e.printStackTrace();

            refreshGatt(gatt);
            Intent intent = new Intent("com.example.wellband.version_v3.ACTION_TIME_SERVICE");
            context.sendBroadcast(intent);

            if (listener != null) {
                Message msg = Message.obtain();
                msg.obj = new Object[]{false};
                msg.what = BleManager.MSG_CONNECTION_STATE;
                listener.sendMessage(msg);
            }
        }
    }

    public void onGattConnected(final BluetoothGatt gatt) {
        // Does only the store-and-delayed-discovery part of the STATE_CONNECTED branch. It neither
        // sets connected nor notifies the listener.
        this.gatt = gatt;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gatt.discoverServices();
            }
        }, 2000);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt,
                                     BluetoothGattCharacteristic characteristic, int status) {
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Whatever the status, the finished write frees the slot, and queued descriptors are tried
        // in FIFO order until writeDescriptor accepts one. A descriptor whose write is refused is
        // removed and not retried. Once the list is empty the flag stays false, so the next
        // setNotification writes directly.
        synchronized (pendingDescriptors) {
            descriptorWritePending = false;
            while (!pendingDescriptors.isEmpty() && !descriptorWritePending) {
                descriptorWritePending = gatt.writeDescriptor(pendingDescriptors.remove(0));
            }
        }
    }

    public void findProtocolService(final BluetoothGatt gatt) {
        // Same selection as onServicesDiscovered but with no status check and no listener message.
        // If several services share the UUID, the last one's characteristics remain in the list.
        if (gatt != null) {
            for (final BluetoothGattService s : gatt.getServices()) {
                if (s.getUuid().equals(BleConfig.SERVICE_UUID)) {
                    Logger.info("=======================走新协议=============================" + s.getUuid());
                    if (DebugConfig.enabled) {
                        Logger.writeToFile("走新协议", bleLogFile3, logDirectory);
                    }
                    characteristics = s.getCharacteristics();
                    enableCharacteristics();
                }
            }
        }
    }

    public void handleNotifyData(BluetoothGattCharacteristic characteristic) {
        // Joins fragments from the three notify characteristics into whole frames. A frame starts
        // with 0x22 or 0x23 (4-byte header, length in byte 3) or 0x25 (5-byte header, length in
        // bytes 3-4), and is complete once the buffered bytes minus the header reach
        // expectedLength. Example: a 20-byte first fragment with byte 3 = 30 leaves 16 payload
        // bytes, so firstPacket turns false; a 14-byte fragment then gives 34 bytes, 34 - 4 = 30,
        // and the frame goes to handleResponse. onCharacteristicChanged repeats this logic.
        int NOTIFY_RECEIVE_NUM = 0;
        if (BleConfig.NOTIFY_UUID1.equals(characteristic.getUuid()) || BleConfig.NOTIFY_UUID2.equals(characteristic.getUuid()) || BleConfig.NOTIFY_UUID3.equals(characteristic.getUuid())) {

            byte[] value = characteristic.getValue();
            if (value != null && value.length != 0) {
                if (firstPacket) {
                    expectedLength = -100;
                    // A first fragment with any other lead byte sends the marker FF FF FF to
                    // handleResponse. expectedLength stays -100, so the fragment itself is also
                    // passed on as a complete frame further down.
                    if (value[0] == 0x23 || value[0] == 0x22 || value[0] == 0x25) {

                        if (value[0] == 0x25) {
                            if (value.length >= 5) {
                                expectedLength = ByteConverter.toInt(Arrays.copyOfRange(value, 3, 5));
                            }
                        } else {
                            // For short frames the length byte is read unsigned, giving 0-255.
                            expectedLength = value[3] & 0xFF;
                        }
                        Logger.info("理论数据的长度--->" + expectedLength);
                        Logger.info("理论接收原始数据--->" + bytesToHex(value));

                    } else {

                        Logger.info("该数据第一个包错误--->" + bytesToHex(value));
                        if (DebugConfig.enabled) {
                            try {
                                Logger.writeToFile("---该数据第一个包错误:---" + bytesToHex(buffer), notifyLogFile3, logDirectory);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        handleResponse(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
                    }
                } else {
                    // A header-like fragment in the middle of a frame (lead 0x22/0x23/0x25, then
                    // 0xFF, then a command that is not 0xFF) means earlier fragments were lost.
                    // The partial frame is discarded, FF FF FF is reported, and this fragment
                    // starts a new frame with its own length.
                    if ((value[0] == (byte) 0x22 || value[0] == (byte) 0x23 || value[0] == (byte) 0x25) && value[1] == (byte) 0xFF && value[2] != (byte) 0xFF) {

                        if (DebugConfig.enabled) {
                            try {
                                Logger.writeToFile(buffer.length + "---掉包数据:---" + bytesToHex(buffer), notifyLogFile3, logDirectory);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        buffer = new byte[3];
                        buffer[0] = (byte) 0xFF;
                        buffer[1] = (byte) 0xFF;
                        buffer[2] = (byte) 0xFF;
                        handleResponse(buffer);
                        buffer = new byte[0];

                        // A 0x25 fragment shorter than 5 bytes leaves expectedLength at the
                        // previous frame's value.
                        if (value[0] == 0x25) {
                            if (value.length >= 5) {
                                expectedLength = ByteConverter.toInt(Arrays.copyOfRange(value, 3, 5));
                            }
                        } else {
                            expectedLength = value[3] & 0xFF;
                        }
                        Logger.info("发生了蓝牙数据掉包异常,问题数据已剔除.....");
                        Logger.info("理论数据的长度--->" + expectedLength);
                        Logger.info("理论接收原始数据--->" + bytesToHex(value));
                    }
                }
                buffer = concatBytes(buffer, value);
                try {
                    int bufLen;
                    // The header size comes from the first buffered byte: 5 for 0x25, 4 otherwise.
                    if (buffer[0] == 0x25) {
                        bufLen = buffer.length - 5;
                        if (bufLen >= expectedLength) {
                            NOTIFY_RECEIVE_NUM = 1;
                        }
                    } else {
                        bufLen = buffer.length - 4;
                        if (bufLen >= expectedLength) {
                            NOTIFY_RECEIVE_NUM = 1;
                        }
                    }

                    if (NOTIFY_RECEIVE_NUM != 0) {
                        // On completion the buffer is handed on and then emptied, and firstPacket
                        // is set again. Bytes beyond expectedLength in the last fragment are kept
                        // in the same frame.
                        firstPacket = true;
                        handleResponse(buffer);
                        Logger.info("接收数据长度--->" + (buffer.length - 4));
                        Logger.info("接收原始数据--->" + bytesToHex(buffer));
                        if (DebugConfig.enabled) {
                            try {
                                Logger.writeToFile(buffer.length + "--" + bytesToHex(buffer), notifyLogFile3, logDirectory);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        buffer = new byte[0];
                    } else {
                        firstPacket = false;
                    }
                } catch (Exception e) {
                    firstPacket = true;
                    e.printStackTrace();
                }
            }
        }
    }


    public void handleCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
        // Same as onCharacteristicWrite, but acts only for WRITE_UUID. The queue moves on whether
        // the write succeeded, failed or threw, so a failed packet is not resent here.
        if (characteristic.getUuid().equals(BleConfig.WRITE_UUID)) {
            try {
                Logger.debug(tag, "+++ ON CHARACTERISTIC WRITE +++");
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Logger.error(tag, "写入Characteristic成功：" + status);
                    if (DebugConfig.enabled) {
                        Logger.writeToFile("写入Characteristic成功：" + status, bleLogFile3, logDirectory);
                    }
                } else {
                    Logger.error(tag, "写入Characteristic失败：" + status);
                    if (DebugConfig.enabled) {
                        Logger.writeToFile("写入Characteristic失败：" + status, bleLogFile3, logDirectory);
                    }
                }
                CommandQueue q = CommandQueue.getInstance();
                q.next();
            } catch (Exception e) {
                CommandQueue q = CommandQueue.getInstance();
                q.next();
                e.printStackTrace();
            }
        }
    }

    private void resetState() {
        // Clears only the connection flag and bandType. gatt, characteristics, buffer and the
        // descriptor queue are left as they are.
        connected = false;
        bandType = -1;
    }


    @Override
    public void onServicesDiscovered(final BluetoothGatt gatt, int status) {
        try {
            // On success, each service with BleConfig.SERVICE_UUID supplies the characteristic
            // list and starts enableCharacteristics. On failure the callback thread sleeps 2
            // seconds and requests discovery again, with no retry limit. The listener gets
            // MSG_SERVICES with the status either way, so it may see several failures before a
            // success.
            Logger.debug(tag, "+++ ON SERVICES DISCOVERED +++");
            if (DebugConfig.enabled) {
                Logger.writeToFile("+++ ON SERVICES DISCOVERED +++", bleLogFile3, logDirectory);
            }
            if (status == BluetoothGatt.GATT_SUCCESS) {
                for (final BluetoothGattService s : gatt.getServices()) {
                    if (s.getUuid().equals(BleConfig.SERVICE_UUID)) {
                        Logger.info("=======================走新协议=============================" + s.getUuid());
                        if (DebugConfig.enabled) {
                            Logger.writeToFile("走新协议", bleLogFile3, logDirectory);
                        }
                        characteristics = s.getCharacteristics();
                        enableCharacteristics();
                    }
                }
            } else {
                Thread.sleep(2000);
                gatt.discoverServices();
                Logger.error(tag, String.format("%s：（%s）发现并连接服务失败，状态%d，正在重新发现并连接...", wristBand.getDeviceCode(), wristBand.getName(), status));
                if (DebugConfig.enabled) {
                    Logger.writeToFile(String.format("%s：（%s）发现并连接服务失败，状态%d，正在重新发现并连接...", wristBand.getDeviceCode(), wristBand.getName(), status), bleLogFile3, logDirectory);
                }
            }
            if (listener != null) {
                Message msg = Message.obtain();
                msg.obj = new Object[]{status};
                msg.what = BleManager.MSG_SERVICES;
                listener.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void enableNotifications(List<BluetoothGattCharacteristic> charList) {
        // Acts only on NOTIFY_UUID3 in the given list. If setNotification returns true, which
        // includes a write that was only queued, state is set to 3 after 5 seconds. If it returns
        // false, one more attempt is made and its result is ignored.
        for (final BluetoothGattCharacteristic c : charList) {
            if (BleConfig.NOTIFY_UUID3.equals(c.getUuid())) {
                if (setNotification(c, true)) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            state = 3;
                        }
                    }, 5000);
                } else {
                    Logger.info(tag, "特征（UUID:" + c.getUuid().toString() + "）设置成notify失败");
                    if (DebugConfig.enabled) {
                        Logger.writeToFile("特征（UUID:" + c.getUuid().toString() + "）设置成notify失败", bleLogFile3, logDirectory);
                    }
                    setNotification(c, true);
                }
            }
        }
    }


    public void enableCharacteristics() {
        // Empties the descriptor queue and frees the slot first, so the writes below start from a
        // clean queue on every discovery.
        synchronized (pendingDescriptors) {
            descriptorWritePending = false;
            pendingDescriptors.clear();
        }
        for (BluetoothGattCharacteristic c : characteristics) {
            // MSG_READY is sent once for each write characteristic present, so up to twice.
            if (BleConfig.WRITE_UUID.equals(c.getUuid()) || BleConfig.LONG_WRITE_UUID.equals(c.getUuid())) {
                if (listener != null) {
                    Message msg = Message.obtain();
                    msg.what = BleManager.MSG_READY;
                    listener.sendMessage(msg);
                }
            }
            // Only NOTIFY_UUID2 and NOTIFY_UUID1 are enabled here. Once one descriptor write is
            // pending, later setNotification calls are queued and written one by one from
            // onDescriptorWrite. On a refusal one further attempt is made.
            if (BleConfig.NOTIFY_UUID2.equals(c.getUuid())) {
                if (setNotification(c, true)) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            state = 3;
                        }
                    }, 5000);
                } else {
                    setNotification(c, true);
                    Logger.info(tag, "特征（UUID:" + c.getUuid().toString() + "）设置成notify失败");
                    if (DebugConfig.enabled) {
                        Logger.writeToFile("特征（UUID:" + c.getUuid().toString() + "）设置成notify失败", bleLogFile3, logDirectory);
                    }

                }
            }
            if (BleConfig.NOTIFY_UUID1.equals(c.getUuid())) {
                if (setNotification(c, true)) {
                    // Five seconds after NOTIFY_UUID1 is enabled, state becomes 2 and requests
                    // 0x00 and 0x01 are queued. When NOTIFY_UUID2 is also present, the two delayed
                    // updates run in the order they were posted, so state ends with the value of
                    // whichever characteristic comes later in the list.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            state = 2;
                            byte[] cmdRCmd = buildRequest00();
                            CommandPacket p = new CommandPacket(context, cmdRCmd);
                            CommandQueue q = CommandQueue.getInstance();
                            q.add(p);
                            byte[] cmdQCmd = buildRequest01();
                            CommandPacket pp = new CommandPacket(context, cmdQCmd);
                            CommandQueue qq = CommandQueue.getInstance();
                            qq.add(pp);
                        }
                    }, 5000);
                } else {
                    setNotification(c, true);
                    if (DebugConfig.enabled) {
                        Logger.writeToFile("特征（UUID:" + c.getUuid().toString() + "）设置成notify失败", bleLogFile3, logDirectory);
                    }
                }
            }
        }
    }


    public boolean createBond(Class btClass, BluetoothDevice btDevice) throws Exception {
        // Looks up a public no-argument createBond on btClass and invokes it on btDevice.
        // Reflection errors go to the caller, and the Boolean result is unboxed.
        Method createBondMethod = btClass.getMethod("createBond");
        return (Boolean) createBondMethod.invoke(btDevice);
    }

    protected void sendInitialCommands() {
        // Queues, in this order: the current date and time (0x10), requests 0x00 and 0x01,
        // interval 1 in the one-byte form (0x28), the sync request (0x1A) and status 1 (0x29). A
        // band whose device code contains "i7" also gets code request 1 (0x51) and mode packet 1
        // (0x50). A stored band with a null device code throws here.
        byte[] packet = buildDateTimePacket();
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);

        byte[] cmdRCmd = buildRequest00();
        CommandPacket p1 = new CommandPacket(context, cmdRCmd);
        CommandQueue q1 = CommandQueue.getInstance();
        q1.add(p1);

        byte[] cmdQCmd = buildRequest01();
        CommandPacket pp = new CommandPacket(context, cmdQCmd);
        CommandQueue qq = CommandQueue.getInstance();
        qq.add(pp);

        packet = buildIntervalSetting(1, true, 0);
        p = new CommandPacket(context, packet);
        q = CommandQueue.getInstance();
        q.add(p);

        packet = buildSyncRequest();
        p = new CommandPacket(context, packet);
        q = CommandQueue.getInstance();
        q.add(p);

        packet = onStatus(1);
        p = new CommandPacket(context, packet);
        q = CommandQueue.getInstance();
        q.add(p);

        if (wristBand != null && wristBand.getDeviceCode().indexOf("i7") != -1) {
            packet = buildCodeRequest(1);
            p = new CommandPacket(context, packet);
            q = CommandQueue.getInstance();
            q.add(p);

            packet = buildModePacket(0, 0, 1);
            p = new CommandPacket(context, packet);
            q = CommandQueue.getInstance();
            q.add(p);
        }
    }


    private void handleResponse(byte[] response) {
        // Replies shorter than 3 bytes are ignored. Every other reply goes to the listener as
        // MSG_DATA2 with {command byte, frame}, so the FF FF FF marker arrives with command byte
        // 0xFF.
        if (response.length >= 3) {
            if (listener != null) {
                Message msg = Message.obtain();
                msg.obj = new Object[]{response[2], response};
                msg.what = BleManager.MSG_DATA2;
                listener.sendMessage(msg);
            }
            if (response[2] == (byte) 0x52) {
                sendIndex++;
                if (sendIndex == scheduleLines.size()) {
                    byte[] cmd = buildTypeRequest(2);
                    CommandPacket p = new CommandPacket(context, cmd);
                    CommandQueue q = CommandQueue.getInstance();
                    q.add(p);
                    if (listener != null) {
                        Message msg = Message.obtain();
                        msg.obj = new Object[]{response[2], response};
                        msg.what = BleManager.MSG_DATA2;
                        listener.sendMessage(msg);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sendIndex = 0;
                        }
                    }, 15000);
                }
                if (sendIndex < scheduleLines.size()) {
                    sendLongText(scheduleLines.get(sendIndex));
                }
                // Progress also uses MSG_DATA2, but obj holds two Integers, {line count,
                // sendIndex}, instead of a byte and an array.
                if (listener != null) {
                    Message msg = Message.obtain();
                    msg.obj = new Object[]{scheduleLines.size(), sendIndex};
                    msg.what = BleManager.MSG_DATA2;
                    listener.sendMessage(msg);
                }
                // Reads byte 4, so a 0x52 reply needs at least 5 bytes. Statuses 0, 2 and 6 end
                // sending mode.
                if (response[4] == 2 || response[4] == 0 || response[4] == 6) {
                    sendingMode = false;
                }
                Logger.info("============>" + sendIndex);
            }
        }
    }

    public byte[] buildStatusQuery() {
        // Command 0x12 with payload 00 01. The bytes are returned and not queued.
        byte command = makeCommand(0x01, 0x02);
        ArrayList<byte[]> arguments = new ArrayList();
        arguments.add(new byte[]{0x00, (byte) 0x01});
        return buildPacket(true, command, arguments);
    }


    public byte[] buildStopRequest() {
        // Command 0x02 with one zero byte, giving 21 FF 02 01 00.
        byte command = makeCommand(0, 2);
        ArrayList<byte[]> arguments = new ArrayList();
        arguments.add(new byte[]{(byte) 0x00});
        return buildPacket(true, command, arguments);
    }

    public byte[] onStateChanged(boolean isActive) {
        // Command 0x40 with one byte: 1 when active, 0 otherwise.
        byte command = makeCommand(0x04, 0x00);
        ArrayList<byte[]> arguments = new ArrayList();
        byte[] b = new byte[1];
        if (isActive) {
            b[0] = 0x01;
        } else {
            b[0] = 0x00;
        }
        arguments.add(b);
        return buildPacket(true, command, arguments);
    }


    public byte[] buildIntervalSetting(int i7BandMinuteInterval, boolean factoryDefaults, int v6BandSecondInterval) {
        // Command 0x28. With factoryDefaults only the minute byte is sent. Otherwise the second
        // interval follows little-endian: 300 seconds gives 2C 01, since 300 % 256 = 44 and (300 -
        // 44) / 256 = 1.
        byte command = makeCommand(0x02, 0x08);
        ArrayList<byte[]> arguments = new ArrayList();
        if (factoryDefaults) {
            arguments.add(new byte[]{(byte) i7BandMinuteInterval});
        } else {
            byte[] b = new byte[3];
            b[0] = (byte) i7BandMinuteInterval;
            b[1] = (byte) (v6BandSecondInterval % 256);
            b[2] = (byte) ((v6BandSecondInterval - v6BandSecondInterval % 256) / 256);
            arguments.add(b);
        }
        return buildPacket(true, command, arguments);
    }


    public byte[] onStatus(int status) {
        // Command 0x29 carrying the status cut to one byte.
        byte command = makeCommand(0x02, 0x09);
        ArrayList<byte[]> arguments = new ArrayList();
        byte[] b = new byte[1];
        b[0] = (byte) status;
        arguments.add(b);
        return buildPacket(true, command, arguments);
    }

    public byte[] buildSyncRequest() {
        // Command 0x1A with no payload.
        byte command = makeCommand(0x01, 0x0A);
        return buildPacket(true, command, null);
    }

    public byte[] buildPayload(ArrayList<Byte> data) {
        // Command 0x1B with the given bytes. A null list gives the 4-byte header with length 0.
        byte command = makeCommand(0x01, 0x0B);
        byte[] byteArray = buildPacketBytes(true, command, data);
        return byteArray;
    }


    public byte[] buildSingleByte(int i) {
        // Command 0x1C with one byte.
        byte command = makeCommand(0x01, 0x0C);
        ArrayList<Byte> data = new ArrayList<Byte>();
        data.add((byte) i);
        byte[] byteArray = buildPacketBytes(true, command, data);
        return byteArray;
    }


    public byte[] buildFlagsPacket(boolean displaySteps, boolean displayStepsGainedLost, boolean displayAlarms, boolean disableIconTheme, boolean rebootDevice) {
        // Command 0x18 with six bytes. The first five follow the flags, except that
        // disableIconTheme is inverted (true sends 0); the sixth is always 1.
        byte command = makeCommand(0x01, 0x08);
        ArrayList<Byte> data = new ArrayList<Byte>();
        if (displaySteps) {
            data.add((byte) 1);
        } else {
            data.add((byte) 0);
        }

        if (displayStepsGainedLost) {
            data.add((byte) 1);
        } else {
            data.add((byte) 0);
        }

        if (displayAlarms) {
            data.add((byte) 1);
        } else {
            data.add((byte) 0);
        }

        if (disableIconTheme) {
            data.add((byte) 0);
        } else {
            data.add((byte) 1);
        }

        if (rebootDevice) {
            data.add((byte) 1);
        } else {
            data.add((byte) 0);
        }

        data.add((byte) 1);

        byte[] byteArray = buildPacketBytes(true, command, data);
        return byteArray;
    }


    public byte[] buildMapPacket(int flag, int start, int end, ArrayList<Map<String, Integer>> list) {
        // Command 0x41. Flags 0 and 1 send just the flag, 2 adds start and end, and 3 adds one
        // triple per map read from the keys "index", "number" and "type" in that order. Any other
        // flag gives an empty payload. With flag 3 the length byte is 1 + 3n, so more than 84
        // entries wrap it, and a map missing a key throws on unboxing.
        byte command = makeCommand(0x04, 0x01);
        ArrayList<Byte> data = new ArrayList<Byte>();
        if (flag == 0) {
            data.add((byte) 0);
        } else if (flag == 1) {
            data.add((byte) 1);
        } else if (flag == 2) {
            data.add((byte) 2);
            data.add((byte) start);
            data.add((byte) end);
        } else if (flag == 3) {
            data.add((byte) 3);
            for (int i = 0; i < list.size(); i++) {
                Map<String, Integer> map = list.get(i);
                int Distance = map.get("index");
                int Direction = map.get("number");
                int Section = map.get("type");
                data.add((byte) Distance);
                data.add((byte) Direction);
                data.add((byte) Section);
            }

        }
        byte[] byteArray = buildPacketBytes(true, command, data);
        return byteArray;
    }

    public byte[] buildModePacket(int i1, int i2, int mode) {
        byte command = makeCommand(0x05, 0x00);
        ArrayList<Byte> data = new ArrayList<Byte>();
        byte[] byteArray = null;
        // Command 0x50: mode 0 sends 0, i1, i2, mode 1 sends only 1, and any other mode returns
        // null.
        if (mode == 0) {
            data.add((byte) mode);
            data.add((byte) i1);
            data.add((byte) i2);
            byteArray = buildPacketBytes(true, command, data);
        } else if (mode == 1) {
            data.add((byte) mode);
            byteArray = buildPacketBytes(true, command, data);
        }
        return byteArray;
    }

    public byte[] buildCodeRequest(int opt) {
        // Command 0x51 with one option byte.
        byte command = makeCommand(0x05, 0x01);
        ArrayList<Byte> data = new ArrayList<Byte>();
        data.add((byte) opt);
        byte[] byteArray = buildPacketBytes(true, command, data);
        return byteArray;
    }

    public byte[] buildCodeRequestType3(int opt) {
        // Command 0x53 with one option byte.
        byte command = makeCommand(0x05, 0x03);
        ArrayList<Byte> data = new ArrayList<Byte>();
        data.add((byte) opt);
        byte[] byteArray = buildPacketBytes(true, command, data);
        return byteArray;
    }

    public byte[] buildTypeRequest(int requestType) {
        // Changes sendingMode as soon as the packet is built, not when it is written: 0 turns it
        // on, 2 turns it off, and other values leave it alone. The command is 0x52, the byte
        // dispatchCommand lets through in sending mode, with the request type as the payload.
        if (requestType == 0) {
            sendingMode = true;
        } else if (requestType == 2) {
            sendingMode = false;
        }

        byte command = makeCommand(0x05, 0x02);
        ArrayList<Byte> data = new ArrayList<Byte>();
        data.add((byte) requestType);
        byte[] byteArray = buildPacketBytes(true, command, data);
        return byteArray;
    }


    public void sendLongText(String text) {
        // Command 0x52 with payload 1 followed by the UTF-8 line. The length byte holds the
        // payload size modulo 256. Each 20-byte piece is queued with setFlag(false).
        ArrayList<Byte> data = new ArrayList<Byte>();
        data.add((byte) 1);
        final byte command = makeCommand(0x05, 0x02);

        try {
            byte[] bytes = text.getBytes("utf-8");
            for (byte b : bytes) {
                data.add(b);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] byteArray = buildPacketBytes(true, command, data);

        // Split into 20-byte chunks
        for (int i = 0; i < byteArray.length; i += 20) {
            byte[] chunk;
            if (i + 20 > byteArray.length) {
                chunk = Arrays.copyOfRange(byteArray, i, byteArray.length);
            } else {
                chunk = Arrays.copyOfRange(byteArray, i, i + 20);
            }

            CommandPacket packet = new CommandPacket(context, chunk);
            packet.setFlag(false);
            CommandQueue.getInstance().add(packet);
        }
    }


    public void loadScheduleFile(String file) {
        // Queues type request 0 first, which sets sendingMode at once, then reads the file under
        // external storage as UTF-8 lines and sends the first line. The list is cleared only after
        // the file opens, so if the file is missing the lines of an earlier load remain and their
        // first line is sent. sendIndex is not reset here.
        byte[] cmd = buildTypeRequest(0);
        CommandPacket p1 = new CommandPacket(context, cmd);
        p1.setFlag(false);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p1);

        File sdCard = Environment.getExternalStorageDirectory();
        File textFile = new File(sdCard, file);
        BufferedReader br;
        try {
            FileInputStream fStream = new FileInputStream(textFile.getPath());
            try {
                InputStreamReader ir = new InputStreamReader(fStream, "UTF-8");
                br = new BufferedReader(ir);
                scheduleLines.clear();
                String line;
                while ((line = br.readLine()) != null) {
                    scheduleLines.add(line);
                }
                br.close();
                ir.close();
                fStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    fStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (!scheduleLines.isEmpty()) {
            sendLongText(scheduleLines.get(0));
        }
    }


    public byte[] buildRequest15(int opt) {
        // Command 0x15 with one byte.
        byte command = makeCommand(0x01, 0x05);
        ArrayList<Byte> data = new ArrayList<Byte>();
        data.add((byte) opt);
        byte[] byteArray = buildPacketBytes(true, command, data);
        return byteArray;
    }


    public byte[] onSyncBytesUnused(byte b) {
        // Command 0x40 with one byte, the same command as onStateChanged but taking the byte
        // directly.
        byte command = makeCommand(0x04, 0x00);
        ArrayList<Byte> data = new ArrayList<Byte>();
        data.add(b);
        byte[] byteArray = buildPacketBytes(true, command, data);
        return byteArray;
    }


    public byte[] buildRequest01() {
        // Command 0x01 with no payload: 21 FF 01 00.
        byte command = makeCommand(0x00, 0x01);
        return buildPacket(true, command, null);
    }


    public byte[] buildRequest00() {
        // Command 0x00 with no payload: 21 FF 00 00. It is queued after NOTIFY_UUID1 is enabled
        // and by sendInitialCommands.
        byte command = makeCommand(0x00, 0x00);
        return buildPacket(true, command, null);
    }


    public byte[] buildRequest11() {
        // Command 0x11 with no payload.
        byte command = makeCommand(0x01, 0x01);
        return buildPacket(true, command, null);
    }


    public byte[] buildPacketWithFlags(int year, int month, boolean isMetric, int stepOffset, int goalSteps) {
        // Command 0x20 with six bytes: year and month as given (low 8 bits), 0 for metric or 1
        // otherwise, stepOffset, then goalSteps little-endian. Example: 10000 steps is 0x2710,
        // sent as 10 27.
        byte[] data = new byte[6];

        data[0] = (byte) year;
        data[1] = (byte) month;
        data[2] = (byte) (isMetric ? 0 : 1);
        byte goalStepHi = (byte) (goalSteps >>> 8);
        byte goalStepLo = (byte) (goalSteps & 0xFF);
        try {
            data[3] = (byte) stepOffset;
        } catch (Exception e) {
            e.printStackTrace();
        }
        data[4] = goalStepLo;
        data[5] = goalStepHi;

        byte command = makeCommand(0x02, 0x00);
        ArrayList<byte[]> arguments = new ArrayList();
        arguments.add(data);

        return buildPacket(true, command, arguments);
    }


    public byte[] buildRequest21() {
        // Command 0x21 with no payload.
        byte command = makeCommand(0x02, 0x01);
        return buildPacket(true, command, null);
    }


    public byte[] buildRequest19() {
        // Command 0x19 with no payload.
        byte command = makeCommand(0x01, 0x09);
        return buildPacket(true, command, null);
    }


    public byte[] buildDateTimePacket() {
        // Command 0x10 with six bytes: the year minus 2000, the month and day each minus 1, then
        // hour, minute and second as DateUtil reports them.
        DateUtil dateUtil = new DateUtil();
        Logger.info(tag, dateUtil.getDateString());
        final byte[] data = new byte[]{
                (byte) (dateUtil.getYear() - 2000),
                (byte) (dateUtil.getMonth() - 1),
                (byte) (dateUtil.getDay() - 1),
                (byte) dateUtil.getHour(),
                (byte) dateUtil.getMinute(),
                (byte) dateUtil.getSecond()};
        byte command = makeCommand(0x01, 0x00);
        ArrayList<byte[]> arguments = new ArrayList();
        arguments.add(data);
        return buildPacket(true, command, arguments);
    }


    public byte[] buildTimePacket(int hour, int minute, int second, int milli) {
        // Negative values, an hour over 23, or a minute, second or milli over 59 raise
        // IllegalArgumentException. The command is 0x06 with payload 00 01 followed by hour,
        // minute, second and milli.
        if (hour < 0 || minute < 0 || second < 0 || milli < 0 || hour > 23 || second > 59 || minute > 59 || milli > 59) {
            throw new IllegalArgumentException("argument is out of range");
        } else {
            byte command = makeCommand(0x00, 0x06);
            ArrayList<Byte> arguments = new ArrayList();
            arguments.add((byte) 0x00);
            arguments.add((byte) 0x01);
            arguments.add(toByte(hour));
            arguments.add(toByte(minute));
            arguments.add(toByte(second));
            arguments.add(toByte(milli));
            return buildPacketBytes(true, command, arguments);
        }
    }


    public byte[] buildRequest06(int opt) {
        // Command 0x06. Option 0 sends 00 02 and four zeros, option 1 sends 00 03 and four zeros,
        // and any other option gives an empty payload.
        byte command = makeCommand(0x00, 0x06);
        ArrayList<Byte> arguments = new ArrayList();

        switch (opt) {
            case 0:
                arguments.add((byte) 0x00);
                arguments.add((byte) 0x02);
                arguments.add((byte) 0x00);
                arguments.add((byte) 0x00);
                arguments.add((byte) 0x00);
                arguments.add((byte) 0x00);
                break;
            case 1:
                arguments.add((byte) 0x00);
                arguments.add((byte) 0x03);
                arguments.add((byte) 0x00);
                arguments.add((byte) 0x00);
                arguments.add((byte) 0x00);
                arguments.add((byte) 0x00);
                break;
        }
        return buildPacketBytes(true, command, arguments);
    }

    public void sendZeroPacket() {
        // Queues command 0x06 with six zero bytes.
        byte command = makeCommand(0x00, 0x06);
        ArrayList<Byte> arguments = new ArrayList();
        for (int i = 0; i < 6; i++) {
            arguments.add((byte) 0x00);
        }
        byte[] packet = buildPacketBytes(true, command, arguments);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }

    public void sendInitPacket() {
        byte command = makeCommand(0x00, 0x06);
        // Builds the array once, byte by byte rather than through buildPacketBytes, as 21 FF 06 01
        // 01 01. Later calls queue that same array object again.
        if (initFlag) {
            initPacket[0] = (byte) 0x21;
            initPacket[1] = (byte) 0xFF;
            initPacket[2] = command;
            initPacket[3] = (byte) 0x01;
            initPacket[4] = (byte) 0x01;
            initPacket[5] = (byte) 0x01;
            initFlag = false;
        }
        CommandPacket p = new CommandPacket(context, initPacket);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }


    /**
     * Notification callback. It reassembles frames with the same steps and shared fields as
     * handleNotifyData, so passing one fragment to both would append it twice.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt,
                                        BluetoothGattCharacteristic characteristic) {
        int NOTIFY_RECEIVE_NUM = 0;
        // Fragments from other characteristics are ignored.
        if (BleConfig.NOTIFY_UUID1.equals(characteristic.getUuid()) || BleConfig.NOTIFY_UUID2.equals(characteristic.getUuid()) || BleConfig.NOTIFY_UUID3.equals(characteristic.getUuid())) {

            byte[] value = characteristic.getValue();
            if (value != null && value.length != 0) {
                if (firstPacket) {
                    // -100 makes an unrecognised first fragment complete at once, as in
                    // handleNotifyData.
                    expectedLength = -100;
                    if (value[0] == 0x23 || value[0] == 0x22 || value[0] == 0x25) {

                        if (value[0] == 0x25) {
                            if (value.length >= 5) {
                                expectedLength = ByteConverter.toInt(Arrays.copyOfRange(value, 3, 5));
                            }
                        } else {
                            expectedLength = value[3] & 0xFF;
                        }
                        Logger.info("理论数据的长度--->" + expectedLength);
                        Logger.info("理论接收原始数据--->" + bytesToHex(value));
                    } else {

                        Logger.info("该数据第一个包错误--->" + bytesToHex(value));
                        if (DebugConfig.enabled) {
                            try {
                                Logger.writeToFile("---该数据第一个包错误:---" + bytesToHex(buffer), notifyLogFile3, logDirectory);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        handleResponse(new byte[]{(byte) 0xFF, (byte) 0xFF, (byte) 0xFF});
                    }
                } else {
                    // A header-like fragment in the middle of a frame drops the partial frame and
                    // starts reassembly again from this fragment.
                    if ((value[0] == (byte) 0x22 || value[0] == (byte) 0x23 || value[0] == (byte) 0x25) && value[1] == (byte) 0xFF && value[2] != (byte) 0xFF) {

                        if (DebugConfig.enabled) {
                            try {
                                Logger.writeToFile(buffer.length + "---掉包数据:---" + bytesToHex(buffer), notifyLogFile3, logDirectory);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        buffer = new byte[3];
                        buffer[0] = (byte) 0xFF;
                        buffer[1] = (byte) 0xFF;
                        buffer[2] = (byte) 0xFF;
                        handleResponse(buffer);
                        buffer = new byte[0];
                        if (value[0] == 0x25) {
                            if (value.length >= 5) {
                                expectedLength = ByteConverter.toInt(Arrays.copyOfRange(value, 3, 5));
                            }
                        } else {
                            expectedLength = value[3] & 0xFF;
                        }
                        Logger.info("发生了蓝牙数据掉包异常,问题数据已剔除.....");
                        Logger.info("理论数据的长度--->" + expectedLength);
                        Logger.info("理论接收原始数据--->" + bytesToHex(value));
                    }
                }
                // On the first fragment ever, buffer is null, and concatBytes treats it as empty.
                buffer = concatBytes(buffer, value);
                try {
                    int bufLen;
                    if (buffer[0] == 0x25) {
                        bufLen = buffer.length - 5;
                        if (bufLen >= expectedLength) {
                            NOTIFY_RECEIVE_NUM = 1;
                        }
                    } else {
                        bufLen = buffer.length - 4;
                        if (bufLen >= expectedLength) {
                            NOTIFY_RECEIVE_NUM = 1;
                        }
                    }

                    if (NOTIFY_RECEIVE_NUM != 0) {
                        firstPacket = true;
                        handleResponse(buffer);
                        Logger.info("接收数据长度--->" + (buffer.length - 4));
                        Logger.info("接收原始数据--->" + bytesToHex(buffer));
                        if (DebugConfig.enabled) {
                            try {
                                Logger.writeToFile(buffer.length + "--" + bytesToHex(buffer), notifyLogFile3, logDirectory);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        buffer = new byte[0];
                    } else {
                        firstPacket = false;
                    }
                } catch (Exception e) {
                    firstPacket = true;
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Command 0x23 with no payload.
     */
    public byte[] buildRequest23() {
        byte command = makeCommand(0x02, 0x03);
        return buildPacket(true, command, null);
    }


    /**
     * Produces the same bytes as buildRequest00.
     */
    public byte[] buildPlainRequest00() {
        byte command = makeCommand(0x00, 0x00);
        return buildPacket(true, command, null);
    }

    public void sendLongPacket(ArrayList<Byte> data) {
        // Uses the 5-byte long header with command 0x00 and a 16-bit little-endian length.
        // Example: 300 data bytes give the header 25 FF 00 2C 01 and 305 bytes in all, queued as
        // fifteen 20-byte pieces and one 5-byte piece.
        byte[] byteArray = buildLongPacket(makeCommand(0x00, 0x00), data);
        List<Command> packets = new ArrayList();
        for (int i = 0; i < byteArray.length; i += 20) {
            if (i + 20 > byteArray.length) {
                byte[] chunk = Arrays.copyOfRange(byteArray, i, byteArray.length);
                packets.add(new CommandPacket(context, chunk));
            } else {
                byte[] chunk = Arrays.copyOfRange(byteArray, i, i + 20);
                packets.add(new CommandPacket(context, chunk));
            }
        }
        CommandQueue q = CommandQueue.getInstance();
        q.addAll(packets);
    }


    public void sendSettingsPacketText(int year, int month, int day, int hour, int minute, String codeText) {
        // Command 0x1D with this payload: 0, year - 2000, month - 1, day - 1, hour, minute, two
        // zero bytes, the UTF-8 byte count, then the text bytes.
        ArrayList<Byte> arguments = new ArrayList();
        arguments.add((byte) 0);
        arguments.add(toByte(year - 2000));
        arguments.add(toByte(month - 1));
        arguments.add(toByte(day - 1));
        arguments.add(toByte(hour));
        arguments.add(toByte(minute));
        arguments.add(toByte(0));
        arguments.add(toByte(0));
        // The text is cut to 18 UTF-16 units before encoding, so three-byte characters can give 54
        // bytes. The payload is then 63 bytes and the packet 67, queued as 20, 20, 20 and 7.
        if (codeText.length() > 18) {
            codeText = codeText.substring(0, 18);
        }

        try {
            byte[] bytes = codeText.getBytes("utf-8");
            arguments.add(toByte(bytes.length));
            Logger.verbose(tag, "codeText.length = " + bytes.length);
            for (byte b : bytes) {
                arguments.add(b);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte command = makeCommand(0x01, 0x0D);
        byte[] data = buildPacketBytes(true, command, arguments);

        List<Command> packets = new ArrayList<Command>();
        for (int i = 0; i < data.length; i += 20) {
            if (i + 20 > data.length) {
                byte[] chunk = Arrays.copyOfRange(data, i, data.length);
                packets.add(new CommandPacket(context, chunk));
            } else {
                byte[] chunk = Arrays.copyOfRange(data, i, i + 20);
                packets.add(new CommandPacket(context, chunk));
            }
        }
        Logger.verbose(tag, "开始设置日程：text = " + codeText + ",year = " + year + ",month = " + month + ",day = " + day + ",hour = " + hour + ",minute = " + minute);
        CommandQueue q = CommandQueue.getInstance();
        q.addAll(packets);
    }

    public void clearSchedules() {
        Logger.verbose(tag, "clearAllSchedule");
        // Same command 0x1D as sendSettingsPacketText, with the single byte 1.
        ArrayList<byte[]> arguments = new ArrayList();
        arguments.add(new byte[]{0x01});
        byte[] packet = buildPacket(true, makeCommand(0x01, 0x0D), arguments);//删除所有日程
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue.getInstance().add(p);
    }

    public void deleteSchedule(int year, int month, int day, int hour, int min) {
        // Command 0x1D with 2 followed by the schedule's start time, offset as in
        // sendSettingsPacketText: year - 2000, month - 1, day - 1.
        ArrayList<byte[]> arguments = new ArrayList();
        arguments.add(new byte[]{0x02, toByte(year - 2000), toByte(month - 1), toByte(day - 1), toByte(hour), toByte(min)});
        byte[] packet = buildPacket(true, makeCommand(0x01, 0x0D), arguments);//删除指定日程
        CommandPacket p = new CommandPacket(context, packet);
        Logger.verbose(tag, "删除 addTask");
        CommandQueue.getInstance().add(p);
    }

    public void readScheduleInfo() {
        Logger.verbose(tag, "readScheduleInfo");
        Logger.verbose(tag, "readScheduleInfo isBluetoothState");
        // Command 0x1E with one zero byte.
        ArrayList<byte[]> arguments = new ArrayList();
        arguments.add(new byte[]{0x00});
        byte[] packet = buildPacket(true, makeCommand(0x01, 0x0E), arguments);//读取设备日程信息
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue.getInstance().add(p);
    }


    public void closeAlarm(int index) {
        // Command 0x14 with the alarm index and five zero bytes. buildPacket reads no instance
        // fields, so calling it through getInstance gives the same bytes as calling it on this.
        byte[] data = new byte[6];
        data[0] = (byte) index;
        data[1] = 0x00;
        data[2] = 0x00;
        data[3] = 0x00;
        data[4] = 0x00;
        data[5] = 0x00;
        ArrayList<byte[]> arguments = new ArrayList();
        arguments.add(data);
        byte[] packet = getInstance(context).buildPacket(true, makeCommand(0x01, 0x04), arguments);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue.getInstance().add(p);
        Logger.verbose(tag, "closeAlarm");
    }


    public void writeAlarm(int index, int hour, int minute, int second, String str) {
        // Command 0x14, the same as closeAlarm. Indexes above 5 get five zero bytes; other indexes
        // get 0, hour, minute and second, one byte fewer.
        ArrayList<Byte> arguments = new ArrayList();
        arguments.add((byte) index);
        if (index > 5) {
            arguments.add((byte) 0x00);
            arguments.add((byte) 0x00);
            arguments.add((byte) 0x00);
            arguments.add((byte) 0x00);
            arguments.add((byte) 0x00);
        } else {
            arguments.add((byte) 0x00);
            arguments.add((byte) hour);
            arguments.add((byte) minute);
            arguments.add((byte) second);
        }
        if (!TextUtils.isEmpty(str)) {
            if (str.length() >= 1) {
                int count = 0;
                byte[] codeText = null;
                byte[] bytes = null;

                // Encodes the label one UTF-16 unit at a time and stops before the running total
                // would pass 15 bytes. Example: five three-byte characters fill 15 bytes, and a
                // sixth would make 18, so it and the rest are dropped. A non-empty string always
                // keeps at least one character, since none encodes to more than 3 bytes.
                for (int i = 0; i < str.length(); i++) {
                    try {
                        String sss = str.charAt(i) + "";
                        bytes = sss.getBytes("utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    count += bytes.length;
                    if (count <= 15) {
                        codeText = concatBytes(codeText, bytes);
                    } else {
                        break;
                    }
                }

                arguments.add(toByte(codeText.length));

                for (int i = 0; i < codeText.length; i++) {
                    arguments.add(codeText[i]);
                }
            }
        } else {
            arguments.add((byte) 0x00);
        }


        // The payload is at most 1 + 5 + 1 + 15 = 22 bytes, so the packet of up to 26 bytes is
        // queued in two pieces.
        byte[] data = buildPacketBytes(true, makeCommand(0x01, 0x04), arguments);

        List<Command> packets = new ArrayList<Command>();
        for (int i = 0; i < data.length; i += 20) {
            if (i + 20 > data.length) {
                byte[] chunk = Arrays.copyOfRange(data, i, data.length);
                packets.add(new CommandPacket(context, chunk));
            } else {
                byte[] chunk = Arrays.copyOfRange(data, i, i + 20);
                packets.add(new CommandPacket(context, chunk));
            }
        }
        CommandQueue q = CommandQueue.getInstance();
        q.addAll(packets);
        Logger.verbose(tag, "writeAlarm");
    }


    private byte toByte(int i) {
        // Keeps the low 8 bits: 300 becomes 44 and -1 becomes 0xFF.
        return (byte) (i & 0xFF);
    }


    public boolean isConnectedNow() {
        return isConnected();
    }

    public byte[] buildSettings1(SparseBooleanArray symbol, int alarmHr, int alarmMin) {
        // Command 0x18 with eleven bytes: flags 0, 1 and 2, flag 3 inverted, flag 4, a constant 1,
        // alarm hour and minute, then flags 5, 6 and 7. Keys missing from the SparseBooleanArray
        // read as false.
        byte command = makeCommand(1, 8);
        ArrayList<Byte> arguments = new ArrayList<>();
        if (symbol.get(0)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        if (symbol.get(1)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        if (symbol.get(2)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        if (symbol.get(3)) {
            arguments.add((byte) 0);
        } else {
            arguments.add((byte) 1);
        }

        if (symbol.get(4)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        arguments.add((byte) 1);
        arguments.add((byte) alarmHr);
        arguments.add((byte) alarmMin);
        if (symbol.get(5)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        if (symbol.get(6)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        if (symbol.get(7)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }
        return buildPacketBytes(true, command, arguments);
    }


    public byte[] buildSettings2(SparseBooleanArray is, int alarmHr, int alarmMin, int bandMode) {
        // Same first nine bytes as buildSettings1, then a band-mode byte and flags 7 and 8, twelve
        // bytes in all. Flag 6 is not read.
        byte command = makeCommand(1, 8);
        ArrayList<Byte> arguments = new ArrayList<>();
        if (is.get(0)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        if (is.get(1)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        if (is.get(2)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        if (is.get(3)) {
            arguments.add((byte) 0);
        } else {
            arguments.add((byte) 1);
        }

        if (is.get(4)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        arguments.add((byte) 1);
        arguments.add((byte) alarmHr);
        arguments.add((byte) alarmMin);
        if (is.get(5)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }
        // Band-mode mapping: 1 gives 0, 0 gives 1, 3 gives 2 and 4 gives 3. Mode 2 gives 0xFF when
        // bandType is 7; otherwise it falls through to the last branch and gives 1. Any other
        // value is sent as bandMode - 1, so 5 gives 4.
        if (bandMode == 1) {
            arguments.add((byte) 0);
        } else if (bandMode == 0) {
            arguments.add((byte) 1);
        } else if (bandMode == 2 && bandType == 7) {
            arguments.add((byte) 0xFF);
        } else if (bandMode == 3) {
            arguments.add((byte) 2);
        } else if (bandMode == 4) {
            arguments.add((byte) 3);
        } else {
            arguments.add((byte) (bandMode - 1));
        }

        if (is.get(7)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        if (is.get(8)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }
        return buildPacketBytes(true, command, arguments);
    }


    public byte[] buildSettings3(SparseBooleanArray is, int alarmHr, int alarmMin, int bandMode, int noDisturbStart, int noDisturbEnd) {
        byte command = makeCommand(1, 8);
        ArrayList<Byte> arguments = new ArrayList<>();

        // Extends the buildSettings2 layout with the do-not-disturb start and end hours and flags
        // 9 and 10, sixteen bytes in all.
        Logger.debug(tag, "bandType:" + bandType);

        if (is.get(0)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        if (is.get(1)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        if (is.get(2)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        if (is.get(3)) {
            arguments.add((byte) 0);
        } else {
            arguments.add((byte) 1);
        }

        if (is.get(4)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        arguments.add((byte) 1);
        arguments.add((byte) alarmHr);
        arguments.add((byte) alarmMin);
        if (is.get(5)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }
        // Same band-mode mapping as buildSettings2.
        if (bandMode == 1) {
            arguments.add((byte) 0);
        } else if (bandMode == 0) {
            arguments.add((byte) 1);
        } else if (bandMode == 2 && bandType == 7) {
            arguments.add((byte) 0xFF);
        } else if (bandMode == 3) {
            arguments.add((byte) 2);
        } else if (bandMode == 4) {
            arguments.add((byte) 3);
        } else {
            arguments.add((byte) (bandMode - 1));
        }

        if (is.get(7)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        if (is.get(8)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }
        // Hours outside 0-23 are sent as 0.
        if (noDisturbStart < 0 || noDisturbStart > 23) {
            arguments.add((byte) 0);
        } else {
            arguments.add((byte) noDisturbStart);
        }
        if (noDisturbEnd < 0 || noDisturbEnd > 23) {
            arguments.add((byte) 0);
        } else {
            arguments.add((byte) noDisturbEnd);
        }

        if (is.get(9)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        if (is.get(10)) {
            arguments.add((byte) 1);
        } else {
            arguments.add((byte) 0);
        }

        return buildPacketBytes(true, command, arguments);
    }

    public void sendSetting(int sleep, int vibrate, int cover, int ledLevel) {
        // Command 0x07 with six bytes: vibrate as 16-bit little-endian, then sleep (0 or 1,
        // anything else sent as 0), then cover (0-9, otherwise 0), then ledLevel as 16-bit
        // little-endian.
        byte command = makeCommand(0x00, 0x07);
        byte[] data = new byte[6];

        if (vibrate < 0) {
            // Any value from -32768 to -1 already has bit 15 set, so the OR changes nothing there:
            // -1 is sent as FF FF and -2 as FE FF.
            vibrate |= 0x8000;
            data[0] = (byte) (vibrate & 0xff);
            data[1] = (byte) ((vibrate >> 8) & 0xff);
        } else {
            data[0] = (byte) (vibrate & 0xFF);
            data[1] = (byte) ((vibrate >> 8) & 0xFF);

        }
        data[2] = (byte) (sleep == 0 || sleep == 1 ? sleep : 0);
        data[3] = (byte) (cover < 0 || cover > 9 ? 0 : cover);
        data[4] = (byte) (ledLevel & 0xFF);
        data[5] = (byte) ((ledLevel >> 8) & 0xFF);

        ArrayList<byte[]> arguments = new ArrayList();
        arguments.add(data);
        byte[] packet = getInstance(context).buildPacket(true, command, arguments);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }

    public void sendPing() {
        // Command 0x08 with one zero byte.
        byte command = makeCommand(0x00, 0x08);
        byte[] data = new byte[1];
        data[0] = 0;

        ArrayList<byte[]> arguments = new ArrayList();
        arguments.add(data);
        byte[] packet = getInstance(context).buildPacket(true, command, arguments);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }

    public void sendDefault() {
        // Command 0x12 with 00 01 01 01 00 01. sendBrightness sends the same bytes except the
        // first.
        byte command = makeCommand(0x01, 0x02);
        byte[] data = new byte[6];
        data[0] = 0;
        data[1] = 1;
        data[2] = 1;
        data[3] = 1;
        data[4] = 0;
        data[5] = 1;


        ArrayList<byte[]> arguments = new ArrayList();
        arguments.add(data);
        byte[] packet = getInstance(context).buildPacket(true, command, arguments);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }

    public void sendBrightness(int brightnessLevel) {
        // Command 0x12. A level of 0 or below sends 64 (0x40) as the first byte; a positive level
        // has the top bit set, so 5 becomes 0x85.
        byte command = makeCommand(0x01, 0x02);
        byte[] data = new byte[6];

        if (brightnessLevel <= 0) {
            data[0] = Byte.parseByte("64", 10);
        } else {
            data[0] = (byte) (Byte.parseByte("-128", 10) | ((byte) brightnessLevel));
        }
        data[1] = 1;
        data[2] = 1;
        data[3] = 1;
        data[4] = 0;
        data[5] = 1;


        ArrayList<byte[]> arguments = new ArrayList();
        arguments.add(data);
        byte[] packet = getInstance(context).buildPacket(true, command, arguments);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }


    public void onNotify(int msg_type, int phoneNum) {
        // The command byte is built from the two hex digits of msg_type: 0x33 (51) gives 51 / 16 =
        // 3 and 51 % 16 = 3, so 0x33. makeCommand keeps 4 bits of each, so values above 255 wrap.
        // The payload is 2, then phoneNum little-endian over two bytes.
        byte command = makeCommand(msg_type / 16, msg_type % 16);
        byte[] data = new byte[3];

        int shift = phoneNum % 256;
        int hi = (phoneNum - shift) / 256;
        data[0] = 2;
        data[1] = (byte) shift;
        data[2] = (byte) hi;

        ArrayList<byte[]> arguments = new ArrayList();
        arguments.add(data);
        byte[] packet = getInstance(context).buildPacket(true, command, arguments);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }

    public void sendBool(boolean showStepDiff) {
        // Command 0x4E with 01 01 01, then 1 or 0.
        byte command = makeCommand(0x04, 0x0E);
        byte[] data = new byte[4];

        data[0] = 1;
        data[1] = 1;
        data[2] = 1;
        if (showStepDiff) {
            data[3] = 1;
        } else {
            data[3] = 0;
        }

        ArrayList<byte[]> arguments = new ArrayList();
        arguments.add(data);
        byte[] packet = getInstance(context).buildPacket(true, command, arguments);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }

    public void sendOption(int option) {
        // Command 0x4E with 01 02 01, then the option byte.
        byte command = makeCommand(0x04, 0x0E);
        byte[] data = new byte[4];
        data[0] = 1;
        data[1] = 2;
        data[2] = 1;
        data[3] = (byte) option;

        ArrayList<byte[]> arguments = new ArrayList();
        arguments.add(data);
        byte[] packet = getInstance(context).buildPacket(true, command, arguments);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }


    public void sendReset() {
        // Command 0x4F with no payload.
        byte command = makeCommand(0x04, 0x0F);

        byte[] packet = getInstance(context).buildPacket(true, command, null);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }

    public byte[] buildRequest25() {
        // Command byte 0x25 sits at position 2; the header byte is still 0x21.
        byte command = makeCommand(0x02, 0x05);
        return buildPacket(true, command, null);
    }


    public byte[] buildRequest03() {
        // Command 0x03 with no payload.
        byte command = makeCommand(0x00, 0x03);
        return buildPacket(true, command, null);
    }

    public byte[] buildRequest27() {
        // Command 0x27 with no payload.
        byte command = makeCommand(0x02, 0x07);
        return buildPacket(true, command, null);
    }


    public byte[] buildRequest05() {
        // Command 0x05 with no payload.
        byte command = makeCommand(0x00, 0x05);
        return buildPacket(true, command, null);
    }

    public void sendCommands(int... commands) {
        // Each value becomes one packet, queued in argument order, with one zero byte as payload.
        // The value is split into two nibbles as in onNotify.
        for (int j : commands) {
            byte command;
            command = makeCommand(j / 16, j % 16);
            ArrayList<byte[]> arguments = new ArrayList();
            arguments.add(new byte[1]);
            byte[] packet = buildPacket(true, command, arguments);
            CommandPacket p = new CommandPacket(context, packet);
            CommandQueue q = CommandQueue.getInstance();
            q.add(p);
        }
    }

    public void sendDataPacket(int year, int month, int day, int sleepTime, int wakeTime, int msg_type) {
        // Eight-byte payload: 1, year - 2000, month - 1, day - 1, then sleepTime and wakeTime each
        // as 16-bit little-endian. For example, 480 gives E0 01.
        byte command = makeCommand(msg_type / 16, msg_type % 16);

        ArrayList<byte[]> arguments = new ArrayList();
        byte[] data = new byte[8];

        data[0] = 1;
        data[1] = (byte) (year - 2000);
        data[2] = (byte) (month - 1);
        data[3] = (byte) (day - 1);

        int shift1 = sleepTime % 256;
        int hi1 = (sleepTime - shift1) / 256;
        data[4] = (byte) shift1;
        data[5] = (byte) hi1;

        int shift2 = wakeTime % 256;
        int hi2 = (wakeTime - shift2) / 256;
        data[6] = (byte) shift2;
        data[7] = (byte) hi2;

        arguments.add(data);
        byte[] packet = buildPacket(true, command, arguments);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }

    public void sendCommandsValue2(int... commands) {
        // Like sendCommands, but each payload is the single byte 2.
        for (int j : commands) {
            byte command;
            command = makeCommand(j / 16, j % 16);
            ArrayList<byte[]> arguments = new ArrayList();
            arguments.add(new byte[]{0x02});
            byte[] packet = buildPacket(true, command, arguments);
            CommandPacket p = new CommandPacket(context, packet);
            CommandQueue q = CommandQueue.getInstance();
            q.add(p);
        }
    }

    public void sendFlag60(boolean enabled) {
        // Command 0x60 with 1 or 0.
        byte command = makeCommand(0x06, 0x00);
        ArrayList<byte[]> arguments = new ArrayList();
        arguments.add(enabled ? new byte[]{1} : new byte[1]);
        byte[] packet = buildPacket(true, command, arguments);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }

    private void sendFlag63(boolean showStepDiff) {
        // Command 0x63 with 1 when the flag is true, 0 otherwise.
        byte command = makeCommand(0x06, 0x03);
        ArrayList<byte[]> arguments = new ArrayList();
        byte[] data = new byte[1];
        if (showStepDiff) {
            data[0] = 1;
        }

        arguments.add(data);
        byte[] packet = buildPacket(true, command, arguments);
        CommandPacket p = new CommandPacket(context, packet);
        CommandQueue q = CommandQueue.getInstance();
        q.add(p);
    }

    public byte[] buildPacket(boolean isShort, final byte command, final ArrayList<byte[]> arguments) {
        // Builds a 4-byte header (0x21 or 0x25, then 0xFF, the command and the payload length)
        // followed by the first array in the list; later arrays are ignored. A null list gives
        // just the header with length 0, and an empty list throws. Example: command 0x16 with a
        // 7-byte body gives 21 FF 16 07 plus the body, 11 bytes.
        byte[] header = new byte[4];
        if (isShort) {
            header[0] = 0x21;
        } else {
            header[0] = 0x25;
        }
        header[1] = (byte) 0xFF;
        header[2] = command;

        if (arguments != null) {
            header[3] = (byte) arguments.get(0).length;

            byte[] data = new byte[arguments.get(0).length];
            for (int i = 0; i < arguments.get(0).length; i++) {
                data[i] = arguments.get(0)[i];
            }
            return concatBytes(header, data);
        } else {
            header[3] = (byte) 0x00;
        }

        return header;
    }

    public byte[] buildPacketBytes(boolean isShort, final byte command, final ArrayList<Byte> arguments) {
        // Same header as buildPacket, with the payload taken from a list of Byte. The length byte
        // is the list size modulo 256.
        byte[] header = new byte[4];
        if (isShort) {
            header[0] = 0x21;
        } else {
            header[0] = 0x25;
        }
        header[1] = (byte) 0xFF;
        header[2] = command;

        if (arguments != null) {
            header[3] = (byte) arguments.size();

            byte[] data = new byte[arguments.size()];
            for (int i = 0; i < arguments.size(); i++) {
                data[i] = arguments.get(i);
            }
            return concatBytes(header, data);
        } else {
            header[3] = (byte) 0x00;
        }

        return header;
    }


    public byte[] buildLongPacket(final byte command, final ArrayList<Byte> arguments) {
        // Five-byte header: 25 FF, the command, then the payload size little-endian over two
        // bytes, so sizes up to 65535 fit.
        byte[] header = new byte[5];
        header[0] = 0x25;
        header[1] = (byte) 0xFF;
        header[2] = command;
        if (arguments != null) {
            int argumentsSize = arguments.size();
            header[3] = (byte) (argumentsSize & 0xFF);
            header[4] = (byte) (argumentsSize >>> 8);

            byte[] data = new byte[arguments.size()];
            for (int i = 0; i < arguments.size(); i++) {
                data[i] = arguments.get(i);
            }
            return concatBytes(header, data);
        } else {
            header[3] = (byte) 0x00;
            header[4] = (byte) 0x00;
        }

        return header;
    }


    public byte makeCommand(int command, int mode) {
        // High nibble from command, low nibble from mode, each masked to 4 bits: (5, 2) gives 0x52
        // and (0x13, 2) gives 0x32.
        return (byte) (((byte) command & 0xF) << 4 | ((byte) mode & 0xF));
    }


    public void dispatchCommand(byte[] byteArray) {
        // Routes one packet to a characteristic. In sending mode only bytes whose third byte is
        // 0x52 are written, to WRITE_UUID, and any other packet is not written at all. Otherwise a
        // leading 0x25 selects LONG_WRITE_UUID and everything else goes to WRITE_UUID.
        if (sendingMode) {
            if (byteArray[2] == (byte) 0x52) {
                writeCharacteristicSafe(BleConfig.WRITE_UUID, byteArray);
            }
        } else {
            if (byteArray[0] == 0x25) {
                writeCharacteristicSafe(BleConfig.LONG_WRITE_UUID, byteArray);
            } else {
                writeCharacteristicSafe(BleConfig.WRITE_UUID, byteArray);
            }
        }
    }

    public synchronized void writeCharacteristicSafe(UUID uuid, byte[] value) {
        // Synchronized on this instance, so concurrent callers do not interleave setValue and
        // writeCharacteristic on a shared characteristic object. Writes without response. If the
        // stack refuses the write, the connection is torn down (when isConnected) and the flags
        // are reset. A missing characteristic or gatt is only logged.
        try {
            BluetoothGattCharacteristic c = findCharacteristic(uuid);
            if (c != null && gatt != null) {
                c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                c.setValue(value);

                if (gatt.writeCharacteristic(c)) {
                    if (DebugConfig.enabled) {
                        Logger.writeToFile(bytesToHex(value), writeLogFile3, logDirectory);
                    }
                    Logger.info(tag, "将数据" + bytesToHex(value) + "写入特征（UUID:" + uuid.toString() + "）成功，等待回调响应...");
                    if (DebugConfig.enabled) {
                        Logger.writeToFile("将数据" + bytesToHex(value) + "写入特征（UUID:" + uuid.toString() + "）成功，等待回调响应...", bleLogFile3, logDirectory);
                    }
                } else {
                    if (isConnected()) {
                        disconnect();
                    }
                    resetState();

                    Logger.debug(tag, "写入失败！UUID：" + uuid.toString() + "，数据为：" + bytesToHex(value));
                    if (DebugConfig.enabled) {
                        Logger.writeToFile("写入失败！UUID：" + uuid.toString() + "，数据为：" + bytesToHex(value), bleLogFile3, logDirectory);
                    }
                }
            } else {
                Logger.error(tag, "找不到（UUID" + uuid.toString() + "）特征，写入失败");
                if (DebugConfig.enabled) {
                    Logger.writeToFile("找不到（UUID" + uuid.toString() + "）特征，写入失败", bleLogFile3, logDirectory);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean setNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        // Turns on local delivery with setCharacteristicNotification, then writes the
        // BleConfig.DESCRIPTOR_UUID descriptor. It uses the indication value when the
        // characteristic supports indications and the notification value otherwise; disabling
        // writes two zero bytes. It returns false and does nothing when the adapter or gatt is
        // missing.
        boolean success = false;
        if (bluetoothAdapter == null || gatt == null) {
            Logger.error(tag, "BluetoothAdapter not initialized");
            return success;
        }
        gatt.setCharacteristicNotification(characteristic, enabled);
        Log.e("BleNotify", "characteristic  " + characteristic.getUuid().toString());
        BluetoothGattDescriptor descriptor = null;
        try {
            descriptor = characteristic.getDescriptor(BleConfig.DESCRIPTOR_UUID);

            for (int i = 0; i < characteristic.getDescriptors().size(); i++) {
                BluetoothGattDescriptor gattDescriptor = characteristic.getDescriptors().get(i);
                Log.e("BleNotify", "gattDescriptor  " + gattDescriptor.getUuid().toString());
            }
            if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE : new byte[2]);
            } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : new byte[2]);
            } else {
                descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : new byte[2]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only one descriptor write may be outstanding. While one is pending, this descriptor is
        // queued and true is returned at once, meaning queued rather than written. A refused
        // direct write returns false and leaves the slot free.
        synchronized (pendingDescriptors) {
            if (descriptorWritePending) {
                pendingDescriptors.add(descriptor);
                return true;
            }
            success = gatt.writeDescriptor(descriptor);
            descriptorWritePending = success;
        }
        if (success) {
            Logger.info(tag, "特征（UUID:" + characteristic.getUuid().toString() + "）设置成notify成功，等待回调响应...");
            if (DebugConfig.enabled) {
                Logger.writeToFile("特征（UUID:" + characteristic.getUuid().toString() + "）设置成notify成功，等待回调响应...", bleLogFile3, logDirectory);
            }
        }
        return success;
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic, int status) {
        // Moves the command queue on after every write callback, for any characteristic and any
        // status, and also when logging throws, so one failed packet does not stop the rest.
        try {
            Logger.debug(tag, "+++ ON CHARACTERISTIC WRITE +++");
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Logger.error(tag, "写入Characteristic成功：" + status);
                if (DebugConfig.enabled) {
                    Logger.writeToFile("写入Characteristic成功：" + status, bleLogFile3, logDirectory);
                }
            } else {
                Logger.error(tag, "写入Characteristic失败：" + status);
                if (DebugConfig.enabled) {
                    Logger.writeToFile("写入Characteristic失败：" + status, bleLogFile3, logDirectory);
                }
            }
            CommandQueue q = CommandQueue.getInstance();
            q.next();
        } catch (Exception e) {
            CommandQueue q = CommandQueue.getInstance();
            q.next();
            e.printStackTrace();
        }
    }

    public WristBand getWristBand() {
        return wristBand;
    }

    public void setWristBand(WristBand wristBand) {
        this.wristBand = wristBand;
    }

    public static int getBandType(String type) {
        // Substring checks run in the order shown and the first match wins. A code containing both
        // "i7" and "l05" gives 3, and one containing "l13" gives 7 even if it also contains "l06".
        // Matching is case-sensitive, so "v6" does not match "V6". Empty or null codes give
        // DEFAULT_VALUE.
        int b = DEFAULT_VALUE;
        if (!TextUtils.isEmpty(type)) {
            if (type.contains("i5") || type.contains("l01")) {
                b = 1;
            } else if (type.contains("V6") || type.contains("l02")) {
                b = 2;
            } else if (type.contains("i7") || type.contains("l03")) {
                b = 3;
            } else if (type.contains("l04")) {
                b = 4;
            } else if (type.contains("l05")) {
                b = 5;
            } else if (type.contains("l13")) {
                b = 7;
            } else if (type.contains("l06")) {
                b = 6;
            }
        }
        return b;
    }

}
