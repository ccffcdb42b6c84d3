/*
 * Robolectric tests for health education notes: listing by tag type, opening a note and sharing it
 * to the team chat group; sharing without a team; and listing with no type. Team membership is set
 * after login by writing a teamId straight into the account row in the server store. The shared
 * message is checked in the conversation that Backend.im keeps.
 */
package com.lorletor.user.jujk.healthEducation;

import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.shown;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.fragment.PullListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 健康宣教：按标签类型列出文章 → 打开一篇 → 分享到服务团队的聊天群
 */
@RunWith(RobolectricTestRunner.class)
public class HealthEducationTest extends AppTest {

    @Test
    public void readAndShareNote() {
        MainActivity main = AppFlow.loggedIn("13816000009", 168);
        // 用户订购的服务由高血压管理团队提供
        server.store().findAccount("userId", AppFlow.userId()).put("teamId", "1001");
        main.startActivity(new Intent(main, HealthEducationActivity.class).putExtra("typeCode", "XY"));
        HealthEducationActivity notes = next(HealthEducationActivity.class);
        ListView list = ((PullListFragment) notes.getSupportFragmentManager()
                .findFragmentById(R.id.fl_edu_main)).getListView();
        // The list loads asynchronously, and exactly one note of this type is expected.
        waitFor(() -> list.getAdapter() != null
                && shown(list) == 1);

        // getView builds the first data row, and clicking it opens the detail page, whose intent
        // carries the note url and title checked next.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
        EduDetailActivity detail = next(EduDetailActivity.class);
        assertTrue(detail.getIntent().getStringExtra("url").endsWith("jkxjDetail.htm?notesId=1"));
        assertEquals("血压计的正确使用", detail.getIntent().getStringExtra("title"));

        detail.findViewById(R.id.head_bar_right).performClick();
        // The share menu is the application's latest popup window.
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        // 先查到服务团队及其聊天群, 再把文章发到群里
        long found = System.currentTimeMillis() + 1000;
        // About a second is allowed to pass before the group entry is clicked.
        waitFor(() -> System.currentTimeMillis() > found);
        share.getContentView().findViewById(R.id.tv_group).performClick();
        waitFor(() -> ShadowToast.showedToast("分享成功"));
        String uid = AppFlow.userId();
        // The group name is rebuilt from the stored teamId, e.g. team1001@SuperGroup, and the
        // first message in that conversation must contain the note link.
        String group = "team" + server.store().findAccount("userId", uid).path("teamId").asText() + "@SuperGroup";
        assertTrue(Backend.im().conversation(uid, group).get(0).path("content").asText().contains("jkxjDetail.htm?notesId=1"));
    }

    /** 还没有服务团队时分享: 提示没有聊天组 */
    @Test
    public void shareWithoutATeamSaysSo() {
        MainActivity main = AppFlow.loggedIn("13816000019", 269);
        // The detail is opened directly with a url under server.url(), skipping the list; no
        // teamId is set for this account, so sharing ends in the no-group toast.
        main.startActivity(new Intent(main, EduDetailActivity.class).putExtra("url", server.url() + "jkxjDetail.htm?notesId=1"));
        next(EduDetailActivity.class).findViewById(R.id.head_bar_right).performClick();
        waitFor(() -> ShadowToast.showedToast("您当前还没有聊天组"));
    }

    /** 不带标签类型时列出给用户的文章: 平台的和服务团队所在医院的, 新的在前 */
    @Test
    public void userNotesFollowTheTeamsHospital() {
        MainActivity main = AppFlow.loggedIn("13816000013", 262);
        // Team 2001 decides which hospital's notes are listed together with the platform ones.
        server.store().findAccount("userId", AppFlow.userId()).put("teamId", "2001");
        main.startActivity(new Intent(main, HealthEducationActivity.class));
        HealthEducationActivity notes = next(HealthEducationActivity.class);
        ListView list = ((PullListFragment) notes.getSupportFragmentManager()
                .findFragmentById(R.id.fl_edu_main)).getListView();
        waitFor(() -> list.getAdapter() != null && shown(list) == 2);
        // Two notes are expected, newest first, so the order of the rows after the headers is
        // asserted.
        assertEquals("社区慢病随访怎么做", ((Note) list.getItemAtPosition(list.getHeaderViewsCount())).notesTitle);
        assertEquals("冬季养生小贴士", ((Note) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).notesTitle);
    }
}
