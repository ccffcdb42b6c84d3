/*
 * Groups fixed values shared across the app: item type codes, user role codes, network retry and
 * timeout limits, page sizes, theme codes and icons, channel ids, preference keys, status strings,
 * a hotline number and image size limits. Several mirror values that AppConfig.configure assigns
 * at runtime.
 */
package com.lorletor.user.common.config;

import com.lorletor.user.R;

/**
 * Application-wide constants.
 */
public class AppConstants {

    public static final int ITEM_TYPE_1 = 1;
    public static final int ITEM_TYPE_2 = 2;
    public static final int ITEM_TYPE_3 = 3;
    public static final int ITEM_TYPE_4 = 4;
    public static final int ITEM_TYPE_5 = 5;
    public static final int ITEM_TYPE_6 = 6;
    public static final int ITEM_TYPE_7 = 7;
    public static final int ITEM_TYPE_8 = 8;
    public static final int ITEM_TYPE_9 = 9;
    public static final int ITEM_TYPE_10 = 10;

    // ---- User Roles ----
    public static final int ROLE_NONE = 0;
    /**
     * Role codes are not in declaration order: doctor is 1, patient 2, guest 3, and 0 means no
     * role.
     */
    public static final int ROLE_PATIENT = 2;
    public static final int ROLE_GUEST = 3;
    public static final int ROLE_DOCTOR = 1;

    // ---- Network ----
    public static final String NETWORK_ERROR_MESSAGE = "亲，网络好像出现了问题";
    public static final int RETRY_COUNT = 5;
    public static final int TIMEOUT_SECONDS = 7;

    // ---- Pagination ----
    public static final int LIST_PAGE_SIZE = 20;
    public static final int DEFAULT_PAGE_SIZE = 15;
    public static final int PAGE_SIZE_ALT = 11;

    // ---- Theme ----
    public static final int THEME_GREEN = 1;
    public static final int THEME_BLUE = 2;
    public static final int THEME_GREEN_ICON = R.drawable.green;
    public static final int THEME_BLUE_ICON = R.drawable.blue;

    // ---- Channel IDs ----
    public static final String CHANNEL_ID_8 = "8";
    public static final String CHANNEL_ID_10 = "10";
    public static final String CHANNEL_ID_12 = "12";
    public static final String CHANNEL_ID_14 = "14";
    public static final String CHANNEL_ID_2 = "2";
    public static final String CHANNEL_ID_4 = "4";

    // ---- SharedPreferences Keys ----
    public static final String PENDING_CRASH_LOG_KEY = "wait_upload_crash_log";
    public static final String INIT_ADVERTISE_KEY = "Android_Init_Advertise";

    public static final String DETAIL_TITLE = "详情";
    public static final String EMPTY_STRING = "";
    public static final String STATUS_KEY = "status";
    public static final String CHAT_FRAGMENT_TAG = "ChatFragment";

    /**
     * TaskRouter compares task status against the literals "1", "2" and "3" rather than these
     * constants.
     */
    public static final String STATUS_ONE = "1";
    public static final String STATUS_TWO = "2";
    public static final String STATUS_THREE = "3";
    public static final String STATUS_FOUR = "4";
    public static final String STATUS_SIX = "6";

    public static final String SERVICE_HOTLINE = "4000000000";

    // ---- Image ----
    public static final int IMAGE_MAX_WIDTH = 300;
    public static final int IMAGE_MAX_HEIGHT = 300;

    public static final String PICTURE_BASE_PATH = "picture_base_path";
}
