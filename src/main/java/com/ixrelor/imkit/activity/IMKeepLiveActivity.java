/*
 * Keeps the IM connection alive through a one-pixel activity placed at the top-left corner of the
 * screen. On creation it registers itself with IMKeepLiveManager and starts a one-minute
 * heartbeat. Each heartbeat restarts MainService with action "action_connect" whenever
 * MainService.isServiceWork() reports it is not running. When the activity resumes while the
 * screen is on, it waits one second, asks IMConnectManager to connect, and finishes. Both exits,
 * the screen-on path and onDestroy, remove the pending messages, and onDestroy also clears the
 * manager's reference to this activity.
 */
package com.ixrelor.imkit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.ixrelor.imkit.R;
import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.manager.IMConnectManager;
import com.ixrelor.imkit.manager.IMKeepLiveManager;
import com.ixrelor.imkit.service.MainService;

public class IMKeepLiveActivity extends Activity {
    final int BEET = 101;
    final int SCREEN_ON = 102;
    /**
     * The handler runs on the application's main looper. BEET re-posts itself every 60 seconds, so
     * the heartbeat repeats until something removes it.
     */
    Handler handler = new Handler(IMKitApplication.getContext().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == BEET) {
                checkImService();
                sendEmptyMessageDelayed(BEET, 60 * 1000);
            } else if (msg.what == SCREEN_ON) {
                TLog.d("receive screen ON and connect");
                IMConnectManager.getInstance().connect();

                // Removing both messages before finish() stops the self-rescheduling heartbeat and
                // drops any duplicate SCREEN_ON queued by an earlier resume.
                handler.removeMessages(BEET);
                handler.removeMessages(SCREEN_ON);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TLog.d("startKeepLiveActivity").save();
        setContentView(R.layout.activity_im);
        IMKeepLiveManager.getInstance().setKeepLiveActivity(this);

        Window window = getWindow();
        // Gravity and the 1x1 size set below keep the window down to a single pixel in the
        // top-left corner.
        window.setGravity(Gravity.LEFT|Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        startKeepLive();
    }

    private void startKeepLive() {
        // The first heartbeat fires a full minute after creation, not at once.
        handler.sendEmptyMessageDelayed(BEET, 60 * 1000);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving state also triggers a service check, outside the one-minute cycle.
        checkImService();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // isInteractive() requires API 20 or later; older devices fall back to isScreenOn().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (pm.isInteractive()) {
                TLog.d("screen ON").save();
                // The one-second delay means an activity that is paused and destroyed quickly
                // never connects, because onDestroy removes this message.
                handler.sendEmptyMessageDelayed(SCREEN_ON, 1000);
            }
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                if (pm.isScreenOn()) {
                    TLog.d("screen ON").save();
                    handler.sendEmptyMessageDelayed(SCREEN_ON, 1000);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        TLog.d("finishKeepLiveActivity").save();
        handler.removeMessages(BEET);
        handler.removeMessages(SCREEN_ON);
        IMKeepLiveManager.getInstance().setKeepLiveActivity(null);
        super.onDestroy();
    }

    /**
     * Starts the service only when isServiceWork() returns false, so running this on every tick
     * does not restart a live service.
     */
    private void checkImService() {
        if (!MainService.isServiceWork()){
            TLog.d("service die").save();
            Intent intent = new Intent(IMKitApplication.getContext(), MainService.class);
            intent.setAction("action_connect");
            IMKitApplication.getContext().startService(intent);
        }
    }
}
