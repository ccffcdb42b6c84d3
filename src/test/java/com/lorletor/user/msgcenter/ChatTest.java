package com.lorletor.user.msgcenter;

import static com.lorletor.user.AppFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;

import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.lorletor.im.ImServer;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.msgcenter.fragment.MsgCenterFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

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
        AppFlow.loggedIn("13812000001", 120);
        String uid = uid();
        await(() -> im.isOnline(uid) && IMMessageManager.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
    }

    /** 医生发来的消息：消息页列出会话和未读数，弹出通知，点通知进入聊天；发出的文字得到回执并到达医生 */
    @Test
    public void doctorsMessageIsListedNotifiedAndAnsweredWithAnAcknowledgedText() {
        MainActivity main = AppFlow.loggedIn("13812000002", 121);
        String uid = uid();
        await(() -> IMMessageManager.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
        click(main, R.id.main_tab_message);
        im.post("doc8001", "王医生", uid, "Text", "今天血压量了吗?");
        im.post("doc8001", "王医生", uid, "Text", "记得按时吃药");

        RecyclerView sessions = sessionList(main);
        await(() -> sessions.getChildCount() == 1 && "2".equals(text(sessions.getChildAt(0), R.id.tv_unread_num))
                && "王医生".equals(text(sessions.getChildAt(0), R.id.tv_name)));
        assertEquals("记得按时吃药", text(sessions.getChildAt(0), R.id.tv_content));

        // 通知栏有新消息, 点开进入与医生的聊天
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        Notification notice = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
        assertTrue(String.valueOf(shadowOf(notice).getContentText()).contains("记得按时吃药"));
        send(notice.contentIntent);
        AtomicReference<MsgCenterActivity> chat = new AtomicReference<>();
        await(() -> {
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return started != null && MsgCenterActivity.class.getName().equals(started.getComponent().getClassName());
        });
        chat.set(AppFlow.next(MsgCenterActivity.class));
        RecyclerView rows = chat.get().findViewById(R.id.rv_chat);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // 打开聊天即已读: 服务端的未读数清零
        await(() -> im.session(uid, "doc8001").path("unread").asInt() == 0);

        AppFlow.type(chat.get(), R.id.edt_chat_input, "量了, 130/85");
        click(chat.get(), R.id.iv_chat_text_send);
        await(() -> rows.getAdapter().getItemCount() == 3 && lastSent("doc8001") == 1);
        List<ObjectNode> talk = im.conversation(uid, "doc8001");
        assertEquals("量了, 130/85", talk.get(2).path("content").asText());
        assertEquals(uid, talk.get(2).path("fromLoginName").asText());

        // 医生的回复直接到达打开的聊天
        im.post("doc8001", "王医生", uid, "Text", "很好");
        await(() -> rows.getAdapter().getItemCount() == 4);
    }


    private static RecyclerView sessionList(MainActivity main) {
        AppFlow.waitFor(() -> fragment(main) != null && fragment(main).getView() != null);
        return fragment(main).getView().findViewById(R.id.recyclerView);
    }

    private static MsgCenterFragment fragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MsgCenterFragment) {
                return (MsgCenterFragment) f;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    /** 本地保存的与 other 的最后一条消息的发送状态: 0 发送中, 1 已送达, -1 失败 */
    private static int lastSent(String other) {
        List<MessageItem> list = MessageDao.getInstance().getMessageByIndexForDesc(other, 0, 1);
        return list.isEmpty() ? -2 : list.get(0).getSent();
    }

    private static void send(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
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
