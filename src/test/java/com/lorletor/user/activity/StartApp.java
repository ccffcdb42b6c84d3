/*
 * Drives the app from a launcher intent through every first-run screen and prints what each screen
 * shows. It starts the backend and messaging servers through Backend and grants the splash
 * permissions. It then walks guide, login, register and back to login, logs in, and waits until
 * the messaging connection reports connected. The screen steps reuse the static helpers of
 * StartPathTest. show settles pending work and then dumps the visible text of each activity's view
 * tree through the recursive print.
 */
package com.lorletor.user.activity;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.lorletor.server.PlatformServer;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.login_reg.LoginActivity;
import com.lorletor.user.activity.login_reg.RegisterActivity;
import com.lorletor.user.msgcenter.ChatTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * README 的启动命令：启动平台服务和 IM 服务替身，像 Android 一样从启动页打开应用，
 * 注册一个账号、登录并进入主页(消息连接随之登录)，打印每一页显示的内容。
 * (mvn -B test -Dtest=StartApp)
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        PlatformServer server = Backend.get();
        System.out.println("backend stand-in at " + server.url() + ", IM stand-in at " + Backend.im().httpUrl()
                + " and " + Backend.im().wsUrl());
        // Permissions are granted before launch so the splash screen does not stop to ask for
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SplashActivity.requiredPermissions);

        StartPathTest.launch();
        GuidePage guide = show(next(GuidePage.class));
        click(guide, R.id.guide_btn_enter);
        LoginActivity login = show(next(LoginActivity.class));
        click(login, R.id.tv_create_user);
        RegisterActivity register = show(next(RegisterActivity.class));
        // A value below 100000000 taken from the clock is added to the base, so the number keeps
        // its first three digits and each run registers a fresh account instead of one the server
        // already holds.
        String mobile = String.valueOf(13900000000L + System.currentTimeMillis() % 100000000L);
        StartPathTest.register(server, register, mobile, "110101199003074514");
        System.out.println("registered " + mobile + " / " + StartPathTest.PASS);
        // login returns only once MainActivity has been started, so show prints the main page.
        show(StartPathTest.login(login, mobile, StartPathTest.PASS));
        // 登录后消息服务也登录, 连接由系统运行的 MainService 建立
        waitFor(() -> {
            // Each poll runs the app services once, giving the connection a chance to come up
            // before the status is checked again.
            ChatTest.runServices();
            return IMMessageManager.getInstance().getConnectStatus() == ConnectStatus.CONNECTED;
        });
        System.out.println("IM: " + IMMessageManager.getInstance().getConnectStatus());
    }

    private static <T extends Activity> T show(T activity) {
        // A condition that is already true is used here only as a settle step, before the view
        // tree is read.
        waitFor(() -> true);
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        return activity;
    }

    private static void print(View view) {
        // The early return skips a hidden view together with all of its descendants.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Empty text falls back to the hint, so blank input fields still print their prompt; a
            // view with neither prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("   [" + view.getClass().getSimpleName() + "] " + shown);
            }
        } else if (view instanceof ViewGroup) {
            // The recursion goes depth first in child order, so the lines come out in layout
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
