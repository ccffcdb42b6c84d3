/*
 * Stand-in for the bank's Volley fork (com.pingan.bank.libs.volley, not served by any registry
 * here), under the obfuscated names the app calls: `l` is the library's log, `l.b` whether it logs
 * in detail, a(...) and b(...) its verbose and debug lines (logged only then), c(...) its errors.
 * Each takes a String.format pattern and its arguments.
 */
package com.pingan.bank.libs.volley;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;
import java.util.Locale;

public class l {

    private static final String TAG = "PAVolley";

    public static boolean b;

    public static void a(String format, Object... args) {
        if (b) {
            Log.v(TAG, text(format, args));
        }
    }

    public static void b(String format, Object... args) {
        if (b) {
            Log.d(TAG, text(format, args));
        }
    }

    public static void c(String format, Object... args) {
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
