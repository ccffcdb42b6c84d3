/*
 * A lazily created singleton that reports device and app details from the application context,
 * plus static checks that classify a session by markers in its opposite name. getInstance
 * refreshes the shared static context on every call, so the instance methods rely on it having run
 * first. The instance itself is created under double-checked locking on the class.
 */
package com.lorletor.user.msgcenter.im.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorletor.user.common.util.AppUtils;
import com.ixrelor.imkit.entity.SessionItem;

public class DeviceInfo {
    private static  DeviceInfo instance = null;
    private static Context appContext;

    public static DeviceInfo getInstance(){

        // Assigned on every call, even after the instance exists, so the instance methods use
        // whatever AppUtils returned at the latest call.
        appContext = AppUtils.getAppContext();

        if(instance == null){
            synchronized (DeviceInfo.class){
                if(instance == null){
                    instance = new DeviceInfo();
                }
            }
        }
        return instance;
    }

    //
    // When getDeviceId() returns nothing or is refused, falls back to the build serial (API 9 and above), then to the ANDROID_ID setting, then to "guest".
    //
    public String getDeviceId2() {
        int sdk_level  = android.os.Build.VERSION.SDK_INT;
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId;
        try {
            deviceId = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            deviceId = null;
        }
        if (deviceId == null || deviceId.equals("")) {
            if(sdk_level >= 9) {
                deviceId = android.os.Build.SERIAL;
            }
            if (deviceId == null || deviceId.equals("")) {
                deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if (deviceId == null || deviceId.equals("")) {
                deviceId = "guest";
            }
        }
        return deviceId;
    }

    public String getModel() {
        return android.os.Build.MODEL;
    }

    public String getAppVersionName() {
        PackageManager pm = appContext.getPackageManager();
        String versionName = null;
        try {
            // Returns null when the package lookup fails, after printing the stack trace.
            versionName = pm.getPackageInfo(appContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    public String getSdkVersion() {
        // The API level as text, read from the older string field of Build.VERSION.
        return android.os.Build.VERSION.SDK;
    }
    public static boolean isOppositeNameEmpty(SessionItem item) {
        // True only for an empty opposite name; a null item or null name gives false, and a name
        // of spaces counts as not empty.
        if (item != null && item.getOppositeName() != null && item.getOppositeName().equals("")) {
            return true;
        }
        return false;
    }

    public static boolean isSuperGroup(SessionItem item) {
        // Matches the marker anywhere in the name and is case-sensitive, so a name holding both
        // markers counts as both a super group and a chat room.
        if (item != null && item.getOppositeName() != null && item.getOppositeName().contains("@SuperGroup")) {
            return true;
        }
        return false;
    }
    public static boolean isChatRoom(SessionItem item) {
        if (item != null && item.getOppositeName() != null && item.getOppositeName().contains("@ChatRoom")) {
            return true;
        }
        return false;
    }

}
