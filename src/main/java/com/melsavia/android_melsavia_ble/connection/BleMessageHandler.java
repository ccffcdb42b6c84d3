/*
 * Unpacks Android Handler messages by their what code and forwards each one to one of six
 * callbacks, which are empty here so a subclass overrides the ones it needs. Every message except
 * MSG_SYNC carries an Object[] in obj, and its elements are cast to the callback's argument types,
 * so the sender must pack them in that order and with those types. The callbacks run on the thread
 * of the Looper this handler is bound to. Only MSG_WRITE catches a failed cast: the failure is
 * logged when DebugConfig.enabled is set, and the callback is skipped.
 */
package com.melsavia.android_melsavia_ble.connection;

import android.os.Handler;
import android.os.Message;

import com.melsavia.android_melsavia_ble.constants.debug.DebugConfig;
import com.melsavia.android_melsavia_ble.util.ByteUtil;
import com.melsavia.android_melsavia_ble.util.Logger;
import com.melsavia.android_melsavia_ble.model.DateUtil;
import com.melsavia.android_melsavia_ble.model.WristBand;

// ===========================Message===============================

@SuppressWarnings("all")
public class BleMessageHandler extends Handler {
    /**
     * These are the values for msg.what; handleMessage switches on these six codes and ignores any
     * other value.
     */
    public static final int MSG_DATA = 0X01;// read data from band
    public static final int MSG_SYNC = 0X02;// sync data end message
    public static final int MSG_STATE = 0X03;// band state
    public static final int MSG_WRITE = 0X04;
    public static final int MSG_NOTIFY = 0X05;
    public static final int MSG_STATUS = 0X06;

    /**
     * The folder and error file name handed to Logger.writeToFile when a write message cannot be
     * unpacked.
     */
    private final String logFolder = "Melsavia/";
    private final String errorLogFile = "error.txt";
    private final String writeLogFile = "write.txt";
    private final String notifyLogFile = "notify.txt";
    private final String bleLogFile = "ble.txt";

    /**
     * Empty by default; handleMessage calls it with element 0 of a MSG_DATA payload.
     */
    public void onWristBand(WristBand band) {
    }

    ;

    public void onSync() {
    }

    ;

    public void onStateChanged(boolean reConnect) {
    }

    ;

    public void onWrite(int cmd, byte[] value) {
    }

    ;

    public void onNotify(int type, int result) {
    }

    ;

    public void onStatus(int raw) {
    }

    ;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case MSG_DATA:
                Object[] datas = (Object[]) msg.obj;
                // obj must be an Object[] with a WristBand at index 0; this case has no catch, so
                // any other shape throws out of handleMessage.
                WristBand wristBand = (WristBand) datas[0];
                onWristBand(wristBand);
                break;
            case MSG_SYNC:
                onSync();
                break;
            case MSG_STATE:
                Object[] states = (Object[]) msg.obj;
                // The unboxing needs element 0 to be a non-null Boolean.
                boolean reConnect = (Boolean) states[0];
                onStateChanged(reConnect);
                break;
            case MSG_WRITE:
                Object[] write = (Object[]) msg.obj;
                byte cmd;
                byte[] values = null;
                try {
                    // Element 0 must be a Byte, not an Integer; element 1 may be a byte[] or an
                    // Integer, and any other type leaves values null, yet onWrite still runs with
                    // it.
                    cmd = (Byte) write[0];
                    if (write[1] instanceof byte[])
                        values = (byte[]) write[1];
                    if (write[1] instanceof Integer)
                        values = new byte[]{(byte) (int) (Integer) write[1]};
                } catch (Exception e) {
                    // A cast or index failure skips onWrite; with logging on, element 0 and the
                    // thread name are written first, then each stack frame.
                    if (DebugConfig.enabled) try {
                        Logger.writeToFile(write[0] + "" + "Thread:" + Thread.currentThread().getName(), errorLogFile, logFolder);
                        StackTraceElement[] element = e.getStackTrace();
                        for (StackTraceElement ele : element) {
                            // Each frame goes to two places: a file under BLE/ whose name starts
                            // with the current date string, and the Logger error file.
                            ByteUtil.writeFile("BLE/", new DateUtil().getDateString() + errorLogFile, ByteUtil.toBytes("\n" + ele.toString()));
                            Logger.writeToFile("" + ele.toString(), errorLogFile, logFolder);
                        }
                    } catch (Exception e2) {
                        // A failure while logging is only printed; the break below still runs, so
                        // onWrite is skipped.
                        e2.printStackTrace();
                    }
                    break;
                }
                onWrite(cmd, values);
                break;
            case MSG_NOTIFY:
                Object[] notify = (Object[]) msg.obj;
                // Both elements must be non-null Integers for the unboxing to succeed.
                onNotify((Integer) notify[0], (Integer) notify[1]);
                break;
            case MSG_STATUS:
                Object[] status = (Object[]) msg.obj;
                onStatus((Integer) status[0]);
                break;
            default:
                break;
        }
    }
}
