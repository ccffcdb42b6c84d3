/*
 * Static helpers that report device facts: the first non-loopback IP address, a device identifier
 * with fallbacks, the model name and an OS level string. getDeviceId3 reads the application
 * context from AppUtils, so that context must be ready before it is called.
 */
package com.lorletor.user.common.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lorletor.core.common.util.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

/**
 * 移动设备详细信息获取工具类
 */
public class DeviceInfo
{

    //获取本机第一个非回环IP地址
    public static String getLocalIpAddress()
    {
        try
        {
            // Walks every interface and each of its addresses in enumeration order and returns the
            // first non-loopback one, which can be IPv4 or IPv6 depending on that order. Returns
            // null when no such address exists or enumeration throws.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); )
            {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); )
                {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (SocketException ex)
        {
            Logger.error("WifiPreference IpAddress", ex.toString());
        }
        return null;
    }

    public static String getDeviceId3()
    {
        int sdkVerson = android.os.Build.VERSION.SDK_INT; //获取android版本号
        TelephonyManager tm = (TelephonyManager) AppUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        String device_id;
        try
        {
            // Without the phone-state permission getDeviceId throws SecurityException; that is
            // treated as no ID so the fallbacks below run.
            device_id = tm.getDeviceId();
        }
        catch (SecurityException e)
        {
            device_id = null;
        }
        // Each fallback runs only while the value is still null or empty: Build.SERIAL on API 9
        // and up, then ANDROID_ID, then the fixed "guest". For example, no permission and an empty
        // serial ends at ANDROID_ID.
        if (device_id == null || device_id.equals(""))
        {
            if (sdkVerson >= 9)
            {
                device_id = android.os.Build.SERIAL;
            }
            if (device_id == null || device_id.equals(""))
            {
                device_id = android.provider.Settings.Secure.getString(AppUtils.getAppContext().getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }
            if (device_id == null || device_id.equals(""))
            {
                device_id = "guest";
            }
        }

        return device_id;
    }

    public static String getDeviceModel()
    {
        return android.os.Build.MODEL;
    }

    public static String getOsVersion()
    {
        // VERSION.SDK is the API level as a string, so the result reads like "android 23".
        return "android " + android.os.Build.VERSION.SDK;
    }
}
