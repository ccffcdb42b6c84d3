/*
 * Checks the home screen of a logged-in user: what it shows once the backend data arrives, and
 * which screen each entry opens. Each test logs in a new mobile number through AppFlow.loggedIn
 * and waits for the views to fill. It then clicks entries and reads the next started Intent from
 * the application shadow, without building the target activity. The second test first edits the
 * stored account and adds a weight reading on the backend, then goes back to the main activity so
 * the home data reloads with them.
 */
package com.lorletor.user.fragment;

import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;

import static com.lorletor.user.AppFlow.click;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;


import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorletor.user.AppTest;
import com.lorletor.user.Backend;
import com.lorletor.user.activity.WebViewActivity;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.record.TestListActivity;
import com.lorletor.user.record.guidance.GuidanceBaseActivity;
import com.lorletor.user.healthclass.activity.HealthClassListActivity;
import com.lorletor.user.mine.ChooseBraceletActivity;
import com.lorletor.user.service.ShopMallActivity;

import com.lorletor.user.AppFlow;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * 首页：登录后加载 appPatients.home，显示指标目标与最近的测量值，点开各入口
 */
@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest extends AppTest {

    /** 下一个被打开的页面 (只看 Intent，不建页面) */
    private static Intent started() {
        // A one-element array lets the lambda store the Intent it finds, because a lambda can only
        // capture effectively final locals.
        Intent[] next = new Intent[1];
        // The condition takes the Intent off the shadow's queue of started activities as it tests
        // it, so each call returns a later start, and an Intent already returned is not seen
        // again.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void homeShowsTargetsAndEntries() {
        MainActivity main = AppFlow.loggedIn("13808000001", 80);
        final View content = main.findViewById(R.id.nestedscrollView);
        // The nested scroll view becomes visible only after the home data is bound, so the lookups
        // below wait for it first.
        waitFor(() -> content.getVisibility() == View.VISIBLE);
        RecyclerView targets = main.findViewById(R.id.recycler_target);
        waitFor(() -> targets.getAdapter() != null);
        // Four indicator targets; the fourth, at child position 3, is the BMI target read in
        // homeShowsTeamAndLatestValue.
        assertEquals(4, targets.getAdapter().getItemCount());
        RecyclerView classes = main.findViewById(R.id.healthclass_column).findViewById(R.id.recyclerview_type);
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getItemCount() > 0);
        // 没有服务：没有今日任务栏，也没有团队
        assertEquals(View.GONE, main.findViewById(R.id.task_column).getVisibility());
        // This user has no service, so the doctor-service block is hidden as well as the task
        // column above.
        assertEquals(View.GONE, main.findViewById(R.id.view_doctor_service).getVisibility());

        // 工具箱：约专家 (没有约诊服务时提示去购买)、营养库；用药库未开放
        RecyclerView tools = main.findViewById(R.id.toolbox_column).findViewById(R.id.recyclerview_type);
        // Waiting for three laid-out children makes getChildAt(0), (1) and (2) below non-null.
        waitFor(() -> tools.getChildCount() == 3);
        tools.getChildAt(0).performClick();
        // Without an appointment service, the first tool shows a popup instead of opening a
        // screen; confirming it with tv_pop_sure opens ShopMallActivity.
        PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        notice.getContentView().findViewById(R.id.tv_pop_sure).performClick();
        assertEquals(ShopMallActivity.class.getName(), started().getComponent().getClassName());
        tools.getChildAt(1).performClick();
        Intent web = started();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        tools.getChildAt(2).performClick();
        // The third tool opens nothing: started() has already drained the earlier Intents, so the
        // queue is empty here.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // 记录健康：第一次先看引导，以后直接进检测项列表
        click(main, R.id.tv_record_health);
        // The first press shows the guidance screen; the assert on the second press depends on the
        // app remembering that this happened.
        assertEquals(GuidanceBaseActivity.class.getName(), started().getComponent().getClassName());
        click(main, R.id.tv_record_health);
        assertEquals(TestListActivity.class.getName(), started().getComponent().getClassName());
        // 健康课堂、绑定手环、步数
        main.findViewById(R.id.healthclass_column).findViewById(R.id.tv_type).performClick();
        // The column's title view tv_type opens the full health class list.
        assertEquals(HealthClassListActivity.class.getName(), started().getComponent().getClassName());
        click(main, R.id.tv_bind_bracelet);
        assertEquals(ChooseBraceletActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void homeShowsTeamAndLatestValue() {
        // A second number is used so this account starts without the team and weight data added
        // below.
        MainActivity main = AppFlow.loggedIn("13808000002", 184);
        String userId = AppFlow.userId();
        // 用户开通了团队 1001 的服务，并量过体重
        ObjectNode account = Backend.get().store().findAccount("userId", userId);
        // teamId is written straight into the backend's stored account, so no purchase flow is
        // needed to give this user a team service.
        account.put("teamId", "1001");
        // The reading uses height 1.6 m and weight 64 kg, which gives the BMI checked below.
        AppFlow.succeeds(cb -> TestDataRequests.addWeightTestData(cb, null, 1.6, 64, userId, null, "1"));
        // Returning to main makes the home screen reload with the team and the new reading.
        AppFlow.backTo(main);
        RecyclerView team = main.findViewById(R.id.recyclerview_team);
        // The team list reaches two items once the reload sees teamId 1001.
        waitFor(() -> team.getAdapter() != null && team.getAdapter().getItemCount() == 2);
        // BMI 目标显示最近一次体重的 BMI：64 / 1.6²
        RecyclerView targets = main.findViewById(R.id.recycler_target);
        // 64 / (1.6 × 1.6) = 64 / 2.56 = 25.0. The value is read by reflection from the dash
        // view's testValue field, at child position 3 among the four targets.
        waitFor(() -> targets.getChildCount() == 4 && "25.0".equals(
                ReflectionHelpers.getField(targets.getChildAt(3).findViewById(R.id.dash_view), "testValue")));
    }
}
