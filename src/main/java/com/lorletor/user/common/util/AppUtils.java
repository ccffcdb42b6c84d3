/*
 * Static helpers that read device and app state through an Android Context: screen size, dp/px
 * conversion, version name, network state, storage directories and the soft keyboard. Two context
 * sources are used: the static appContext field, which only setContext fills, and getAppContext,
 * which returns the UserApplication instance. Methods that read appContext directly need
 * setContext to have run first, or they dereference a null context. The directory helpers create
 * the folders they return.
 */
package com.lorletor.user.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lorletor.core.common.util.Logger;
import com.lorletor.user.UserApplication;
import com.lorletor.user.base.BaseActivity;

import java.io.File;

/**
 * 获取APP 信息辅助类
 */
public class AppUtils {

    /**
     * Read by the screen size, display size, network and directory methods; null until setContext
     * is called.
     */
    private static Context appContext;

    /**
     * 设置应用上下文
     *
     * @param context
     */
    public static void setContext(Context context) {

        appContext = context;

    }

    /**
     * 获取屏幕的宽度（px）
     */
    public static int getScreenWidth() {
        final WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        int ret = windowManager.getDefaultDisplay().getWidth();
        return ret;
    }

    /**
     * 获取屏幕的高度
     */
    public static int getScreenHeight() {
        final WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        int ret = windowManager.getDefaultDisplay().getHeight();
        return ret;
    }

    public static int dpToPx(int dp) {
        float ret = getAppContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest instead of truncating: density 1.5 and
        // 3 dp give 4.5 + 0.5 = 5 px.
        return (int) (ret * dp + 0.5f);
    }

    /**
     * px转换dip
     */
    public static int pxToDp(int px) {
        float scale = getAppContext().getResources().getDisplayMetrics().density;
        Logger.debug("UIUtils", "scale = " + scale);
        // Same rounding in the other direction: 5 px at density 1.5 gives 3.33 + 0.5 = 3.83, cast
        // to 3 dp.
        return (int) (px / scale + 0.5f);
    }

    /**
     * 获取当前应用程序的ApplicationContext
     */
    public static Context getAppContext() {
        // Independent of setContext, so dpToPx, pxToDp and getVersionName work before the static
        // field is set.
        return UserApplication.getInstance();
    }

    /**
     * 得到版本名
     */
    public static String getVersionName() {
        String ret = "";
        // Looks up this app's own package; on NameNotFoundException the trace is printed and the
        // empty string set above is returned.
        PackageManager pm = getAppContext().getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(
                    getAppContext().getPackageName(), 0);
            ret = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }//end getVersionName

    /**
     * 判断当前网络连接是否可用
     */
    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // first and yields false.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 获取应用程序在Sdcard目录
     */
    public static String getAppDir() {
        File appDir;
        // When external storage is not mounted, falls back to the internal files directory;
        // otherwise uses a folder named after the package at the storage root.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            appDir = appContext.getFilesDir().getAbsoluteFile();
        } else {
            appDir = new File(
                    Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator + appContext.getPackageName());
        }

        // mkdirs also creates missing parents; the path is returned either way.
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        return appDir.getAbsolutePath();
    }


    /**
     * 获取缓存路径
     */
    public static String getCacheDirPath() {
        File cacheDir;
        // Same choice as getAppDir, with a cache folder inside the package folder; the unmounted
        // branch uses getAppContext while the mounted one uses appContext.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheDir = getAppContext().getCacheDir();
        } else {
            cacheDir = new File(
                    Environment.getExternalStorageDirectory().getAbsolutePath()
                            + File.separator + appContext.getPackageName()
                            + File.separator + "cache");
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir.getAbsolutePath();
    }


    /**
     * 获取图片缓存路径
     */
    public static String getImageCachePath() {
        // Nested under whichever cache root getCacheDirPath chose and created.
        File tempDir = new File(getCacheDirPath() + File.separator + "image");
        if (!tempDir.exists()) {
            tempDir.mkdirs();
        }
        return tempDir.getAbsolutePath();
    }

    /**
     * 获取存储卡路径
     */
    public static String getExternalStoragePath() {
        // The literal is the value of Environment.MEDIA_MOUNTED; callers get null when storage is
        // not mounted.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return null;
    }


    /**
     * 隐藏软键盘
     *
     * @param activity BaseActivity
     */
    public static void hideKeyboard(BaseActivity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Does nothing without a focused view, because getCurrentFocus() returns null when nothing has focus.
        View focusView = activity.getCurrentFocus();
        if (focusView == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 显示软键盘
     *
     * @param activity BaseActivity
     */
    public static void showKeyboard(BaseActivity activity,View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
           // SHOW_IMPLICIT marks the request as one the user did not make explicitly.
           inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);

    }

    /****
     * 屏幕宽度
     */
    public static int getDisplayWidth() {
        WindowManager manager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        // getSize fills the Point with the width in x and the height in y.
        manager.getDefaultDisplay().getSize(screenSize);

        return screenSize.x;
    }

    /**
     * 屏幕高度
     */
    public static int getDisplayHeight() {
        WindowManager manager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        Point screenSize = new Point();
        manager.getDefaultDisplay().getSize(screenSize);

        return screenSize.y;
    }

}
