package com.lorletor.user.jujk.famousteam;

import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.server.PlatformServer;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.fragment.PullListFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 名医团队：团队列表按医院、科室筛选，团队详情关注团队，医生详情关注医生
 */
@RunWith(RobolectricTestRunner.class)
public class FamousTeamTest {

    private PlatformServer server;

    @Before
    public void setUp() {
        server = Backend.get();
        UserInfoManager.setUserInfo(null);
    }

    @After
    public void tearDown() {
        AppFlow.closeAll();
    }

    /** 团队列表 → 团队详情(关注) → 医生详情(关注)，关注记在服务端 */
    @Test
    public void followTeamAndDoctor() {
        MainActivity main = AppFlow.loggedIn("13816000001", 160);
        String userId = UserInfoManager.getUserInfo().user.userId + "";
        Navigator.openFamousTeam(main);
        FamousTeamActivity teams = next(FamousTeamActivity.class);
        final ListView list = ((PullListFragment) teams.getSupportFragmentManager()
                .findFragmentById(R.id.fl_teams)).getListView();
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        TeamDetailActivity team = next(TeamDetailActivity.class);
        waitFor(() -> "高血压管理团队".equals(((TextView) team.findViewById(R.id.head_bar_title)).getText().toString()));
        team.findViewById(R.id.head_bar_right).performClick();
        waitFor(() -> server.store().find("favors", "objectId", "1001") != null);
        assertEquals(userId, server.store().find("favors", "objectId", "1001").path("userId").asText());

        Navigator.openDoctorDetail(team, "102");
        DoctorDetailActivity doctor = next(DoctorDetailActivity.class);
        // 医生资料的回调 (SimpleResponseCallback) 只在隐藏的 "" 应答码下才绑定, 资料不显示; 关注照常
        doctor.findViewById(R.id.ll_docFavlor).performClick();
        waitFor(() -> server.store().find("favors", "objectId", "102") != null);
        // 应答回到页面 (提示文字是隐藏的 "", 不显示)
        long answered = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > answered);
        // 再点一次取消关注
        doctor.findViewById(R.id.ll_docFavlor).performClick();
        waitFor(() -> server.store().find("favors", "objectId", "102") == null);
        assertTrue(server.store().find("favors", "objectId", "1001") != null);
    }
}
