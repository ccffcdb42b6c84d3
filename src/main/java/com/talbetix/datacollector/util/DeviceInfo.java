/*
 * Gathers device details for events through static calls that query the system each time and keep
 * no state. The app version comes from the package manager, the network kind from the active
 * connection's type and subtype, the phone and OS names from build constants, and the IP address
 * from a walk over the network interfaces.
 */
package com.talbetix.datacollector.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 采集事件时记录的设备信息
 */
public class DeviceInfo {

    public static final int NETWORK_WIFI = 0;
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 2;
    public static final int NETWORK_4G = 3;

    /**
     * Returns null when the package manager does not know this app's own package name.
     */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 当前网络：0 WiFi（或未知），1 2G，2 3G，3 4G 及以上
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No connectivity service, no active network and every non-mobile link, such as Ethernet,
        // all count as WiFi.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return NETWORK_3G;
            // Any subtype not listed, including unknown and newer ones, is reported as 4G; LTE,
            // for example, lands here.
            default:
                return NETWORK_4G;
        }
    }

    public static String getPhoneName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOperationSystem() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * 本机第一个非回环的 IPv4 地址，没有时为 null
     */
    public static String getIp() {
        try {
            // Interfaces and addresses are checked in the order the system lists them, so the
            // first IPv4 match wins even when several exist; any exception while listing is
            // printed and ends in null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
