/*
 * Static wrappers over android.util.Log that drop messages when DebugConfig.enabled is false. They
 * also provide a file writer that goes through ByteUtil.
 */
package com.melsavia.android_melsavia_ble.util;

import android.util.Log;

import com.melsavia.android_melsavia_ble.constants.debug.DebugConfig;

/**
 * 手环库日志：DebugConfig.enabled 为 false 时不输出到 logcat；writeToFile 把一行文本追加到外部存储的日志文件
 */
public class Logger {
    private static final String TAG = "melsavia";

    public static void debug(String tag, String msg) {
        if (DebugConfig.enabled) {
            // String.valueOf turns a null message into the text null.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void info(String tag, String msg) {
        if (DebugConfig.enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        if (DebugConfig.enabled) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        if (DebugConfig.enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void writeToFile(String text, String file, String dir) {
        // Appends a newline so each call writes one line. The argument order differs from
        // ByteUtil.writeFile, which takes dir before the file name.
        ByteUtil.writeFile(dir, file, ByteUtil.toBytes(text + "\n"));
    }
}
