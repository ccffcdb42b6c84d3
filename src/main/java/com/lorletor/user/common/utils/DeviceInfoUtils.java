/*
 * Static helpers that read device details from the platform: the first non-loopback IP address, a
 * device identifier built by a fallback chain, the model name and the SDK level as text.
 */
package com.lorletor.user.common.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorletor.core.common.util.Logger;
import com.lorletor.user.common.util.AppUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 设备信息工具类
 */
public class DeviceInfoUtils {

    // 取得IP地址
    public static String getLocalIpAddress() {
        // Walks every network interface and returns the first non-loopback address found. That
        // address may be IPv4 or IPv6, depending on enumeration order. Returns null when there is
        // no such address or a `SocketException` occurs.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            Logger.error("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    // 取得设备UUID
    public static String getDeviceUUID() {

        int level = Build.VERSION.SDK_INT;

        TelephonyManager tm = (TelephonyManager) AppUtils.getAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String tmDevice;

        // `getDeviceId` throws `SecurityException` without phone-state permission, and this is
        // treated as having no id.
        try {
            tmDevice = tm.getDeviceId();
        } catch (SecurityException e) {
            tmDevice = null;
        }
        // Fallback order: telephony device id, then `Build.SERIAL` on API 9 and above, then
        // `ANDROID_ID`, then the literal "guest". Null and empty values both move on to the next
        // source, so the result is never null or empty.
        if (null == tmDevice || tmDevice.equals("")) {
            if (level >= 9) {
                tmDevice = Build.SERIAL;
            }
            if (null == tmDevice || tmDevice.equals("")) {
                tmDevice = Settings.Secure.getString(AppUtils.getAppContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            if (null == tmDevice || tmDevice.equals("")) {
                tmDevice = "guest";
            }
        }

        return tmDevice;

    }

    /**
     * 取得手机型号
     *
     * @return
     */
    public static String getMoblieModel() {
        return android.os.Build.MODEL;
    }

    /**
     * 取得系统版本
     *
     * @return
     */
    public static String getOsVersion() {
        // Uses the string form `Build.VERSION.SDK`; level 28, for example, gives "android 28".
        return "android " + android.os.Build.VERSION.SDK;
    }

}
