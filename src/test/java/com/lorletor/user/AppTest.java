/*
 * JUnit runs setUpApp before every test in subclasses, so each test starts with server set and no
 * cached user. closePages runs after each test, even one that fails.
 */
package com.lorletor.user;

import com.lorletor.server.PlatformServer;
import com.lorletor.user.common.util.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 测试用：各页面测试共用平台服务替身；开始时清掉应用的静态用户缓存 (Robolectric 不重置)，结束时关掉打开过的页面
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected PlatformServer server;

    @Before
    public void setUpApp() {
        server = Backend.get();
        UserInfoManager.setUserInfo(null);
    }

    @After
    public void closePages() {
        AppFlow.closeAll();
    }
}
