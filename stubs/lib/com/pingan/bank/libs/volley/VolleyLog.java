/*
 * Stand-in for the bank's Volley fork (com.pingan.bank.libs.volley, not served by any registry
 * here): the library's log under its other name; a(...) is a verbose line and c(...) an error, as
 * in l.
 */
package com.pingan.bank.libs.volley;

public class VolleyLog {

    public static void a(String format, Object... args) {
        l.a(format, args);
    }

    public static void c(String format, Object... args) {
        l.c(format, args);
    }
}
