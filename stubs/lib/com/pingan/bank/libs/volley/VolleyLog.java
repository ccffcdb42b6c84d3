/*
 * Stand-in for the bank's Volley fork (com.pingan.bank.libs.volley, not served by any registry
 * here): the library's log. DEBUG says whether it logs in detail; v(...) and d(...) are its verbose
 * and debug lines (logged only then), e(...) its errors. Each takes a String.format pattern and its
 * arguments.
 */
package com.pingan.bank.libs.volley;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

public class VolleyLog {

    private static final String TAG = "PAVolley";

    public static boolean DEBUG;

    public static void v(String format, Object... args) {
        if (DEBUG) {
            Log.v(TAG, text(format, args));
        }
    }

    public static void d(String format, Object... args) {
        if (DEBUG) {
            Log.d(TAG, text(format, args));
        }
    }

    public static void e(String format, Object... args) {
        Log.e(TAG, text(format, args));
    }

    private static String text(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            return format + " " + Arrays.toString(args);
        }
    }
}
