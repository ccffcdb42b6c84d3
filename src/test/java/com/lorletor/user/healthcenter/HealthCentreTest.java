package com.lorletor.user.healthcenter;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorletor.server.PlatformServer;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.healthcenter.bean.TaskItem;
import com.lorletor.user.record.MeasureActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 健康标签页：基础检测项、当天的任务，任务打开它要做的事；健康计划各分页；记饮食、记运动、记心情
 */
@RunWith(RobolectricTestRunner.class)
public class HealthCentreTest {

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

    /** 登录后切到健康标签页，等任务列表出来 */
    private ListView healthTab(MainActivity main) {
        click(main, R.id.main_tab_health);
        waitFor(() -> main.findViewById(R.id.lv_task) != null
                && ((ListView) main.findViewById(R.id.lv_task)).getAdapter() != null);
        return main.findViewById(R.id.lv_task);
    }

    @Test
    public void healthTabShowsBaseTestsAndTheDaysTasksAndATestTaskOpensMeasuring() {
        MainActivity main = AppFlow.loggedIn("13813000001", 130);
        ListView tasks = healthTab(main);

        RadioGroup labels = main.findViewById(R.id.rg_label);
        waitFor(() -> labels.getChildCount() == 6);
        assertEquals("血压", ((RadioButton) labels.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) labels.getChildAt(0)).isChecked());

        // 注册当天：每天的任务和每 7 天、30 天的任务都在
        ListAdapter adapter = tasks.getAdapter();
        assertEquals(8, adapter.getCount());
        assertEquals("任务 8    已完成 0", ((TextView) main.findViewById(R.id.tv_task)).getText().toString());
        TaskItem first = (TaskItem) adapter.getItem(0);
        assertEquals("测血糖", first.title);
        assertEquals("待测量", first.statusName);

