/*
 * Stand-in for Umeng's share SDK (com.umeng.socialize, not served by any registry here): the
 * holder of the context the app sets and reads back through its static field `context`.
 */
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {

    public static Context context;
}
