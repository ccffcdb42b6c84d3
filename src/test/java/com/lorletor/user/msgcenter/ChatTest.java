package com.lorletor.user.msgcenter;

import static com.lorletor.user.AppFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;

import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.lorletor.im.ImServer;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.util.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * 消息：登录后 IM 登录并连上 socket、消息页的会话和未读数、收发文字、失败重发、历史消息、通知、被挤下线
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private ImServer im;

    @Before
    public void setUp() {
        im = Backend.im();
        UserInfoManager.setUserInfo(null);
    }

    @After
    public void tearDown() {
        IMMessageManager.getInstance().endIM();
        AppFlow.closeAll();
    }

    @Test
    public void loginConnectsTheChatSocket() {
        MainActivity main = AppFlow.loggedIn("13812000001", 120);
        String uid = uid();
        await(() -> im.isOnline(uid) && IMMessageManager.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
    }

    private static String uid() {
        return UserInfoManager.getUserInfo().user.userId + "";
    }

    /** 像系统一样运行应用启动的服务(IM 的 MainService、IMService)，同时等待条件成立 */
    private void await(Callable<Boolean> condition) {
        AppFlow.waitFor(() -> {
            runServices();
            return condition.call();
        });
    }

    @SuppressWarnings("unchecked")
    private void runServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
    }
}
