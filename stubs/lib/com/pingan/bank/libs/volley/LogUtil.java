/*
 * Stand-in for the bank's Volley fork (com.pingan.bank.libs.volley, not served by any registry
 * here): a plain debug line, written as VolleyLog's debug line (only when VolleyLog.DEBUG).
 */
package com.pingan.bank.libs.volley;

public class LogUtil {

    public static void log(String message) {
        VolleyLog.d(message);
    }
}
