/*
 * Reconnects IM when a broadcast arrives, a network is up, and IMConnectManager reports a status
 * other than null, END or CONNECTED. The static network check goes through the application context
 * rather than the receiver's context, so other code can call it without a broadcast.
 */
package com.ixrelor.imkit.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.manager.IMConnectManager;

/**
 * 网络变化: 网络恢复时, IM已启动但没连上的重新连接(MainService 中注册)
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent's action is never read, so every broadcast delivered here goes through the
        // same network check.
        if (isNetworkConnected()) {
            ConnectStatus status = IMConnectManager.getInstance().getConnectStatus();
            // Null and END are left alone, and so is CONNECTED, which already has a link; any
            // other status triggers a reconnect.
            if (status != null && status != ConnectStatus.END && status != ConnectStatus.CONNECTED) {
                TLog.d("network connected, connect").save();
                IMConnectManager.getInstance().connect();
            }
        }
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) IMKitApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
