package com.lorletor.user.mine;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lorletor.server.PlatformServer;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.service.ServiceBuyingTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 我的：头像昵称、服务摘要、我的服务、我的订单、个人信息、亲友、预约、投诉、评价、意见反馈
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {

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

    /** 登录后切到最后一个标签页「我的」 */
    public static MainActivity mineTab(String mobile, int idCardSeq) {
        MainActivity main = AppFlow.loggedIn(mobile, idCardSeq);
        click(main, R.id.main_tab_mine);
        waitFor(() -> main.findViewById(R.id.rv_mine) != null);
        return main;
    }

    /** 点列表中的一项 (「我的」两组宫格) */
    public static void select(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void mineTabShowsTheUserThenTheServiceBoughtAndMyServices() {
        MainActivity main = mineTab("13814000001", 140);
        assertEquals(IdCardUtil.maskIdCard(AppFlow.idCard(140)), text(main, R.id.tv_nickname));
        waitFor(() -> main.findViewById(R.id.ll_mine_service).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_mine_NoOrder).getVisibility());

        ServiceBuyingTest.buyFree(main, "303");
        // 回到「我的」时重新取服务摘要
        click(main, R.id.main_tab_home);
        click(main, R.id.main_tab_mine);
        waitFor(() -> "家庭医生签约".equals(text(main, R.id.tv_mine_servicename)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_mine_service).getVisibility());

        click(main, R.id.ll_serviceDets);
        MyServiceActivity services = next(MyServiceActivity.class);
        waitFor(() -> "家庭医生签约".equals(text(services, R.id.tv_mine_servicename)));
        assertEquals("服务者：城南社区卫生服务中心/家庭医生团队", text(services, R.id.tv_mine_provider));
    }
}
