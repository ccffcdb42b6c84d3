/*
 * Collects SharedPreferences key names. Most are fixed strings, but three dialog keys are built
 * per user by appending the user id. The static initializer reads the current user from
 * UserInfoManager when the class loads, falls back to an empty UserInfo if there is none, and
 * derives the per-user keys from that user's id. Because the initializer runs only once,
 * setUserKeys must be called again whenever the signed-in user changes.
 */
package com.lorletor.user.common.config;

import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;

/**
 * SharedPreferences key constants used across the application.
 */
public class PrefKeys {

    // ---- Authentication ----
    public static final String KEY_XYNUM = "xynum";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "pass";
    public static final String KEY_LOGIN_STATUS = "login_status";
    public static final String KEY_RELOGIN_KEY = "relogin_key";
    public static final String KEY_RELOGIN = "relogin";

    // ---- User Avatar / Info ----
    public static final String KEY_USER_ICON = "userIcon";
    public static final String KEY_ALL_DEVICES = "AllDevices";

    // ---- Navigation ----
    public static final String KEY_SHOW_FRAGMENT_TAG = "showFragmentTag";

    // ---- Service / Feature Flags ----
    public static final String KEY_HAVE_ORDER_SERVICE = "haveOrderService";
    public static final String KEY_LOAD_FROM_PICTURE_PATH = "loadFromPicturePath";

    // ---- Settings ----
    public static final String KEY_IS_FIRST_USE_APP = "isFirstUseApp";
    public static final String KEY_IS_FIRST_GUIDANCE = "isFirstGuidance";
    public static final String KEY_IS_LARGE_TEXT_SIZE = "isLargeTextSize";

    // ---- Notifications ----
    public static final String NEW_MESSAGE_NOTIFY_KEY = "newMessageNotify";

    // ---- Payment ----
    public static final String KEY_EPAY_AGREEMENT = "epayAgreement";

    // ---- Messaging ----
    public static final String KEY_IM_OPPOSITE_NAME = "imOppositeName";

    // ---- Config-derived keys ----

    public static String signDialogKey = "show_sign_dialog";
    public static String birthdayIntegralDialogKey;
    public static String idCardDialogKey;

    /**
     * Base names for the per-user keys; setUserKeys appends the id to each.
     */
    private static final String SIGN_DIALOG_KEY = "show_sign_dialog";
    private static final String BIRTHDAY_DIALOG_KEY = "show_birthday_integral_dialog";
    private static final String ADD_IDCARD_DIALOG_KEY = "show_add_idcard_dialog";

    private static UserInfo currentUser;

    static {
        currentUser = UserInfoManager.getUserInfo();
        if (currentUser == null) {
            // With no stored user, a fresh UserInfo supplies the id, so keys are still built
            // instead of staying unset.
            currentUser = new UserInfo();
        }
        setUserKeys(String.valueOf(currentUser.user.userId));
    }

    /**
     * Sets user-specific SharedPreferences keys based on user ID.
     */
    public static void setUserKeys(String userId) {
        // For userId "42" this gives "show_sign_dialog_42", "show_birthday_integral_dialog_42" and
        // "show_add_idcard_dialog_42_1"; the trailing "_1" applies only to the id card key.
        signDialogKey = SIGN_DIALOG_KEY + "_" + userId;
        birthdayIntegralDialogKey = BIRTHDAY_DIALOG_KEY + "_" + userId;
        idCardDialogKey = ADD_IDCARD_DIALOG_KEY + "_" + userId + "_" + "1";
    }
}
