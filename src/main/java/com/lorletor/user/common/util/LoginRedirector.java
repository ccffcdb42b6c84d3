/*
 * Runs after a successful login. It marks the user as logged in, configures the IM client from
 * system properties and logs the user into IM with the user id as the IM name. On success it
 * stores the IM token, starts the IM connection and applies the notification preference. Every
 * path, including a skipped or failed IM login, ends in onProceed, which subclasses can override
 * to change where the user lands.
 */
package com.lorletor.user.common.util;

import android.app.Activity;

import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.user.R;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.config.PrefKeys;
import com.lorletor.user.model.UserInfo;
import com.lorletor.user.msgcenter.im.util.DeviceInfo;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.manager.IMMessageNotifyManager;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.LoginResultPOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imdemo.IMService;

/**
 * 登录之后的跳转：记下登录状态，登录消息服务(IM)并启动消息连接，再进入主页
 */
public class LoginRedirector {

    protected Activity activity;
    protected UserInfo userInfo;

    public LoginRedirector(Activity activity, UserInfo userInfo) {
        this.activity = activity;
        this.userInfo = userInfo;
    }

    /**
     * 登录页登录成功后调用
     */
    public void redirect() {
        start();
    }

    public void start() {
        PrefsUtils.putBoolean(PrefKeys.KEY_LOGIN_STATUS, true);
        // The login flag is stored before any check, so it is set even when IM is skipped.
        // saveIMSettings runs first and writes the IM addresses as a side effect. If either
        // property is missing, or there is no user, the flow goes straight to onProceed.
        if (!saveIMSettings() || userInfo == null || userInfo.user == null) {
            onProceed();
            return;
        }
        // IM 的用户名为用户ID; 登录不成功时聊天不可用, 仍进入主页
        final String imUserName = userInfo.user.userId + "";
        IMNewApi.getInstance().login(new OnResponseListener() {
            @Override
            public void onResponse(Object response, String taskId, boolean fromCache) {
                // String.valueOf turns a null response into the text "null". Any outcome other
                // than a successful pojo skips the IM setup and only proceeds.
                LoginResultPOJO pojo = TTJSONUtil.convertJsonToCommonObj(String.valueOf(response), LoginResultPOJO.class);
                if (pojo != null && pojo.isResultSuccess()) {
                    IMUtil.getInstance().saveUser(imUserName, pojo.getUserToken());
                    // The IM nickname falls back to the account user name when no imNickName is
                    // set.
                    IMUtil.getInstance().saveNickName(userInfo.imNickName != null ? userInfo.imNickName : userInfo.user.userName);
                    userInfo.imUserName = imUserName;
                    userInfo.imToken = pojo.getUserToken();
                    // The IM name and token are copied onto userInfo and it is saved again, so
                    // later reads of the user info carry the IM identity.
                    UserInfoManager.setUserInfo(userInfo);
                    IMMessageManager.getInstance().registService(IMService.class);
                    IMMessageManager.getInstance().startIM(activity);
                    // Notifications default to on when the preference has never been stored.
                    if (PrefsUtils.getBoolean(PrefKeys.NEW_MESSAGE_NOTIFY_KEY, true)) {
                        IMMessageNotifyManager.getInstance().setNotifyConfig(AppConfig.appName, R.mipmap.ic_launcher);
                    } else {
                        IMMessageNotifyManager.getInstance().cancelNotify();
                    }
                }
                onProceed();
            }

            @Override
            public boolean isDisable() {
                // Never reports itself as disabled, so the listener stays active for the whole
                // login call.
                return false;
            }
        }, imUserName, AppConfig.appName, DeviceInfo.getInstance().getDeviceId2(), DeviceInfo.getInstance().getModel(),
                "android", DeviceInfo.getInstance().getSdkVersion(), DeviceInfo.getInstance().getAppVersionName(), "user");
    }

    /**
     * IM 服务器的地址: 系统属性 lorletor.im (REST, 其下 /launchr/api/...) 和 lorletor.im.ws (websocket),
     * 与 lorletor.server 并列; 没有设置时不用消息服务
     */
    private static boolean saveIMSettings() {
        String http = System.getProperty("lorletor.im");
        String ws = System.getProperty("lorletor.im.ws");
        if (http == null || ws == null) {
            return false;
        }
        IMUtil.getInstance().saveIMHTTPIP(http);
        IMUtil.getInstance().saveIMWSIP(ws);
        IMUtil.getInstance().saveAppName(AppConfig.appName);
        IMUtil.getInstance().saveUploadPath(http + "/launchr/upload");
        IMUtil.getInstance().saveDownLoadPath(http + "/launchr");
        return true;
    }

    /**
     * 默认进入主页，启动页重写为先显示广告
     */
    public void onProceed() {
        Navigator.openMainPage(activity);
    }
}
