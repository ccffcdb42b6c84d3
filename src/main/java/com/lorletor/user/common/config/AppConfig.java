/*
 * Holds app-wide settings in public static fields. The static initializer calls configure with the
 * default environment and client type, so the app id, platform and app names, channel, WeChat id,
 * production flag, platform code, home page tag and theme icon are set as soon as the class loads.
 * initContext must be called separately to store the Android context and package name, which
 * configure never sets.
 */
package com.lorletor.user.common.config;

import android.content.Context;

import com.lorletor.user.R;

/**
 * Application-wide configuration and runtime constants.
 */
public class AppConfig {

    /**
     * Selects the configure branch: 0 is production, 1 and 3 share one setup, 2 is the default;
     * any other value leaves every branch-set field unchanged.
     */
    public static int environment = 2;

    public static int clientType = 1;

    public static String versionName = "2.12";

    public static String platformCode = "ALL";

    public static final boolean debug = false;

    public static final int versionType = 1;

    static {
        // Static fields are initialized in textual order, so environment, clientType and
        // platformCode already hold their values when this runs; the platformCode initializer is
        // then overwritten by the chosen branch.
        configure(environment, clientType);
    }

    // ---- Mutable runtime values ----
    public static Context appContext;
    public static String platformName;
    public static String appName;
    public static String appId;
    public static String channelId;
    public static String packageName;
    public static boolean isProduction;
    public static String wechatAppId;
    public static int themeIcon;
    public static String homePageTag;

    // ---- Initialization ----

    public static void initContext(Context context) {
        // Keeps the caller's Context in a static field, so it lives as long as the class.
        appContext = context;
        packageName = context.getPackageName();
    }

    // The branch is chosen by the static environment field; the first argument is not read.
    public static void configure(int environment, int clientType) {
        if (AppConfig.environment == 0) {
            appId = "186";
            platformName = "健康管理平台";
            isProduction = true;
            // A clientType other than 1 or 2 leaves channelId and wechatAppId as they were; with
            // clientType 2, wechatAppId is not assigned.
            if (clientType == 1) {
                channelId = "8";
                wechatAppId = "wx_app_id_placeholder_0";
            } else if (clientType == 2) {
                channelId = "10";
            }
            appName = "示例医院";
            platformCode = "CYPT";
            homePageTag = "HomePage2.0_android_cy";
        } else if (AppConfig.environment == 1 || AppConfig.environment == 3) {
            appId = "1";
            platformName = "示例平台";
            isProduction = false;
            if (clientType == 1) {
                channelId = "12";
                wechatAppId = "wx_app_id_placeholder_1";
            } else if (clientType == 2) {
                channelId = "14";
            }
            appName = "示例平台";
            platformCode = "XNPT";
            homePageTag = "HomePage2.0_android_xn";
        } else if (AppConfig.environment == 2) {
            appId = "186";
            platformName = "健康管理平台";
            isProduction = false;
            if (clientType == 1) {
                channelId = "2";
                wechatAppId = "wx_app_id_placeholder_2";
            } else if (clientType == 2) {
                channelId = "4";
            }
            appName = "示例应用";
            platformCode = "ALL";
            homePageTag = "HomePage2.0_android_jy";
        }
        // Independent of environment: clientType 1 gives the green drawable, 2 the blue one,
        // anything else leaves themeIcon unset.
        if (clientType == 1) {
            themeIcon = R.drawable.green;
        } else if (clientType == 2) {
            themeIcon = R.drawable.blue;
        }
    }
}
