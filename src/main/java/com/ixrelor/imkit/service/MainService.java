/*
 * Long-lived service that, on creation, registers receivers for screen-off, user-present and
 * connectivity broadcasts and, when IMUtil reports RxJava enabled, subscribes MsgRevAction to the
 * debounced IMBus stream. Starting it with ACTION_CONNECT makes IMMessageManager run doOnStart and
 * puts the service in the foreground. onDestroy undoes each registration and clears the connect
 * status in IMConnectManager, and the static isRunning flag lets other code ask whether the
 * service is alive.
 */
package com.ixrelor.imkit.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.ixrelor.imkit.broadcast.NetworkChangeReceiver;
import com.ixrelor.imkit.broadcast.ScreenOffReceiver;
import com.ixrelor.imkit.manager.IMConnectManager;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.rxjava.IMBus;
import com.ixrelor.imkit.rxjava.MsgRevAction;
import com.ixrelor.imkit.util.IMUtil;

import rx.subscriptions.CompositeSubscription;

public class MainService extends Service {

    public static final String ACTION_CONNECT = "action_connect";
    private NetworkChangeReceiver networkChangeReceiver;
    private ScreenOffReceiver screenOffReceiver;
    private CompositeSubscription compositeSubscription;
    /**
     * Set in onCreate and cleared in onDestroy; being static, it reflects the process-wide service
     * state rather than one instance.
     */
    private static boolean isRunning = false;//服务是否启动（非MainActivity是否启动）

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        screenOffReceiver = new ScreenOffReceiver();
        IntentFilter screenOffFilter = new IntentFilter();
        screenOffFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenOffFilter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(screenOffReceiver, screenOffFilter);
        networkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, networkFilter);
        // The subscription exists only when RxJava is enabled, and onDestroy unsubscribes under
        // the same check, so that flag must keep its value for the service's lifetime.
        if (IMUtil.getInstance().isRxJavaEnable()) {
            compositeSubscription = new CompositeSubscription();
            compositeSubscription.add(IMBus.getInstance().debounceObserverable().subscribe(new MsgRevAction()));
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CONNECT.equals(action)) {
                IMMessageManager.getInstance().doOnStart();
                // Goes to the foreground with an empty Notification under id 1, the same id that
                // FregroundService uses.
                this.startForeground(1, new Notification());
            }

        }
        // Not sticky: if the process is killed, the system does not restart the service on its
        // own.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRunning = false;
        if (screenOffReceiver != null) {
            unregisterReceiver(screenOffReceiver);
        }

        if (networkChangeReceiver != null) {
            unregisterReceiver(networkChangeReceiver);
        }
        if (IMUtil.getInstance().isRxJavaEnable()) {
            compositeSubscription.unsubscribe();
        }
        // Passing null clears the connection status held by IMConnectManager once the service is
        // gone.
        IMConnectManager.getInstance().setConnectStatus(null);
    }

    /**
     * Reports the static flag, so it can be called without a service instance.
     */
    public static boolean isServiceWork() {
        return isRunning;
    }
}
