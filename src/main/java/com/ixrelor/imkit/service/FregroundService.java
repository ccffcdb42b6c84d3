/*
 * Service that, once started, promotes itself to the foreground with an empty Notification under
 * id 1 and then stops itself; START_NOT_STICKY keeps it from being restarted.
 */
package com.ixrelor.imkit.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

public class FregroundService extends Service {
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(1, new Notification());
        stopSelf();
        return START_NOT_STICKY;
    }
}
