/*
 * Keeps the current UserInfo in memory, loading it lazily from UserInfoFileStore on first read.
 * Each set writes through: null deletes the file, while a value gets its imNickName computed, keys
 * set, and is saved.
 */
package com.lorletor.user.common.util;

import android.text.TextUtils;

import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.config.PrefKeys;
import com.lorletor.user.model.User;
import com.lorletor.user.model.UserInfo;

public class UserInfoManager {

    /**
     * The field is volatile so the double-checked lazy load in getUserInfo publishes a fully built
     * object.
     */
    private static volatile UserInfo sUserInfo = null;

    private UserInfoManager() {

    }


    public static UserInfo getUserInfo() {

        if (sUserInfo == null) {
            synchronized (UserInfoManager.class) {
                if (sUserInfo == null) {

                    // If the load returns null, the field stays null and each later call retries
                    // reading the file.
                    UserInfo loaded = UserInfoFileStore.loadUserInfo(AppConfig.appContext);
                    ensureUser(loaded);
                    sUserInfo = loaded;
                }
            }
        }
        return sUserInfo;
    }

    private static void ensureUser(UserInfo userInfo) {
        if (userInfo != null && userInfo.user == null) {
            userInfo.user = new User();
        }
    }

    public static void setUserInfo(UserInfo userInfo) {
        sUserInfo = userInfo;

        if (sUserInfo == null) {
            UserInfoFileStore.deleteUserInfo();
        } else {
            ensureUser(sUserInfo);
            // When userName is empty, the display name falls back to the masked idCard.
            if(TextUtils.isEmpty(sUserInfo.user.userName)){
                sUserInfo.imNickName = IdCardUtil.maskIdCard(sUserInfo.user.idCard);
            }else{
                sUserInfo.imNickName = sUserInfo.user.userName;
            }



            // The userId is turned into a string key, e.g. 42 becomes "42".
            PrefKeys.setUserKeys("" + sUserInfo.user.userId);
            UserInfoFileStore.saveUserInfo(sUserInfo, AppConfig.appContext);
        }
    }
}
