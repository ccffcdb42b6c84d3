/*
 * Converts dp to pixels and reads the screen width, screen height and status-bar height from
 * display metrics and system resources.
 */
package com.lorletor.user.record.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.lorletor.user.UserApplication;

import java.lang.reflect.Field;

/**
 * 与分辨率相关的单位转化
 */
public class DensityUtil {

    /**
     * 根据手机分辨率从dp转换为px
     */
    public static int dip2px(int dp){

        // Uses the application context's display density, not a caller's context.
        float f = UserApplication.getContext().getResources().getDisplayMetrics().density;

        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: with density
        // 1.5, 5 dp gives 7.5 + 0.5 = 8.0, so 8 px.
        return (int) (dp*f + 0.5f);

    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth (Context context)
    {
        WindowManager manager = (WindowManager) context
                .getSystemService (Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics ();
        manager.getDefaultDisplay ().getMetrics (outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight (Context context)
    {
        WindowManager manager = (WindowManager) context
                .getSystemService (Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics ();
        manager.getDefaultDisplay ().getMetrics (outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 获取状态栏高度，失败时返回-1
     */
    public static int getStatusBarHeight(Context context){

        int sbar = -1;
        try {
            // Reads the status_bar_height resource id by reflection from the platform's internal
            // R$dimen class and converts it to pixels; any failure leaves the -1 default.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field f = c.getField("status_bar_height");
            int i5 = Integer.parseInt(f.get(obj).toString());
            sbar = context.getResources().getDimensionPixelSize(i5);;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbar;
    }

}
