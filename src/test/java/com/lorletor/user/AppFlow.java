package com.lorletor.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.activity.StartPathTest;
import com.lorletor.user.activity.login_reg.LoginActivity;
import com.lorletor.user.activity.login_reg.RegisterActivity;
import com.lorletor.user.common.util.UserInfoManager;

import com.lorletor.core.common.http.HttpRequest;
import com.lorletor.core.common.http.ResponseCallback;
import com.squareup.okhttp.OkHttpClient;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/**
 * 测试用：像 Android 一样一页一页地走，并等待服务端的应答
 */
public final class AppFlow {

    /**
     * Static, so it spans tests; closeAll empties it even when destroying a page throws.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private AppFlow() {
    }

    /** 测试结束时像系统一样销毁打开过的页面，停掉它们的计时器 */
    public static void closeAll() {
        try {
            settle();
            for (ActivityController<?> controller : opened) {
                if (!controller.get().isDestroyed()) {
                    controller.pause().stop().destroy();
                }
            }
            // The second settle lets requests started during pause, stop or destroy finish before
            // the next test.
            settle();
        } finally {
            opened.clear();
        }
    }

    /** 等还在路上的请求都应答完并交给页面，免得它们落到下一个测试里 (应答里又发出的请求也等) */
    public static void settle() {
        // Reads the app's private static OkHttp client by reflection; its running-call count shows
        // whether requests are still in flight.
        OkHttpClient client = ReflectionHelpers.getStaticField(HttpRequest.class, "client");
        long end = System.currentTimeMillis() + 10000;
        // Five rounds of wait-then-idle cover answers that send further requests; all rounds share
        // one 10-second deadline, after which each round just idles once.
        for (int round = 0; round < 5; round++) {
            while (client.getDispatcher().getRunningCallCount() > 0 && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** 像离开又回到应用一样暂停、恢复页面：之前的应答先到, 再等恢复时发出的请求答完 */
    public static void backTo(Activity activity) {
        settle();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        settle();
    }

    /** 空转主线程直到条件成立，最多 30 秒 (CI 的机器可能很忙) */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (true) {
                // Idles before the first check so work already posted can make the condition true.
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
        // Polling consumes the queued intent, so each started page is returned by one call only,
        // and the array carries it out of the lambda.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // setup runs the page through create, start and resume with the captured intent, as the
        // system would.
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        opened.add(controller);
        return controller.get();
    }

    /** 像用户一样先点进输入框再输入 */
    public static void type(Activity activity, int id, String text) {
        TextView view = activity.findViewById(id);
        view.requestFocus();
        // Also marks this field as the page's current focus, for code that asks the activity
        // rather than the view.
        shadowOf(activity).setCurrentFocus(view);
        view.setText(text);
    }

    /** 从启动页注册一个新用户并登录，停在主页 (每个测试用自己的手机号，身份证由 idCardSeq 生成) */
    public static MainActivity loggedIn(String mobile, int idCardSeq) {
        LoginActivity login = StartPathTest.startFirstTime();
        click(login, R.id.tv_create_user);
        StartPathTest.register(Backend.get(), next(RegisterActivity.class), mobile, idCard(idCardSeq));
        // Login goes through the same login page that started registration.
        MainActivity main = StartPathTest.login(login, mobile, StartPathTest.PASS);
        // 主页一打开发出的请求先答完, 测试再改服务端的数据
        settle();
        return main;
    }

    /** 用应用自己的请求发一次，等到服务端应答成功 */
    public static void succeeds(Consumer<ResponseCallback> request) {
        final String[] flag = new String[1];
        request.accept(new ResponseCallback() {
            @Override
            public void OnSucess(String result, String f, String desc) {
                flag[0] = f;
            }

            @Override
            public void OnFail(String code, String msg) {
                // A failure stores its code, so the assertion below reports that code in place of
                // SUCCESS.
                flag[0] = code;
            }
        });
        waitFor(() -> flag[0] != null);
        assertEquals("SUCCESS", flag[0]);
    }

    /** 登录用户的 userId, 服务端的数据按它存 */
    public static String userId() {
        return UserInfoManager.getUserInfo().user.userId + "";
    }

    /** 一个校验位正确的身份证号：110101 + 19900101 + 三位顺序码 */
    public static String idCard(int seq) {
        // seq must be 0 to 999 to keep the 17-digit body; the check uses only the first 17
        // characters. For seq 1 the weighted sum is 106, and 106 % 11 = 7, so the check character
        // is '5'.
        String body = String.format("11010119900101%03d", seq);
        int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weight[i];
        }
        return body + "10X98765432".charAt(sum % 11);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** 列表里除去头尾的行数 */
    public static int shown(ListView list) {
        // getCount includes header and footer views, so both are subtracted.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** 按适配器的方式做出并绑定第 position 行 */
    @SuppressWarnings("unchecked")
    public static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // The holder is created and bound fresh instead of being taken from the list's own layout,
        // so this works even before the list lays out rows.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** view 或其中某个 TextView 显示 text */
    public static boolean hasText(View view, String text) {
        // Searches depth first and stops at the first match; text must equal the whole displayed
        // string.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
