/*
 * Robolectric tests for the famous team screens. One test reaches the team list from a freely
 * bought service, then follows a team and follows and unfollows a doctor, checking the favors
 * table in the server store. The other narrows the team list through a hospital popup and then a
 * department popup. Both read the team list from the PullListFragment in fl_teams and poll with
 * waitFor, because data comes from asynchronous server calls. Popups are found as the
 * application's latest popup window, which popup() waits on until it is showing.
 */
package com.lorletor.user.jujk.famousteam;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.shown;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.fragment.PullListFragment;
import com.lorletor.user.jujk.famousteam.model.Team;
import com.lorletor.user.mine.MyServiceActivity;
import com.lorletor.user.service.ServiceBuyingTest;
import com.lorletor.user.service.model.ServiceItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 名医团队：团队列表按医院、科室筛选，团队详情关注团队，医生详情关注医生
 */
@RunWith(RobolectricTestRunner.class)
public class FamousTeamTest extends AppTest {

    /** 我的服务 (基础服务) → 服务团队 → 更多团队 → 团队详情(关注) → 医生详情(关注)，关注记在服务端 */
    @Test
    public void followTeamAndDoctor() {
        MainActivity main = AppFlow.loggedIn("13816000001", 160);
        String userId = AppFlow.userId();
        // Buying service 305 for free first gives the mine tab a service summary to open.
        ServiceBuyingTest.buyFree(main, "305");
        click(main, R.id.main_tab_mine);
        // The mine tab's views exist only after the tab switch, so the test waits for
        // ll_serviceDets before clicking it.
        waitFor(() -> main.findViewById(R.id.ll_serviceDets) != null);
        click(main, R.id.ll_serviceDets);
        MyServiceActivity mine = next(MyServiceActivity.class);
        // 服务摘要到了, 才有「服务团队」的点击
        waitFor(() -> mine.findViewById(R.id.tv_mine_servicename) != null
                && "慢病基础随访".equals(((TextView) mine.findViewById(R.id.tv_mine_servicename)).getText().toString()));
        // tv_upService opens the serving team's detail, whose more-teams link leads to the full
        // team list.
        click(mine, R.id.tv_upService);
        TeamDetailActivity serving = next(TeamDetailActivity.class);
        click(serving, R.id.tv_more_team);
        FamousTeamActivity teams = next(FamousTeamActivity.class);
        final ListView list = ((PullListFragment) teams.getSupportFragmentManager()
                .findFragmentById(R.id.fl_teams)).getListView();
        // All three teams must be shown before the first data row is picked; header views shift
        // positions, so getHeaderViewsCount is the first index.
        waitFor(() -> shown(list) == 3);

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        TeamDetailActivity team = next(TeamDetailActivity.class);
        // Waiting for the team name in the title makes sure the first team's page has loaded
        // before its adapters are read.
        waitFor(() -> "高血压管理团队".equals(((TextView) team.findViewById(R.id.head_bar_title)).getText().toString()));
        // 团队的两位医生 (团队长在前) 和团队提供的服务
        RecyclerView doctors = team.findViewById(R.id.rv_TeamStaffs);
        assertEquals(2, doctors.getAdapter().getItemCount());
        ListView services = team.findViewById(R.id.lv_teamServices);
        assertEquals("高血压管理套餐", ((ServiceItem) services.getAdapter().getItem(0)).productName);
        // The head bar's right button follows the team; the favors row with objectId 1001 must
        // carry this user's id.
        team.findViewById(R.id.head_bar_right).performClick();
        waitFor(() -> server.store().find("favors", "objectId", "1001") != null);
        assertEquals(userId, server.store().find("favors", "objectId", "1001").path("userId").asText());

        // The doctor page is opened by id through Navigator instead of from the staff list.
        Navigator.openDoctorDetail(team, "102");
        DoctorDetailActivity doctor = next(DoctorDetailActivity.class);
        // 医生资料的回调 (SimpleResponseCallback) 只在隐藏的 "" 应答码下才绑定, 资料不显示; 关注照常
        doctor.findViewById(R.id.ll_docFavlor).performClick();
        waitFor(() -> server.store().find("favors", "objectId", "102") != null);
        // 应答回到页面 (提示文字是隐藏的 "", 不显示)
        long answered = System.currentTimeMillis() + 500;
        // Polling the clock lets about 500 ms pass, so the first follow reply reaches the page
        // before the toggling click.
        waitFor(() -> System.currentTimeMillis() > answered);
        // 再点一次取消关注
        doctor.findViewById(R.id.ll_docFavlor).performClick();
        // The second click must remove doctor 102's favor while the team's favor 1001 stays.
        waitFor(() -> server.store().find("favors", "objectId", "102") == null);
        assertTrue(server.store().find("favors", "objectId", "1001") != null);
    }

    /** 按医院、再按科室筛选团队 */
    @Test
    public void filterByHospitalAndDepartment() {
        MainActivity main = AppFlow.loggedIn("13816000002", 161);
        Navigator.openFamousTeam(main);
        FamousTeamActivity teams = next(FamousTeamActivity.class);
        final ListView list = ((PullListFragment) teams.getSupportFragmentManager()
                .findFragmentById(R.id.fl_teams)).getListView();
        waitFor(() -> shown(list) == 3);

        // 未选医院时不能选科室, 不发请求
        teams.findViewById(R.id.rl_alldeps).performClick();
        // No popup has been shown yet, so null proves the department click did nothing without a
        // chosen hospital.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        teams.findViewById(R.id.rl_allorgs).performClick();
        // The hospital popup's content is a ListView of three entries; position 1 picks 人民医院,
        // which narrows the list from three teams to two.
        ListView hospitals = (ListView) popup().getContentView();
        assertEquals(3, hospitals.getAdapter().getCount());
        hospitals.performItemClick(null, 1, 0);
        assertEquals("人民医院", ((TextView) teams.findViewById(R.id.tv_allorgs)).getText().toString());
        waitFor(() -> shown(list) == 2);

        teams.findViewById(R.id.rl_alldeps).performClick();
        ListView departments = (ListView) popup().getContentView();
        assertEquals(3, departments.getAdapter().getCount());
        // Position 2 of the three departments picks 内分泌科, which leaves one team, read from the
        // first data row.
        departments.performItemClick(null, 2, 0);
        assertEquals("内分泌科", ((TextView) teams.findViewById(R.id.tv_alldeps)).getText().toString());
        waitFor(() -> shown(list) == 1);
        assertEquals("糖尿病管理团队", ((Team) list.getItemAtPosition(list.getHeaderViewsCount())).teamName);
    }


    /**
     * Waits until the latest popup is showing and returns it; checking isShowing avoids returning
     * a popup that was shown earlier and already closed.
     */
    private static PopupWindow popup() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
