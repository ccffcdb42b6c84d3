/*
 * Keeps the IM module's basic settings in a private SharedPreferences file named "im", with
 * per-user keys formed by appending the current uid to a fixed prefix. The single instance is
 * created lazily from the application context. Most getters cache the first value they read in a
 * field. resert() drops those caches so the next read goes back to storage. Static helpers
 * classify messages, compute a corrected IM time, check whether the app is in the foreground, and
 * pass notification settings on to IMMessageNotifyManager.
 */
package com.ixrelor.imkit.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.DrawableRes;

import com.ixrelor.imkit.application.IMKitApplication;
import com.ixrelor.imkit.consts.IMConst;
import com.ixrelor.imkit.db.dao.KeyValueDao;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.log.TLog;
import com.ixrelor.imkit.manager.IMMessageNotifyManager;
import com.ixrelor.imkit.service.IMMessageService;

import java.util.List;

/**
 * 保存的信息IM必须要用到的, 都是一些IM基本的配置信息
 */
public class IMUtil {
    // IM配置信息
    private static IMUtil mInstance = null;

    private SharedPreferences mSharedPreferences;
    /**
     * One editor is reused for every write, and each save commits straight away, so a value is on
     * disk when saveValue returns.
     */
    private SharedPreferences.Editor mEditor;
    /**
     * The cache fields below start as null, which means "not read yet"; the getters fill them on
     * first use and resert() sets them back to null.
     */
    private String uid;
    private String token;
    private Long msgId;
    private String appName;
    private Long maxScore;
    private Class<? extends IMMessageService> messageService;
    private Long modified;
    private Boolean rxJavaEnable;

    private IMUtil(Context context) {
        mSharedPreferences = context.getSharedPreferences("im",
                Context.MODE_PRIVATE);
        mEditor = mSharedPreferences.edit();
    }

    /**
     * The instance is created on first call with no locking, so two threads calling this for the
     * first time at once could each build their own instance.
     */
    public static IMUtil getInstance() {
        if (null == mInstance) {
            mInstance = new IMUtil(IMKitApplication.getContext());
        }

        return mInstance;
    }

    /******* 用户信息相关 *******/
    public void saveUser(String uid, String token) {
        // Clears the cached values of the previous user before any check, so a failed call still
        // leaves the caches empty.
        resert();
        if (uid == null) {
            throw new NullPointerException("you can not save a null uid");
        }
        if (token == null) {
            throw new NullPointerException("you can not save a null token");
        }
        // The uid has to be stored before the token, because saveToken builds its key from
        // getUid(); in the other order the token would land under the old user's key, or getUid
        // would throw when no uid exists.
        saveUid(uid);
        saveToken(token);
    }

    public String getToken() {
        if (token == null) {
            // Token keys are per user; for example uid "42" reads the key "key_token42".
            token = getStringValue("key_token" + getUid());
        }
        if (token == null) {
            throw new NullPointerException("IM token get is null");
        }
        return token;
    }

    public void saveToken(String token) {
        this.token = token;
        // Calls getUid(), so this throws NullPointerException when no uid has been saved or cached
        // yet.
        saveValue("key_token" + getUid(), token);
    }

    private void saveUid(String uid) {
        this.uid = uid;
        saveValue("key_uid", uid);
    }

    public String getUid() {
        if (uid == null) {
            uid = getStringValue("key_uid");
        }
        if (uid == null) {
            throw new NullPointerException("IM uid get is null");
        }
        return uid;
    }

    public void saveVoipId(String voipId) {
    }

    public String getVoipId() {
        return "";
    }

    public void registService(Class<? extends IMMessageService> messageService) {
        this.messageService = messageService;
        // Only the class name is stored, so the class can be loaded again by reflection after the
        // process restarts.
        saveValue("key_im_service", messageService.getName());
    }

