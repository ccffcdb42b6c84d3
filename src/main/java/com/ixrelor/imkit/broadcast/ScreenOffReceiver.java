/*
 * Maps two broadcast actions to IMKeepLiveManager: screen off starts the keep-alive activity, and
 * user present finishes it.
 */
package com.ixrelor.imkit.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrelor.imkit.manager.IMKeepLiveManager;

/**
 * 锁屏时开启1像素的保活Activity, 解锁后关闭(MainService 中注册)
 */
public class ScreenOffReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            IMKeepLiveManager.getInstance().startKeepLiveActivity();
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            IMKeepLiveManager.getInstance().finishKeepLiveActivity();
        }
    }
}
