package com.lorletor.user.fragment;

import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorletor.user.AppFlow;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.util.UserInfoManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 首页：登录后加载 appPatients.home，显示指标目标与最近的测量值，点开各入口
 */
@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

    @Before
    public void setUp() {
        UserInfoManager.setUserInfo(null);
    }

    @After
    public void tearDown() {
        AppFlow.closeAll();
    }

    @Test
    public void homeShowsTargets() {
        MainActivity main = AppFlow.loggedIn("13808000001", 80);
        final View content = main.findViewById(R.id.nestedscrollView);
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        RecyclerView targets = main.findViewById(R.id.recycler_target);
        waitFor(() -> targets.getAdapter() != null);
        assertEquals(4, targets.getAdapter().getItemCount());
    }
}