    public Class<? extends IMMessageService> getMessageService() {

        if (null == messageService) {
            try {
                Class<IMMessageService> baseService = IMMessageService.class;
                // When nothing is stored, Class.forName(null) throws NullPointerException, and an
                // unknown name throws ClassNotFoundException; both are caught below and the method
                // returns null.
                Class<?> subService = Class.forName(getStringValue("key_im_service"));
                // The unchecked cast is only reached after this check confirms that the loaded
                // class extends IMMessageService; any other class leaves the result null.
                if (baseService.isAssignableFrom(subService)) {
                    messageService = (Class<? extends IMMessageService>) subService;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return messageService;
    }

    public void saveNickName(String nickName) {
        saveValue("key_nickname" + getUid(), nickName);
    }

    public String getNickName() {
        return getStringValue("key_nickname" + getUid());
    }

    public void saveLocalMaxScore(long localMaxScore) {
        this.maxScore = localMaxScore;
        saveValue("key_local_max_score" + getUid(), localMaxScore);
    }

    public Long getLocalMaxScore() {
        if (null == maxScore) {
            // getLongValue returns -1 when the key is missing, so after this line the cache is
            // never null, and a user with nothing stored reads -1.
            maxScore = getLongValue("key_local_max_score" + getUid());
        }

        return maxScore;
    }

    public void saveMaxMsgId(long msgId) {
        this.msgId = msgId;
        saveValue("key_max_msgid" + getUid(), msgId);
    }

    public Long getMaxMsgId() {
        if (null == msgId) {
            msgId = getLongValue("key_max_msgid" + getUid());
        }

        return msgId;
    }

    public void saveModified(long modified) {
        this.modified = modified;
        saveValue("key_modified" + getUid(), modified);
    }

    public long getModified() {
        if (null == modified) {
            modified = getLongValue("key_modified" + getUid());
        }
        // Auto-unboxing is safe here because getLongValue returns a primitive, so modified is at
        // least -1 after the lookup.
        return modified;
    }

    public void saveAppName(String appName) {
        this.appName = appName;
        saveValue("key_app_name", appName);
    }

    public String getAppName() {
        if (null == appName) {
            appName = getStringValue("key_app_name");
        }
        if (appName == null) {
            throw new NullPointerException("IM appName get is null");
        }
        return appName;
    }

    /******* im上传相关信息 *******/
    public void saveUploadPath(String uploadPath) {
        saveValue("key_up_load_path", uploadPath);
    }

    public String getUploadPath() {
        // The path values below are not cached; each call reads storage again and throws if the
        // key was never saved.
        String uploadPath = getStringValue("key_up_load_path");
        if (uploadPath == null) {
            throw new NullPointerException("IM upLoadPath get is null");
        }
        return uploadPath;
    }

    public void saveDownLoadPath(String downloadPath) {
        saveValue("key_down_load_path", downloadPath);

    }

    public String getDownLoadPath() {
        String downLoadPath = getStringValue("key_down_load_path");
        if (downLoadPath == null)
            throw new NullPointerException("IM downLoadPath get is null");
        return downLoadPath;
    }

    /******* ws连接相关信息 *******/
    public void saveIMWSIP(String ws_ip) {
        saveValue("key_im_ws_ip", ws_ip);

    }

    public String getIMWSIP() {
        String ws_ip = getStringValue("key_im_ws_ip");
        if (ws_ip == null)
            throw new NullPointerException("IM ws_ip get is null");
        return ws_ip;
    }

    public void saveIMHTTPIP(String http_ip) {
        saveValue("key_im_http_ip", http_ip);

    }

    public String getIMHTTPIP() {
        String http_ip = getStringValue("key_im_http_ip");
        if (http_ip == null)
            throw new NullPointerException("IM http_ip get is null");
        return http_ip;
    }


    /******* 基础公用工具方法 *******/

    public void setRxJavaEnable(boolean enable) {
        this.rxJavaEnable = enable;
        saveValue("key_rxjava", enable);

    }

    public boolean isRxJavaEnable(){
        if(rxJavaEnable == null){
            // Read only once: getBooleanValue returns false when the key is missing, so after the
            // first call the field is never null and later changes can only arrive through
            // setRxJavaEnable.
            rxJavaEnable = getBooleanValue("key_rxjava");
        }

        return rxJavaEnable == null ? false:rxJavaEnable;
    }

    /**
     * 存数String类型
     *
     * @param key
     * @param str
     */
    public void saveValue(String key, String str) {
        mEditor.putString(key, str);
        mEditor.commit();
    }

    public void saveValue(String key, int num) {
        mEditor.putInt(key, num);
        mEditor.commit();
    }

    public void saveValue(String key, boolean bo) {
        mEditor.putBoolean(key, bo);
        mEditor.commit();
    }

    public void saveValue(String key, long num) {
        mEditor.putLong(key, num);
        mEditor.commit();
    }

    /**
     * 获取String类型数据
     *
     * @param key
     * @return
     */
    public String getStringValue(String key) {
        return mSharedPreferences.getString(key, null);
    }

    /**
     * 获取boolean类型数据
     * @param key
     * @return
     */
    public boolean getBooleanValue(String key){
        return mSharedPreferences.getBoolean(key,false);
    }
    /**
     * 获取Boolean值
     *
     * @param key
     * @param defaultval
     * @return
     */
    public boolean getBooleanValue(String key, boolean defaultval) {
        return mSharedPreferences.getBoolean(key, defaultval);
    }

    /**
     * 获取int值
     *
     * @param key
     * @param defaultval
     * @return
     */
    public int getIntVaule(String key, int defaultval) {
        return mSharedPreferences.getInt(key, defaultval);
    }

    public int getIntVaule(String key) {
        return mSharedPreferences.getInt(key, -1);
    }

    /**
     * 获取long值
     *
     * @param key
     * @return
     */
    public long getLongValue(String key) {
        // Missing keys give -1, which callers above see as "no stored value", not as null.
        return mSharedPreferences.getLong(key, -1);
    }

    /**
     * 删除当前值
     *
     * @param key
     */
    public void removeValue(String key) {
        // Putting a null string removes the key in SharedPreferences, so getStringValue returns
        // null for it afterwards.
        mEditor.putString(key, null);
        mEditor.commit();
    }

    /**
     * 清除所有
     */
    public void deleteFile() {
        resert();
        // Clears every key in the "im" file, user settings and server addresses alike, after the
        // caches have been dropped.
        mEditor.clear();
        mEditor.commit();
    }

    /**
     * Only the user-bound caches are cleared; messageService and rxJavaEnable keep their cached
     * values.
     */
    public void resert() {
        TLog.i("IMUtil resert!!!!");
        uid = null;
        token = null;
        msgId = null;
        appName = null;
        maxScore = null;
        modified = null;
    }


    /*************************
     * 公共处理静态方法
     ******************************/

    /**
     * 判断是否是在线正常消息
     *
     * @param type
     * @return true在线正常信息 false是离线消息或者其他
     */
    public static boolean isNormalMessage(String type) {
        // type must not be null, or equals throws; only these nine exact, case-sensitive names
        // count as normal messages.
        return type.equals("Text") || type.equals("Audio")
                || type.equals("Image")
                || type.equals("Alert")
                || type.equals("Video")
                || type.equals("File")
                || type.equals("Event")
                || type.equals("News")
                || type.equals("MergeMessage");
    }

    /**
     * 判断是否是系统更新消息
     *
     * @param message
     * @return true:是更新消息 false:不是
     */
    public static boolean isAppEventUpdate(MessageItem message) {
        boolean isFilter;
        // The sender's login name and the type must both be non-null; only "Event" messages from a
        // name containing IMConst.APP pass this filter.
        isFilter = message.getFromLoginName().contains(IMConst.APP)
                && message.getType().equals("Event");
        if (isFilter) {
            // A filtered event counts as an update only when MessageDao reports that it is already
            // stored; all other messages return false.
            return MessageDao.getInstance().exist(message);
        }
        return false;
    }


    /**
     * 获取IM统一的时间,去除掉客户端时间偏差导致消息顺序颠倒问题.
     *
     * @return 当前时间
     */
    public static long getIMTime() {
        long localTime = System.currentTimeMillis();
        Long serverTime = KeyValueDao.getInstance().findLong("key_time_gap");
        serverTime = serverTime == null ? 0 : serverTime;
        // The stored gap is taken away from the local clock; for example local 1,700,000 ms with a
        // gap of 200 ms gives 1,699,800, and with no stored gap the local time is returned
        // unchanged.
        return localTime - serverTime;
    }

    /**
     * 检测程序是否在前台运行
     *
     * @return true在前台 false后台
     */
    public static boolean isAppOnForeground() {
        Context context = IMKitApplication.getContext();
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // getRunningAppProcesses may return null, and that case is treated as background.
        if (appProcesses == null)
            return false;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // Only a process whose name equals this package and whose importance is exactly
            // IMPORTANCE_FOREGROUND counts as foreground.
            if (appProcess.processName.equals(context.getPackageName())
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /*************************************
     * 推送
     *******************************************/

    /**
     * 设置推送图标，通知标题默认为程序的名字
     *
     * @param resIdBig 大通知栏图标
     * @param resIdNotificationBar 当通知栏显示的图标
     * @param resIdMini 小通知栏图标
     */
    public void setNotifyConfig(String titleName,  @DrawableRes int resIdBig,  @DrawableRes int resIdNotificationBar, int resIdMini){
        // Only forwards the arguments to IMMessageNotifyManager; nothing is stored in the "im"
        // preferences.
        IMMessageNotifyManager.getInstance().setNotifyConfig(titleName,resIdBig,resIdNotificationBar, resIdMini);
    }

    /**
     * 大图标在下拉通知栏看到的图标，大小最好控制在126*64像素
     *
     * @param resIdBigForeground  大通知栏图标
     * @param resIdNotificationBar 当通知栏显示的图标
     */
    public void setNotifyConfig(String titleName,  @DrawableRes int resIdBigForeground,  @DrawableRes int resIdNotificationBar){
        IMMessageNotifyManager.getInstance().setNotifyConfig(titleName,resIdBigForeground,resIdNotificationBar);
    }

    /**
     * 是否收到推送
     *
     * @return
     */
    public boolean isNotify() {
        // Returns true whenever no uid is stored; once a user exists, the decision is left to
        // IMMessageNotifyManager.
        return getStringValue("key_uid") == null ? true : IMMessageNotifyManager.getInstance().isNotify();
    }

}
