/*
 * Stores and reads long values in the private "dataCollector" shared-preferences file. Writes go
 * through apply, so they persist asynchronously, and a missing key reads as 0.
 */
package com.talbetix.datacollector.util;

import android.content.Context;

public class PrefsUtil {
    private static String prefsName = "dataCollector";

    public static void putLong2(Context context , String key, long value) {
        context.getSharedPreferences(prefsName, 0).edit().putLong(key, value).apply();
    }

    public static long getLong2(Context context ,String key) {
        return context.getSharedPreferences(prefsName, 0).getLong(key, 0);
    }
}
