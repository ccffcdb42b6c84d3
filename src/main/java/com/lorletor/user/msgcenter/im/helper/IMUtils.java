/*
 * Supplies device and app details through a lazily created singleton, plus static checks that sort
 * sessions by their opposite name. getIntance stores the application context in a static field
 * that the instance methods read.
 */
package com.lorletor.user.msgcenter.im.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lorletor.user.common.util.AppUtils;
import com.ixrelor.imkit.entity.SessionItem;

public class IMUtils {

    private static Context mContext;
    private static IMUtils utils = null;

    public static IMUtils getIntance(){
        // mContext is reassigned on every call, even once the instance exists, so the instance
        // methods always read the latest application context.
        mContext = AppUtils.getAppContext();
        if (utils == null) {
            synchronized (IMUtils.class) {
                if (utils == null) {
                    utils = new IMUtils();
                }
            }
        }
        return utils;
    }


    /**
     * The fallback order is telephony device id, then Build.SERIAL on SDK 9 or above, then
     * ANDROID_ID, then "guest". A SecurityException and an empty string are both treated as
     * missing.
     */
    public String getDeviceUUID(){
        final int sdk_version = Build.VERSION.SDK_INT;
        final TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceUUID;
        try {
            deviceUUID = tm.getDeviceId();
        } catch (SecurityException e) {
            deviceUUID = null;
        }
        if(deviceUUID==null || deviceUUID.equals("")){
            if (sdk_version >= 9) {
                deviceUUID = Build.SERIAL;
            }else{
                deviceUUID = null;
            }
            if(deviceUUID==null || deviceUUID.equals("")){
                deviceUUID = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            if(deviceUUID==null || deviceUUID.equals("")){
                deviceUUID = "guest";
            }
        }
        return deviceUUID;
    }

    public String getDeviceName(){
        return Build.MODEL;
    }
    /**
     * Returns null if the package lookup throws NameNotFoundException.
     */
    public String getAppVersion(){
        PackageManager pm = mContext.getPackageManager();
        String versionName = null;
        try{
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            versionName = pi.versionName;
        }
        catch(PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
        return versionName;
    }
    public String getOsVersion(){
        return Build.VERSION.SDK;
    }

    /**
     * Needs an exact name match, while the two checks below only need a substring. A null item or
     * null name gives false in all three.
     */
    public static boolean isFriendVerify(SessionItem item) {
        if (null != item && null != item.getOppositeName()&& item.getOppositeName().equals("Relation@SYS")) {
            return true;
        }
        return false;
    }
    public static boolean isGroupMsg(SessionItem item) {
        if (null != item && null != item.getOppositeName()&& item.getOppositeName().contains("@SuperGroup")) {
            return true;
        }
        return false;
    }
    public static boolean isDiscussionMsg(SessionItem item) {
        if (null != item && null != item.getOppositeName()&& item.getOppositeName().contains("@ChatRoom")) {
            return true;
        }
        return false;
    }

}
