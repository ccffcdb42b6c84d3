/*
 * Counts the activities that are started but not yet stopped, to notice when the app comes back
 * from the background. IMKitApplication.onCreate registers it, so every start and stop in the
 * process changes the shared counter. IMKeepLiveActivity is left out of both the increment and the
 * decrement, so it never counts as foreground. When the count reaches 1, it starts MainService if
 * that is not running and schedules IMConnectManager.connect() one second later.
 */
package com.ixrelor.imkit.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.ixrelor.imkit.activity.IMKeepLiveActivity;
import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.manager.IMConnectManager;
import com.ixrelor.imkit.service.MainService;

public class AppStartListener implements Application.ActivityLifecycleCallbacks {

    /**
     * Starts at 0 and moves 0→1 only when the first visible activity starts. Example: A starts (1,
     * reconnect), B starts (2), A stops (1), and no reconnect fires for B.
     */
    private int mFinalCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!(activity instanceof IMKeepLiveActivity)) {
            mFinalCount++;
        }

        // 如果mFinalCount ==1，说明是从后台到前台
        if (mFinalCount == 1 && !(activity instanceof IMKeepLiveActivity)) {

            // Status is read only on the 0→1 transition, not on every activity start.
            ConnectStatus connectStatus = IMConnectManager.getInstance().getConnectStatus();

            // A null status is only logged: no service start and no reconnect happen.
            if (connectStatus == null) {
                TLog.d("app started and getConnectStatus() is null").save();
            } else {
                TLog.d("app started and getConnectStatus() is " + connectStatus.toString()).save();

                if (!MainService.isServiceWork()) {
                    Intent serviceIntent = new Intent(IMKitApplication.getContext(), MainService.class);
                    IMKitApplication.getContext().startService(serviceIntent);
                }

                // END blocks the reconnect, but the service is still started above. Any other
                // status reconnects after 1000 ms on the main looper.
                if (connectStatus != ConnectStatus.END) {
                    new Handler(IMKitApplication.getContext().getMainLooper()).postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    IMConnectManager.getInstance().connect();
                                }
                            },
                            1000
                    );
                }
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (!(activity instanceof IMKeepLiveActivity)) {
            mFinalCount--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
