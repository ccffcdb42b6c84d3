/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize, not served by any registry here): the
 * obfuscated holder `c` of the context the app sets and reads back through its static field `c`.
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class c {

    public static Context c;
}
