/*
 * On any broadcast, it forwards the "IMMessage" parcelable extra to the configured message service
 * class with the notify-click action through startService. It does nothing when IMUtil has no
 * service class set.
 */
package com.ixrelor.imkit.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.util.IMUtil;

public class MessageNotifyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Class<?> messageService = IMUtil.getInstance().getMessageService();
        if (messageService != null) {
            Intent serviceIntent = new Intent(IMKitApplication.getContext(), messageService);
            // The cast selects the putExtra(String, Parcelable) overload. A missing extra is
            // forwarded as null.
            serviceIntent.putExtra("IMMessage", (Parcelable) intent.getParcelableExtra("IMMessage"));
            serviceIntent.setAction("com.ixrelor.imkit.service.action_on_notify_click");
            IMKitApplication.getContext().startService(serviceIntent);
        }
    }
}
