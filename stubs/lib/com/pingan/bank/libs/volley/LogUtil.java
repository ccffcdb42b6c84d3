/*
 * Stand-in for the bank's Volley fork (com.pingan.bank.libs.volley, not served by any registry
 * here): a plain debug line, written when the library logs in detail (VolleyLog.DEBUG).
 */
package com.pingan.bank.libs.volley;

import android.util.Log;

public class LogUtil {

    public static void log(String message) {
        if (VolleyLog.DEBUG) {
            Log.d("PAVolley", message);
        }
    }
}
