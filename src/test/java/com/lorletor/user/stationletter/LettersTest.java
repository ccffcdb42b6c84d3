/*
 * Drives the app under Robolectric against the inherited test server through two in-app mail
 * flows. The first test opens the bell and checks the label, unread count and latest text of the
 * system-message row. It then opens that row's two letters and turns the category's notification
 * switch off, checking that the store records status 0. Finally it refreshes and checks that the
 * muted icon shows, the unread count is hidden, and row 7 still shows 1. The second test seeds a
 * ward round awaiting reply and a YSGH letter whose content is a roundsAsk JSON, then answers
 * "no". It checks that the server's feedback carries status 2 and that the detail popup follows.
 * Both tests depend on the category list having exactly 8 rows in a fixed order.
 */
package com.lorletor.user.stationletter;

import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.row;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorletor.server.Store;
import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.popup.DoctorCareConfirmPopup;
import com.lorletor.user.popup.DoctorCareDetailPopup;
import com.lorletor.user.stationletter.activity.MailInfoDetailActivity;
import com.lorletor.user.stationletter.activity.MailMsgActivity;
import com.lorletor.user.stationletter.activity.MailNotificationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * 站内信：首页的铃铛 → 各类消息及未读数 → 一类的消息(读后未读清零) → 关闭这一类的通知
 */
@RunWith(RobolectricTestRunner.class)
public class LettersTest extends AppTest {

    /**
     * Position of the system-message row; with 8 rows the valid positions are 0 to 7.
     */
    private static final int SYSTEM = 6;
    @Test
    public void readLettersAndTurnOffNotice() {
        MainActivity main = AppFlow.loggedIn("13816000005", 164);
        String userId = AppFlow.userId();
        main.findViewById(R.id.iv_bell).performClick();
        MailMsgActivity mail = next(MailMsgActivity.class);
        RecyclerView types = mail.findViewById(R.id.recyclerview);
        // No row is read until the adapter holds all 8, so assertions never run against a partial
        // list.
        waitFor(() -> types.getAdapter().getItemCount() == 8);
        View system = row(types, SYSTEM);
        assertEquals("系统消息", text(system, R.id.tv_msg_type));
        // This unread count of 2 matches the two letters the detail list must show after the
        // click.
        assertEquals("2", text(system, R.id.tv_unread_num));
        assertEquals("家庭医生服务已开通在线咨询。", text(system, R.id.tv_msg_content));

        system.performClick();
        MailInfoDetailActivity letters = next(MailInfoDetailActivity.class);
        RecyclerView list = letters.findViewById(R.id.recyclerview);
        // The null check lets polling retry while the detail list has no adapter yet, instead of
        // throwing.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        letters.findViewById(R.id.head_bar_right).performClick();
        MailNotificationActivity notice = next(MailNotificationActivity.class);
        notice.findViewById(R.id.tbtn_switch).performClick();
        // The test polls until the record exists, because the switch is saved by a server round
        // trip and find would return null before then.
        waitFor(() -> server.store().find("letterSwitches", "userId", userId) != null);
        assertEquals(0, server.store().find("letterSwitches", "userId", userId).path("status").asInt());

        mail.onRefresh();
        // The row is looked up again inside the lambda on every poll, since a refresh can rebind a
        // different view to that position.
        waitFor(() -> row(types, SYSTEM).findViewById(R.id.iv_msg_notice).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(types, SYSTEM).findViewById(R.id.tv_unread_num).getVisibility());
        // 别的类仍未读
        assertEquals("1", text(row(types, 7), R.id.tv_unread_num));
    }

    /** 医生关怀里的查房问句：点开弹出是/否，答"否"并确定，服务端收下后弹出查房详情 (此时没有哪个控件持有焦点) */
    @Test
    public void answerNoToRoundsAskShowsRoundDetail() {
        MainActivity main = AppFlow.loggedIn("13874000004", 743);
        // 医院为这位患者录入一次等待答复的查房 (data/archives.json 的样子)，医生发来查房问句
        ((ObjectNode) server.store().catalogue("archives.json").path("patients")).putObject(AppFlow.idCard(743))
                .putArray("wardRounds").addObject().put("itemId", "5743").put("replyStatus", 3)
                .put("msg", "您是否已按医嘱服药？");
        // msgContent is a JSON string nested inside a string field; its recordId 5743 is the same
        // number as the seeded round's itemId, which ties the question to that round.
        ObjectNode letter = Store.JSON.createObjectNode().put("msgId", "R5743").put("userId", AppFlow.userId())
                .put("typeCode", "YSGH").put("msgType", "YSGH").put("createTime", "2026-12-02 11:00:00")
                .put("msgContent", "{\"type\":\"roundsAsk\",\"recordId\":5743,\"msg\":\"您是否已按医嘱服药？\"}");
        // The letter is added before the bell click, so the first category load already counts it.
        server.store().table("patientMsgs").add(letter);

        main.findViewById(R.id.iv_bell).performClick();
        MailMsgActivity mail = next(MailMsgActivity.class);
        RecyclerView types = mail.findViewById(R.id.recyclerview);
        waitFor(() -> types.getAdapter().getItemCount() == 8);
        // Row 0 must be the category holding the YSGH letter; its list then holds exactly one
        // item, the seeded letter.
        row(types, 0).performClick();
        MailInfoDetailActivity letters = next(MailInfoDetailActivity.class);
        RecyclerView list = letters.findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        row(list, 0).performClick();

        // Popup windows are not part of the activity's view tree, so the test reaches them through
        // the shadow application's latest popup.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.getLatestPopupWindow() instanceof DoctorCareConfirmPopup);
        View confirm = app.getLatestPopupWindow().getContentView();
        // The answer has to be chosen before btn_ok is pressed.
        confirm.findViewById(R.id.rbt_no).performClick();
        confirm.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> app.getLatestPopupWindow() instanceof DoctorCareDetailPopup);
        // The store is queried with recordId as the string "5743", while the letter carried it as
        // a number; the round was seeded with replyStatus 3.
        assertEquals(2, server.store().find("roundFeedbacks", "recordId", "5743").path("replyStatus").asInt());
    }

    /**
     * Throws ClassCastException if id is not a TextView, and NullPointerException if the row has
     * no such view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
