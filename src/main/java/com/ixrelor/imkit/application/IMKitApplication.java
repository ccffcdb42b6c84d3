/*
 * Application subclass that runs LitePal and TLog setup and registers AppStartListener for
 * foreground detection. It also offers static helpers for device id, model, app version and OS
 * info, all read through getContext().
 */
package com.ixrelor.imkit.application;

import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.ixrelor.imkit.log.TLog;

import org.litepal.LitePal;
import org.litepal.LitePalApplication;

public class IMKitApplication extends LitePalApplication {

    @Override
    public void onCreate() {

        // The parent's setup runs before LitePal is initialized and the listener is registered.
        super.onCreate();

        LitePal.initialize(this);
        TLog.init(true, "imkit");

        // Registered at process start so the listener sees the very first activity start and
        // triggers the initial connect path.
        registerActivityLifecycleCallbacks(new AppStartListener());
    }

    /**
     * 获取手机唯一标识(有权限申请)
     */
    public static String getDeviceUUID() {
        String deviceId = "";
        int SDK_INT = Build.VERSION.SDK_INT;
        // The fallback order is the telephony device ID, then Build.SERIAL, then the secure
        // ANDROID_ID setting. A later source is used only when the earlier one is null or empty.
        TelephonyManager telephonyManager = (TelephonyManager) getContext().getSystemService(TELEPHONY_SERVICE);
        try {
            // Without the phone-state permission this throws SecurityException. The catch turns
            // that into null so the fallbacks below still run.
            deviceId = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
            deviceId = null;
        }
        if (deviceId == null || deviceId.equals("")) {
            // Build.SERIAL is tried only on API 9 or later. On older devices the id goes straight
            // to ANDROID_ID.
            if (SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                deviceId = Build.SERIAL;
            if (deviceId == null || deviceId.equals("")) {
                String androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                deviceId = androidId;
            }
            // "guest" is returned only when all three sources gave null or empty.
            if (deviceId == null || deviceId.equals(""))
                deviceId = "guest"; // default value
        }
        return deviceId;
    }

    /**
     * 获取设备型号
     */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /**
     * 获取应用版本号
     */
    public static String getAppVersion() {
        String appVersion = "";
        try {
            appVersion = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionName;
            // A null versionName becomes "". A lookup failure also returns "" after the stack
            // trace is printed.
            if (appVersion == null || appVersion.length() <= 0)
                appVersion = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getOS() {
        return "android";
    }
}