        tasks.performItemClick(adapter.getView(0, null, tasks), 0, 0);
        MeasureActivity measure = next(MeasureActivity.class);
        assertEquals(first.taskId, measure.getIntent().getStringExtra("planTaskId"));
        ObjectNode task = server.store().find("userHealthyTasks", "taskId", first.taskId);
        assertEquals("XT", task.path("kpiCode").asText());
    }

    @Test
    public void aMealIsRecordedWithAFoodFoundAndAPhotoUploaded() throws Exception {
        MainActivity main = AppFlow.loggedIn("13813000003", 132);
        ListView tasks = healthTab(main);
        int meal = 0;
        while (!"NUTRITION".equals(((TaskItem) tasks.getAdapter().getItem(meal)).code)) {
            meal++;
        }
        tasks.performItemClick(null, meal, meal);
        NewAddMealActivity add = next(NewAddMealActivity.class);

        // 搜索食物，选中后按 60 克加进描述
        AppFlow.type(add, R.id.et_search, "米");
        click(add, R.id.tv_search);
        ListView foods = ((PullToRefreshListView) add.findViewById(R.id.plv_food)).getRefreshableView();
        waitFor(() -> foods.getAdapter() != null && foods.getCount() - foods.getFooterViewsCount() == 1);
        foods.performItemClick(null, 0, 0);
        click(add, R.id.iv_pop_sure);
        assertEquals("60克米饭", ((TextView) add.findViewById(R.id.et_desc)).getText().toString());

        // 份量估算页
        click(add, R.id.ll_weight_estimation);
        WeightEstimationActivity weights = next(WeightEstimationActivity.class);
        assertTrue(((LinearLayout) weights.findViewById(R.id.ll_img)).getChildCount() > 0);

        // 从相册选一张照片，上传后加到照片行
        click(add, R.id.iv_add_img);
        click(add, R.id.btn_load_picture);
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("meal", ".png");
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> ((LinearLayout) add.findViewById(R.id.ll_imgs)).getChildCount() == 1);

        click(add, R.id.tv_save);
        String userId = String.valueOf(UserInfoManager.getUserInfo().user.userId);
        waitFor(() -> server.store().find("userDiets", "userId", userId) != null);
        ObjectNode diet = server.store().find("userDiets", "userId", userId);
        assertEquals("60克米饭", diet.path("dietDesc").asText());
        assertEquals(1, diet.path("foodPicUrls").size());
        assertTrue(diet.path("foodPicUrls").get(0).asText().contains("/files/userphoto/"));
    }

    /** 健康计划页换到某个分页 */
    private static void tab(PlanActivity plan, int id) {
        ((RadioButton) plan.findViewById(id)).performClick();
        waitFor(() -> true);
    }

    @Test
    public void planTabsLoadTheUsersPlanAndAMoodAndASportRecordedShowOnReload() {
        MainActivity main = AppFlow.loggedIn("13813000002", 131);
        healthTab(main);
        click(main, R.id.rl_health_plan);
        PlanActivity plan = next(PlanActivity.class);
        String userId = String.valueOf(UserInfoManager.getUserInfo().user.userId);
        WebView all = plan.findViewById(R.id.wv_all);
        assertTrue(shadowOf(all).getLastLoadedUrl().endsWith("userHealthyPlanDets.htm?id=" + userId));

        // 心情：选一个，保存后再打开只读地显示它
        tab(plan, R.id.rb_mentality);
        click(plan, R.id.rb_mood2);
        waitFor(() -> !server.store().table("userMoods").isEmpty()
                && !plan.findViewById(R.id.rb_mood2).isClickable());
        tab(plan, R.id.rb_pandect);
        tab(plan, R.id.rb_mentality);
        waitFor(() -> ((RadioButton) plan.findViewById(R.id.rb_mood2)).isChecked()
                && !plan.findViewById(R.id.rb_mood1).isClickable());

        // 运动：目标和推荐，记一次运动，回来后显示
        tab(plan, R.id.rb_sport);
        waitFor(() -> "目标30分钟".contentEquals(((TextView) plan.findViewById(R.id.tv_goal1)).getText()));
        click(plan, R.id.ll_bottom);
        AddSportActivity add = next(AddSportActivity.class);
        ListView sports = add.findViewById(R.id.lv_sports);
        waitFor(() -> sports.getAdapter() != null);
        sports.performItemClick(null, 1, 1);
        AppFlow.type(add, R.id.et_sport_times, "35");
        click(add, R.id.btn_save);
        waitFor(add::isFinishing);
        tab(plan, R.id.rb_pandect);
        tab(plan, R.id.rb_sport);
        waitFor(() -> "35".contentEquals(((TextView) plan.findViewById(R.id.tv_completed_num)).getText()));
        LinearLayout done = plan.findViewById(R.id.ll_sport_hor_list);
        assertEquals("慢跑", ((TextView) done.getChildAt(0).findViewById(R.id.tv_sport_name)).getText().toString());

        // 心情和运动的当天任务随之完成
        for (ObjectNode task : server.store().table("userHealthyTasks")) {
            if (task.path("userId").asText().equals(userId) && task.path("code").asText().matches("MENTALITY|SPORTS")) {
                assertEquals("2", task.path("status").asText());
            }
        }

        // 监测计划、随访计划
        tab(plan, R.id.rb_test);
        waitFor(() -> listOf(plan).getAdapter() != null && listOf(plan).getAdapter().getCount() == 2);
        tab(plan, R.id.rb_follow_up);
        waitFor(() -> listOf(plan).getAdapter() != null && listOf(plan).getAdapter().getCount() == 1);
    }

    /** 当前显示的监测或随访分页的列表 */
    private static ListView listOf(PlanActivity plan) {
        for (Fragment f : plan.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView() != null && f.getView().findViewById(R.id.lv_list) != null) {
                return f.getView().findViewById(R.id.lv_list);
            }
        }
        return null;
    }
}
