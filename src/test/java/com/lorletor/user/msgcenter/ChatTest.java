/*
 * Robolectric tests run the app's chat against an ImServer from Backend and check what the app
 * shows, what that server holds and what MessageDao keeps on the device. Robolectric only records
 * services the app starts, so await runs them through runServices before each check. Together with
 * opened, this lets a test wait for pages that a service starts. connected logs in, gives the user
 * a team service through Backend.holdService when a team is named, and waits for the IM
 * connection. tearDown ends IM and calls AppFlow.closeAll after every test.
 */
package com.lorletor.user.msgcenter;

import static com.lorletor.user.AppFlow.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.databind.node.ObjectNode;

import com.ixrelor.imkit.consts.ConnectStatus;
import com.ixrelor.imkit.db.dao.MessageDao;
import com.ixrelor.imkit.entity.GroupInfo;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.activity.IMKeepLiveActivity;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.service.FregroundService;
import com.ixrelor.imkit.util.AudioRecordPlayUtil;
import com.lorletor.im.ImServer;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.LoadingActivity;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.activity.ReloginActivity;
import com.lorletor.user.activity.StartPathTest;
import com.lorletor.user.activity.login_reg.LoginActivity;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.mine.SettingActivity;
import com.lorletor.user.msgcenter.fragment.MsgCenterFragment;
import com.lorletor.user.msgcenter.im.ChatFragment;
import com.talbetix.imdemo.chat.AtPersonActivity;
import com.talbetix.imdemo.chat.ViewPagerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * 消息：登录后 IM 登录并连上 socket、消息页的会话和未读数、收发文字、失败重发、历史消息、通知、被挤下线
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /** 本测试中系统运行着的服务, 一类一个 */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The application that the services map belongs to; runServices compares it with the current
     * one to detect a new test's application.
     */
    private static Application app;
    private ImServer im;

    @Before
    public void setUp() {
        // Each test takes the IM server from Backend and clears the user info kept in
        // UserInfoManager before it logs in.
        im = Backend.im();
        UserInfoManager.setUserInfo(null);
    }

    @After
    public void tearDown() {
        // The IM manager is a singleton that outlives a single test, so its session is ended
        // before pages are closed.
        IMMessageManager.getInstance().endIM();
        AppFlow.closeAll();
    }

    /** 登录后消息服务登录并连上 socket; 系统推送的未读消息点亮首页的铃铛 */
    @Test
    public void loginConnectsTheChatAndASystemPushLightsTheBell() {
        MainActivity main = AppFlow.loggedIn("13812000001", 120);
        String uid = AppFlow.userId();
        // The user counts as connected only when the server sees the uid online and the client
        // reports CONNECTED.
        await(() -> im.isOnline(uid) && IMMessageManager.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
        ImageView bell = main.findViewById(R.id.iv_bell);
        // A system push from PUSH@SYS with a medicine event body. The bell switching to
        // ic_tongzhi2 shows the app picked it up.
        im.post("PUSH@SYS", "系统消息", uid, "Text", "{\"type\":\"medicine\",\"msg\":\"该吃药了\"}");
        await(() -> shadowOf(bell.getDrawable()).getCreatedFromResId() == R.drawable.ic_tongzhi2);
    }

    /** 医生发来的消息：消息页列出会话和未读数，弹出通知，点通知进入聊天；发出的文字得到回执并到达医生；医生的查房问句列出是/否 */
    @Test
    public void doctorsMessageIsListedNotifiedAndAnsweredWithAnAcknowledgedText() {
        // Team 1001 gives this user a service, without which the chat shows no input box (see
        // chatRefusals).
        MainActivity main = connected("13812000002", 121, "1001");
        String uid = AppFlow.userId();
        click(main, R.id.main_tab_message);
        im.post("doc8001", "王医生", uid, "Text", "今天血压量了吗?");
        im.post("doc8001", "王医生", uid, "Text", "记得按时吃药");

        RecyclerView sessions = sessionList(main);
        // Both posts land in one session, so the row shows 2 unread and the later message as its
        // content.
        await(() -> sessions.getChildCount() == 1 && "2".equals(text(sessions.getChildAt(0), R.id.tv_unread_num))
                && "王医生".equals(text(sessions.getChildAt(0), R.id.tv_name)));
        assertEquals("记得按时吃药", text(sessions.getChildAt(0), R.id.tv_content));

        // 通知栏有新消息, 点开进入与医生的聊天
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> !shadowOf(nm).getAllNotifications().isEmpty());
        // The last notification is the newest, and its text carries the latest message.
        Notification notice = shadowOf(nm).getAllNotifications().get(shadowOf(nm).getAllNotifications().size() - 1);
        assertTrue(String.valueOf(shadowOf(notice).getContentText()).contains("记得按时吃药"));
        // Sending the content intent does what a tap on the notification does; the chat page is
        // then awaited with opened.
        send(notice.contentIntent);
        MsgCenterActivity chat = opened(MsgCenterActivity.class);
        RecyclerView rows = chat.findViewById(R.id.rv_chat);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2);
        // 打开聊天即已读: 服务端的未读数清零
        await(() -> im.session(uid, "doc8001").path("unread").asInt() == 0);

        // 表情删除键: 末尾的 "]" 前没有表情时只删这一个字
        EditText input = chat.findViewById(R.id.edt_chat_input);
        input.append("好]");
        click(chat, R.id.iv_chat_emoji);
        GridView faces = chat.findViewById(R.id.view_selectEmoji);
        // The last cell of the emoji grid is taken as the delete key.
        faces.performItemClick(null, faces.getAdapter().getCount() - 1, 0);
        assertEquals("好", input.getText().toString());

        AppFlow.type(chat, R.id.edt_chat_input, "量了, 130/85");
        click(chat, R.id.iv_chat_text_send);
        // A third row means the text was added; lastSent 1 means the server's receipt reached the
        // local record.
        await(() -> rows.getAdapter().getItemCount() == 3 && lastSent("doc8001") == 1);
        List<ObjectNode> talk = im.conversation(uid, "doc8001");
        // Index 2 follows the two doctor messages in the server's conversation order.
        assertEquals("量了, 130/85", talk.get(2).path("content").asText());
        assertEquals(uid, talk.get(2).path("fromLoginName").asText());

        // 医生的回复直接到达打开的聊天
        im.post("doc8001", "王医生", uid, "Text", "很好");
        await(() -> rows.getAdapter().getItemCount() == 4);

        // 医生问能否查房, 还没有答复状态: 列出是/否两项, 都未选
        im.post("doc8001", "王医生", uid, "Event", "{\"type\":\"roundsAsk\",\"recordId\":5121,\"userId\":" + uid
                + ",\"msg\":\"明早查房, 方便吗?\"}");
        // Waits until row 4 has a view, since findViewByPosition returns null for rows that are
        // not laid out.
        await(() -> rows.getAdapter().getItemCount() == 5 && rows.getLayoutManager().findViewByPosition(4) != null);
        View ask = rows.getLayoutManager().findViewByPosition(4);
        assertEquals(View.VISIBLE, ask.findViewById(R.id.rl_select).getVisibility());
        assertFalse(ask.findViewById(R.id.tv_yes).isSelected() || ask.findViewById(R.id.tv_no).isSelected());

        // 医院还没录入这次查房: 服务端不收, 提示出来, 仍可再答
        ask.findViewById(R.id.tv_yes).performClick();
        // The server has no ward round 5121 yet, so the first yes is refused with a toast. The
        // record is then added to the archives catalogue under this patient's id card.
        await(() -> ShadowToast.showedToast("查房记录不存在"));
        ((ObjectNode) Backend.get().store().catalogue("archives.json").path("patients")).putObject(AppFlow.idCard(121))
                .putArray("wardRounds").addObject().put("itemId", "5121").put("replyStatus", 3);
        // 答"是": 服务端记下, 这条消息记住答复, 没选的"否"变灰
        ask.findViewById(R.id.tv_yes).performClick();
        // The greyed option is shown through its selected state, so after yes tv_no is selected
        // and tv_yes is not.
        await(() -> ask.findViewById(R.id.tv_no).isSelected());
        assertFalse(ask.findViewById(R.id.tv_yes).isSelected());
        // The server records reply status 1 for yes, and the newest local message keeps status 1
        // in its JSON content.
        assertEquals(1, Backend.get().store().find("roundFeedbacks", "recordId", "5121").path("replyStatus").asInt());
        MessageItem kept = MessageDao.getInstance().getMessageByIndexForDesc("doc8001", 0, 1).get(0);
        assertEquals(1, JSON.parseObject(kept.getContent()).getIntValue("status"));
    }


    /**
     * 没有网络时发出的文字留在本机; 退出后医生的留言留在服务端, 再登录时由未读会话取回;
     * 没得到回执的那条标为失败, 点失败图标重发后送达; 下拉取到更早的历史消息
     */
    @Test
    public void offlineTextFailsAndIsResentAfterLoggingInAgainWhereKeptMessagesWait() {
        MainActivity main = connected("13812000003", 122, "1001");
        String uid = AppFlow.userId();
        // 42 messages are two more than the 40 a chat page loads at first, so a pull is needed to
        // fetch the rest.
        for (int i = 1; i <= 42; i++) {
            im.post("doc8002", "李医生", uid, "Text", "第" + i + "条");
        }
        click(main, R.id.main_tab_message);
        RecyclerView sessions = sessionList(main);
        // 团队群里可能已有别的测试留的消息, 找李医生的那一行
        int[] row = new int[1];
        // A one-element array lets the lambda leave the found index behind. The loop looks for a
        // row with 42 unread that is not marked expired; if none matches, the wait tries again.
        await(() -> {
            for (row[0] = 0; row[0] < sessions.getChildCount(); row[0]++) {
                View v = sessions.getChildAt(row[0]);
                if ("42".equals(text(v, R.id.tv_unread_num)) && v.findViewById(R.id.iv_expired).getVisibility() != View.VISIBLE) {
                    return true;
                }
            }
            return false;
        });
        tap(sessions, row[0]);
        MsgCenterActivity chat = AppFlow.next(MsgCenterActivity.class);
        RecyclerView rows = chat.findViewById(R.id.rv_chat);
        // 第一页 40 条, 下拉再取更早的 2 条
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 40);
        ((SwipeRefreshLayout) chat.findViewById(R.id.swipeRefreshLayout)).setRefreshing(true);
        chatFragment(chat).onRefresh();
        await(() -> rows.getAdapter().getItemCount() == 42);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the send never gets a receipt, so the message stays at state 0.
        // The saved NetworkInfo is put back right after, so later requests can reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppFlow.type(chat, R.id.edt_chat_input, "网络断了");
        click(chat, R.id.iv_chat_text_send);
        await(() -> rows.getAdapter().getItemCount() == 43 && lastSent("doc8002") == 0);
        shadowOf(cm).setActiveNetworkInfo(network);

        // 退出登录; 其间医生又留言
        chat.finish();
        // Logout goes through the settings entry on the Mine tab, which is clicked only once its
        // view exists.
        click(main, R.id.main_tab_mine);
        AppFlow.waitFor(() -> main.findViewById(R.id.tv_setting) != null);
        click(main, R.id.tv_setting);
        click(AppFlow.next(SettingActivity.class), R.id.ActivitySetting_tvLogout);
        LoginActivity login = AppFlow.next(LoginActivity.class);
        // Once the server sees the user offline, the doctor's next message can only wait on the
        // server, and the offline text must not be there.
        await(() -> !im.isOnline(uid));
        im.post("doc8002", "李医生", uid, "Text", "看到请回复");
        assertTrue(im.conversation(uid, "doc8002").stream().noneMatch(m -> "网络断了".equals(m.path("content").asText())));

        MainActivity again = StartPathTest.login(login, "13812000003", StartPathTest.PASS);
        await(() -> IMMessageManager.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
        click(again, R.id.main_tab_message);
        RecyclerView list = sessionList(again);
        // After login the session list shows one unread, the new message as content, and no
        // expired mark.
        await(() -> list.getChildCount() == 1 && "1".equals(text(list.getChildAt(0), R.id.tv_unread_num))
                && "看到请回复".equals(text(list.getChildAt(0), R.id.tv_content))
                && list.getChildAt(0).findViewById(R.id.iv_expired).getVisibility() != View.VISIBLE);
        tap(list, 0);
        MsgCenterActivity chatAgain = AppFlow.next(MsgCenterActivity.class);
        RecyclerView rowsAgain = chatAgain.findViewById(R.id.rv_chat);
        await(() -> rowsAgain.getAdapter() != null && rowsAgain.getAdapter().getItemCount() == 40);
        // The second newest local record for this doctor is the text sent offline, now marked
        // failed with -1.
        MessageItem failed = MessageDao.getInstance().getMessageByIndexForDesc("doc8002", 0, 2).get(0);
        assertEquals("网络断了", failed.getContent());
        assertEquals(-1, failed.getSent());
        // The test expects row 38 of the reloaded page to carry the failed icon. Clicking it asks
        // to resend, and the dialog's positive button confirms.
        AppFlow.waitFor(() -> rowsAgain.getLayoutManager().findViewByPosition(38) != null);
        View failedIcon = rowsAgain.getLayoutManager().findViewByPosition(38).findViewById(R.id.iv_failed);
        assertEquals(View.VISIBLE, failedIcon.getVisibility());
        failedIcon.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the resend the text reaches the server and the local state turns to 1.
        await(() -> im.conversation(uid, "doc8002").stream().anyMatch(m -> "网络断了".equals(m.path("content").asText())));
        await(() -> lastSent("doc8002") == 1);
    }

    private static RecyclerView sessionList(MainActivity main) {
        // The message fragment and its view are created after the tab switch, so the list is read
        // only once both exist.
        AppFlow.waitFor(() -> fragment(main) != null && fragment(main).getView() != null);
        return fragment(main).getView().findViewById(R.id.recyclerView);
    }

    /** 健康课堂的“咨询医生”(加载页 type 3) 找到服务团队的聊天群并打开; 在群里 @ 一位医生 */
    @Test
    public void askDoctorOpensTheTeamGroupWhereADoctorIsMentioned() {
        connected("13812000004", 123, "1001");
        String uid = AppFlow.userId();
        // The team group's id, which the ask-doctor flow has to open as the chat partner.
        String group = "team1001@SuperGroup";
        im.post("90101", "王建国", group, "Text", "有问题请在群里留言");
        // 团队的群为整个测试进程共用, 之前的测试也可能在群里说过话
        int earlier = im.conversation("90101", group).size();

        // LoadingActivity with type 3 is the ask-doctor entry; here it opens MsgCenterActivity for
        // the group.
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("type", 3);
        Robolectric.buildActivity(LoadingActivity.class, ask).setup();
        MsgCenterActivity chat = AppFlow.next(MsgCenterActivity.class);
        assertEquals(group, chat.getIntent().getStringExtra("oppositeName"));
        RecyclerView rows = chat.findViewById(R.id.rv_chat);
        TextView title = chat.findViewById(R.id.msgCenter_tvTitle);
        // The chat shows at most 40 earlier messages, hence Math.min; for example, 55 earlier
        // messages give 40 rows. The title is the group's name.
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == Math.min(earlier, 40)
                && "高血压管理团队".contentEquals(title.getText()));
        int shown = rows.getAdapter().getItemCount();

        EditText input = chat.findViewById(R.id.edt_chat_input);
        input.requestFocus();
        mentionDoctor(chat, input);
        assertEquals("@王建国 ", input.getText().toString());
        input.append("血压偏高怎么办");
        click(chat, R.id.iv_chat_text_send);

        await(() -> rows.getAdapter().getItemCount() == shown + 1 && lastSent(group) == 1);
        List<ObjectNode> talk = im.conversation(uid, group);
        ObjectNode asked = talk.get(talk.size() - 1);
        assertEquals("@王建国 血压偏高怎么办", asked.path("content").asText());
        // The message info carries the mentioned member as id@name.
        assertTrue(asked.path("info").asText().contains("90101@王建国"));
        // The server's group members include both the doctor and the user.
        assertTrue(im.members(group).containsAll(Arrays.asList("90101", uid)));
        im.post("90101", "王建国", group, "Text", "先复测一次");
        await(() -> rows.getAdapter().getItemCount() == shown + 2);

        // 粘贴来的文字里已有 "@" 时再 @ 医生
        input.append("邮箱a@b.cn ");
        mentionDoctor(chat, input);
        // The mention is appended after the pasted text, and the earlier @ is left as it is.
        assertEquals("邮箱a@b.cn @王建国 ", input.getText().toString());
    }

    /** 输入 "@"，在成员页选医生 90101，带着结果回到群聊 */
    private static void mentionDoctor(Activity chat, EditText input) {
        // Appending @ brings up the member picker, which is taken with next.
        input.append("@");
        AtPersonActivity at = AppFlow.next(AtPersonActivity.class);
        ListView people = at.findViewById(R.id.lv_person);
        await(() -> people.getAdapter() != null && people.getAdapter().getCount() > 0);
        int doctor = 0;
        // Scans the members from position 0 until the user name is 90101.
        while (!"90101".equals(((GroupInfo.Member) people.getAdapter().getItem(doctor)).getUserName())) {
            doctor++;
        }
        people.performItemClick(people.getAdapter().getView(doctor, null, people), doctor, doctor);
        // Robolectric does not return results, so the picker's result intent is delivered to the
        // chat by hand.
        shadowOf(chat).receiveResult(at.getIntent(), Activity.RESULT_OK, shadowOf(at).getResultIntent());
    }

    /** 同一账号在另一台手机上登录: socket 被注销, 打开重新登录页 */
    @Test
    public void loginOnAnotherPhoneEndsTheChatAndOpensRelogin() throws Exception {
        connected("13812000005", 124, null);
        String uid = AppFlow.userId();
        // A second login for the same uid is sent straight to the IM HTTP API with another
        // deviceUUID, as another phone would send it.
        HttpURLConnection other = (HttpURLConnection) new URL(im.httpUrl() + "/launchr/api/login").openConnection();
        other.setDoOutput(true);
        other.getOutputStream().write(("{\"appName\":\"x\",\"appToken\":\"verify-code\",\"userName\":\"" + uid
                + "\",\"deviceUUID\":\"another-phone\",\"loginType\":\"user\"}").getBytes(StandardCharsets.UTF_8));
        // The response has to report success before the app's reaction is checked.
        assertTrue(new String(other.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("success"));

        // The client that was pushed out opens ReloginActivity and ends with status END, and the
        // server no longer lists the uid online.
        opened(ReloginActivity.class);
        assertEquals(ConnectStatus.END, IMMessageManager.getInstance().getConnectStatus());
        assertFalse(im.isOnline(uid));
    }

    /** 锁屏时打开 1 像素的保活页, 解锁后关闭; 消息连接启动时也启动了前台保活服务 */
    @Test
    public void keepAlivePageShowsWhileTheScreenIsOff() {
        connected("13812000006", 125, null);
        // FregroundService was started while connected's await ran the services.
        assertTrue(services.containsKey(FregroundService.class));
        // Screen off opens the keep-alive page, and ACTION_USER_PRESENT, the unlock broadcast,
        // finishes it.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        IMKeepLiveActivity keep = opened(IMKeepLiveActivity.class);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        await(keep::isFinishing);
    }

    /** 没有服务不能聊天(显示订购提示, 没有输入框); 空白文字不发送; 没有服务团队时咨询医生不打开聊天 */
    @Test
    public void chatRefusals() {
        // No team is given here, so the user has no service.
        MainActivity main = connected("13812000007", 126, null);
        String uid = AppFlow.userId();
        im.post("doc8003", "赵医生", uid, "Text", "您好");
        MsgCenterActivity chat = openFirstSession(main);
        TextView hint = chat.findViewById(R.id.tv_hint);
        await(() -> "套餐到期".contentEquals(hint.getText()));
        assertEquals(View.VISIBLE, chat.findViewById(R.id.rl_notVip).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.msgSenderView).getVisibility());

        RecyclerView rows = chat.findViewById(R.id.rv_chat);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // Whitespace alone is not sent: the row count and the server conversation both stay at
        // one.
        AppFlow.type(chat, R.id.edt_chat_input, "   ");
        click(chat, R.id.iv_chat_text_send);
        AppFlow.waitFor(() -> true);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(1, im.conversation(uid, "doc8003").size());

        Intent ask = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("type", 3);
        // Without a service team the loading page finishes without starting any activity.
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, ask).setup().get();
        await(loading::isFinishing);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** 从相册选图发送: 上传到 IM 服务器, 图片消息得到回执, 服务器按地址送回图片; 点图片看大图 */
    @Test
    public void albumPhotoIsUploadedSentAndShownLarge() throws Exception {
        MainActivity main = connected("13812000008", 127, "1001");
        String uid = AppFlow.userId();
        im.post("doc8004", "孙医生", uid, "Text", "请拍一下化验单");
        MsgCenterActivity chat = openFirstSession(main);
        RecyclerView rows = chat.findViewById(R.id.rv_chat);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);

        // 手机相册里有一张照片(存储卡已装上)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A 64 by 48 JPEG in the app's external files directory; its path is what the Album
        // provider hands out.
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "lab.jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Registers Album under the authority media, which MediaStore image queries use, so the
        // album page lists this one photo.
        Robolectric.setupContentProvider(Album.class, "media");
        Album.photo = photo.getAbsolutePath();

        // 更多 → 相册 → 勾选照片 → 确定
        click(chat, R.id.btn_chat_more);
        GridView more = chat.findViewById(R.id.gv_expand);
        // Cell 1 of the expand grid is the album entry, and the click goes to its inner
        // ll_input_item.
        more.getAdapter().getView(1, null, more).findViewById(R.id.ll_input_item).performClick();
        AlbumActivity album = AppFlow.next(AlbumActivity.class);
        GridView grid = album.findViewById(R.id.myGrid);
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.toggle).performClick();
        click(album, R.id.ok_button);
        // The album page's result code is passed on with an empty intent.
        shadowOf(chat).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), new Intent());

        await(() -> rows.getAdapter().getItemCount() == 2 && lastSent("doc8004") == 1);
        ObjectNode sent = im.conversation(uid, "doc8004").get(1);
        assertEquals("Image", sent.path("type").asText());
        // Image content is JSON with a fileUrl. Fetching it under /launchr from the IM HTTP server
        // must return 200 and a non-empty body.
        String fileUrl = JSON.parseObject(sent.path("content").asText()).getString("fileUrl");
        HttpURLConnection file = (HttpURLConnection) new URL(im.httpUrl() + "/launchr" + fileUrl).openConnection();
        assertEquals(200, file.getResponseCode());
        assertTrue(file.getInputStream().readAllBytes().length > 0);

        AppFlow.waitFor(() -> rows.getLayoutManager().findViewByPosition(1) != null);
        rows.getLayoutManager().findViewByPosition(1).findViewById(R.id.iv_img).performClick();
        ViewPagerActivity large = AppFlow.next(ViewPagerActivity.class);
        // The large view receives a list holding the one image message.
        assertEquals(1, large.getIntent().getParcelableArrayListExtra("messageItem").size());
    }

    /** 按住说话录一段语音: 上传后发出并得到回执; 医生的语音下载到本机, 点开即告诉服务器已读 */
    @Test
    public void voiceClipIsUploadedAndTheDoctorsClipIsFetchedAndRead() throws Exception {
        MainActivity main = connected("13812000009", 128, "1001");
        String uid = AppFlow.userId();
        im.post("doc8005", "周医生", uid, "Text", "可以发语音");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MsgCenterActivity chat = openFirstSession(main);
        RecyclerView rows = chat.findViewById(R.id.rv_chat);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);

        // 切到语音, 按住说话一秒多(麦克风把录音写进录音机的文件), 松开发送
        click(chat, R.id.iv_chat_microphone);
        View talk = chat.findViewById(R.id.btn_sound);
        long now = SystemClock.uptimeMillis();
        // The down event starts the press; the recorder util's output file name is read right
        // after it.
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        String clip = AudioRecordPlayUtil.getInstance(null, chat).getOutputFileName();
        // 2000 zero bytes go into the recorder's file, and the 1200 ms sleep makes the press last
        // over a second, so audioLength comes out as 1.
        Files.write(Paths.get(clip), new byte[2000]);
        Thread.sleep(1200);
        talk.dispatchTouchEvent(MotionEvent.obtain(now, now + 1200, MotionEvent.ACTION_UP, 10, 10, 0));

        await(() -> rows.getAdapter().getItemCount() == 2 && lastSent("doc8005") == 1);
        ObjectNode voice = im.conversation(uid, "doc8005").get(1);
        assertEquals("Audio", voice.path("type").asText());
        com.alibaba.fastjson.JSONObject content = JSON.parseObject(voice.path("content").asText());
        assertEquals(1, content.getIntValue("audioLength"));

        // 医生回一段语音: 下载到本机; 点开后服务器记为已读
        ObjectNode reply = im.post("doc8005", "周医生", uid, "Audio", content.toJSONString());
        await(() -> rows.getAdapter().getItemCount() == 3);
        // Received audio is saved under launchr/receive/ as msgId_name; for example, msgId 77 and
        // a fileUrl ending in a.amr give 77_a.amr. A length of 2000 means the whole file arrived.
        File received = new File(Environment.getExternalStorageDirectory(), "launchr/receive/"
                + reply.path("msgId").asLong() + "_" + new File(content.getString("fileUrl")).getName());
        await(() -> received.length() == 2000);
        AppFlow.waitFor(() -> rows.getLayoutManager().findViewByPosition(2) != null);
        rows.getLayoutManager().findViewByPosition(2).findViewById(R.id.tv_msg).performClick();
        // Clicking the clip marks the server's third message read.
        await(() -> im.conversation(uid, "doc8005").get(2).path("read").asBoolean());
    }

    /** 服务结束后的会话在消息页标为过期, 点开是聊天记录页, 记录从服务器取回; 左滑可删除 */
    @Test
    public void endedChatOpensItsRecord() {
        MainActivity main = connected("13812000010", 129, null);
        String uid = AppFlow.userId();
        // Ending the chat before the post makes the session show as expired.
        im.endChat("doc8006");
        im.post("doc8006", "吴医生", uid, "Text", "本次服务已结束");
        click(main, R.id.main_tab_message);
        RecyclerView sessions = sessionList(main);
        await(() -> sessions.getChildCount() == 1
                && sessions.getChildAt(0).findViewById(R.id.iv_expired).getVisibility() == View.VISIBLE);
        tap(sessions, 0);
        ChatRecordActivity record = AppFlow.next(ChatRecordActivity.class);
        assertEquals("吴医生", ((TextView) record.findViewById(R.id.msgCenter_tvTitle)).getText().toString());
        RecyclerView rows = record.findViewById(R.id.rv_chat);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        // Opening the record also clears the server's unread count.
        await(() -> im.session(uid, "doc8006").path("unread").asInt() == 0);

        // 回到消息页, 左滑这条过期的会话并删除
        record.finish();
        // Deleting needs the left swipe that reveals tv_del. Afterwards the server session is gone
        // and the list is empty.
        swipeAndTap(sessions, 0, R.id.tv_del);
        await(() -> im.session(uid, "doc8006") == null);
        assertEquals(0, sessions.getAdapter().getItemCount());
    }

    /** 两分钟内撤回自己发的文字: 服务器替换这条消息并通知双方, 本机的这条变为撤回提示 */
    @Test
    public void ownTextIsWithdrawn() {
        MainActivity main = connected("13812000011", 220, "1001");
        String uid = AppFlow.userId();
        im.post("doc8007", "郑医生", uid, "Text", "有什么不舒服?");
        MsgCenterActivity chat = openFirstSession(main);
        RecyclerView rows = chat.findViewById(R.id.rv_chat);
        await(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        AppFlow.type(chat, R.id.edt_chat_input, "发错了");
        click(chat, R.id.iv_chat_text_send);
        await(() -> lastSent("doc8007") == 1);

        AppFlow.waitFor(() -> rows.getLayoutManager().findViewByPosition(1) != null);
        // A long press on the sent text opens the popup menu with the withdraw entry.
        rows.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_msg).performLongClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.PopupWindowListViewMenu_tvMsgWithdraw).performClick();

        // The server replaces message 1 with an Alert that ends in the withdraw text, and the
        // newest local message changes the same way.
        await(() -> "Alert".equals(im.conversation(uid, "doc8007").get(1).path("type").asText()));
        assertTrue(im.conversation(uid, "doc8007").get(1).path("content").asText().endsWith("撤回了一条消息"));
        await(() -> {
            MessageItem mine = MessageDao.getInstance().getMessageByIndexForDesc("doc8007", 0, 1).get(0);
            return "Alert".equals(mine.getType()) && mine.getContent().endsWith("撤回了一条消息");
        });
    }

    /** 测试用: 手机的相册(MediaStore 的图片表), 一张照片 */
    public static class Album extends ContentProvider {
        /**
         * Path returned by every query; the test sets it before the album page opens.
         */
        static String photo;

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Each query returns one row with the photo path and Camera, placed in whatever
            // columns were asked for, so the caller has to ask for exactly two.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[]{photo, "Camera"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** 手指把第 position 行向左滑开, 再点露出的选项 option */
    private static void swipeAndTap(RecyclerView list, int position, int option) {
        View row = list.getChildAt(position);
        // Starts 5 pixels inside the right edge at mid height, moves left in ten steps of a tenth
        // of the row width, then lifts a full width to the left. For width 1000 that gives x 995,
        // then 895 and on to -5.
        float y = row.getTop() + row.getHeight() / 2f;
        float right = row.getRight() - 5;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, right, y, 0));
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, right - step * row.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, right - row.getWidth(), y, 0));
        AppFlow.waitFor(() -> true);
        Rect target = new Rect();
        // The option's visible rectangle is in window coordinates, so each tap is shifted by the
        // list's window location. For example, a list at y 200 with the option's centre at y 350
        // taps at y 150.
        row.findViewById(option).getGlobalVisibleRect(target);
        int[] at = new int[2];
        list.getLocationInWindow(at);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now + 200, now + 250, action, target.exactCenterX(), target.exactCenterY(), 0);
            e.offsetLocation(-at[0], -at[1]);
            list.dispatchTouchEvent(e);
        }
    }

    /** 消息页点开唯一的会话 */
    private static MsgCenterActivity openFirstSession(MainActivity main) {
        click(main, R.id.main_tab_message);
        RecyclerView sessions = sessionList(main);
        // 对方的资料到了(可以聊天, 不再显示过期)才点
        AppFlow.waitFor(() -> sessions.getChildCount() == 1
                && sessions.getChildAt(0).findViewById(R.id.iv_expired).getVisibility() != View.VISIBLE);
        tap(sessions, 0);
        return AppFlow.next(MsgCenterActivity.class);
    }

    private static ChatFragment chatFragment(MsgCenterActivity chat) {
        // Throws AssertionError when no ChatFragment is attached, so a missing chat fails the test
        // at once.
        for (Fragment f : chat.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChatFragment) {
                return (ChatFragment) f;
            }
        }
        throw new AssertionError("no chat");
    }

    /** 像手指一样点一下列表的第 position 行 */
    private static void tap(RecyclerView list, int position) {
        // position indexes the list's children, so it equals an adapter position only when the
        // list shows its first item at the top.
        View row = list.getChildAt(position);
        // Taps the row's centre, with down and up 50 ms apart.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Returns null until the message fragment exists; sessionList waits on that.
     */
    private static MsgCenterFragment fragment(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MsgCenterFragment) {
                return (MsgCenterFragment) f;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        // String.valueOf turns null text into the string null rather than throwing.
        return String.valueOf(((TextView) row.findViewById(id)).getText());
    }

    /** 本地保存的与 other 的最后一条消息的发送状态: 0 发送中, 1 已送达, -1 失败 */
    private static int lastSent(String other) {
        List<MessageItem> list = MessageDao.getInstance().getMessageByIndexForDesc(other, 0, 1);
        // -2 means no local message exists with other, set apart from the three send states.
        return list.isEmpty() ? -2 : list.get(0).getSent();
    }

    /**
     * A cancelled PendingIntent becomes an AssertionError, so callers need not declare the checked
     * exception.
     */
    private static void send(PendingIntent intent) {
        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
    }

    /** 注册并登录(teamId 不为空时平台为用户开通该团队的服务), 等消息连接登录 */
    private static MainActivity connected(String mobile, int idCardSeq, String teamId) {
        MainActivity main = AppFlow.loggedIn(mobile, idCardSeq);
        // A null teamId leaves the user without a service.
        if (teamId != null) {
            takeService(AppFlow.userId(), teamId);
        }
        // Waits through await so the IM services started by login run while it waits.
        await(() -> IMMessageManager.getInstance().getConnectStatus() == ConnectStatus.CONNECTED);
        return main;
    }

    /** 平台的工作人员为用户开通团队 teamId 的服务(含图文咨询) */
    private static void takeService(String uid, String teamId) {
        Backend.holdService(uid, teamId, "ZX");
    }

    /** 等应用(可能由服务)打开页面 type, 再像系统一样创建它 */
    private static <T extends Activity> T opened(Class<T> type) {
        await(() -> {
            // Peeks rather than takes, so the intent stays queued for AppFlow.next to build the
            // page.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return started != null && type.getName().equals(started.getComponent().getClassName());
        });
        return AppFlow.next(type);
    }


    /** 像系统一样运行应用启动的服务(IM 的 MainService、IMService)，同时等待条件成立 */
    private static void await(Callable<Boolean> condition) {
        // Each polling round runs queued services first, so a condition that depends on IM
        // services can come true.
        AppFlow.waitFor(() -> {
            runServices();
            return condition.call();
        });
    }

    /** 像系统一样运行应用启动了的服务(IM 的 MainService、FregroundService、IMService) */
    @SuppressWarnings("unchecked")
    public static void runServices() throws ClassNotFoundException {
        // A new application means a new test, so controllers built for the old one are dropped.
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            services.clear();
        }
        Intent intent;
        // Drains every started-service intent, including any that a service starts while handling
        // its own command.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                // The first intent for a class creates the service and later ones reuse its
                // controller, so onCreate runs once per class, as on a device.
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            // Each intent is delivered with flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
        }
    }
}
