/*
 * Shows short toasts with the application context, posting to the main thread when called from
 * another thread.
 */
package com.lorletor.core.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 提示工具, 使用 {@link #init(Context)} 传入的应用上下文, 可在任意线程调用
 */
public class ToastUtil {

    private static Context appContext;
    /**
     * Bound to the main looper at class load, so posts from any thread run on the UI thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void show(final String msg) {
        // Before init, or for a null or empty message, nothing is shown.
        if (appContext == null || TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
