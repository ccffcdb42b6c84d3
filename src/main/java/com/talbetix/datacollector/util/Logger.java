/*
 * Wraps Android's Log at five levels. Each level drops the message unless CollectSetting's log
 * flag is on, which it is by default.
 */
package com.talbetix.datacollector.util;

import android.util.Log;

import com.talbetix.datacollector.base.CollectSetting;

public class Logger {
    /**
     * level I
     */
    public static void info(String tag, String msg) {
        // The flag is read on every call, so setIsLogCat affects the very next message.
        if (CollectSetting.getInstance().isLogCat())
            Log.i(tag, msg);
    }

    /**
     * level V
     */
    public static void verbose(String tag, String msg) {
        if (CollectSetting.getInstance().isLogCat())
            Log.v(tag, msg);
    }

    /**
     * level D
     */
    public static void debug(String tag, String msg) {
        if (CollectSetting.getInstance().isLogCat())
            Log.d(tag, msg);
    }

    /**
     * level W
     */
    public static void warn(String tag, String msg) {
        if (CollectSetting.getInstance().isLogCat())
            Log.w(tag, msg);
    }

    /**
     * level E
     */
    public static void error(String tag, String msg) {
        if (CollectSetting.getInstance().isLogCat())
            Log.e(tag, msg);
    }
}
