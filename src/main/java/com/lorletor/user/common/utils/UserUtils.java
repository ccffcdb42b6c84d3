/*
 * Keeps the current UserInfo in memory. getUser loads it from the XML file on first use, and
 * notifyChange replaces it and then either saves it or, for null, deletes the file.
 */
package com.lorletor.user.common.utils;

import android.text.TextUtils;

import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.config.PrefKeys;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.model.User;
import com.lorletor.user.model.UserInfo;

public class UserUtils {

    /**
     * volatile makes the double-checked locking in getUser hand other threads a fully set up
     * object.
     */
    private static volatile UserInfo userInfo = null;

    private UserUtils() {

    }

    public static UserInfo getUser() {
        if (userInfo == null) {
            synchronized (UserUtils.class) {
                if (userInfo == null) {
                    // initUserInfo runs before the assignment, so no thread sees a loaded UserInfo
                    // whose user is null. If no file exists, the field stays null and each later
                    // call tries the load again.
                    UserInfo loaded = UserInfoXmlUtils.getUserInfo(AppConfig.appContext);
                    initUserInfo(loaded);
                    userInfo = loaded;
                }
            }
        }
        return userInfo;
    }

    private static void initUserInfo(UserInfo userInfo) {
        if (userInfo == null) return;
        if (userInfo.user == null) {
            userInfo.user = new User();
        }
    }

    public static void notifyChange(UserInfo user) {
        userInfo = user;

        if (userInfo == null) {
            UserInfoXmlUtils.removeUser();
            return;
        }

        initUserInfo(userInfo);
        // When userName is empty, the IM nickname comes from the idCard through
        // IdCardUtil.maskIdCard.
        if (TextUtils.isEmpty(userInfo.user.userName)) {
            userInfo.imNickName = IdCardUtil.maskIdCard(userInfo.user.idCard);
        } else {
            userInfo.imNickName = userInfo.user.userName;
        }

        //保存用户ID
        PrefKeys.setUserKeys(userInfo.user.userId + "");
        UserInfoXmlUtils.saveUserInfo(userInfo, AppConfig.appContext);
    }

}
