package com.lorletor.user.healthcenter;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorletor.server.PlatformServer;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.healthcenter.bean.TaskItem;
import com.lorletor.user.record.MeasureActivity;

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
}
