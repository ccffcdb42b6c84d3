package com.lorletor.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 测试用：像 Android 一样一页一页地走，并等待服务端的应答
 */
public final class AppFlow {

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private AppFlow() {
    }

    /** 测试结束时像系统一样销毁打开过的页面，停掉它们的计时器 */
    public static void closeAll() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
    }

    /** 空转主线程直到条件成立，最多 10 秒 */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** 等到下一个被打开的页面，并按它的 Intent 创建出来 */
    public static <T extends Activity> T next(Class<T> type) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        opened.add(controller);
        return controller.get();
    }

    /** 像用户一样先点进输入框再输入 */
    public static void type(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        view.requestFocus();
        shadowOf(activity).setCurrentFocus(view);
        view.setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }
}
