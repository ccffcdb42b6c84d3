package com.lorletor.user.common.util;

import android.app.Activity;

import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.user.common.config.PrefKeys;
import com.lorletor.user.model.UserInfo;

/**
 * 登录之后的跳转：记下登录状态，再进入主页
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
        onProceed();
    }

    /**
     * 默认进入主页，启动页重写为先显示广告
     */
    public void onProceed() {
        Navigator.openMainPage(activity);
    }
}
