/*
 * Tests the health tab and the health plan screens for newly registered users: the base tests and
 * the day's tasks, what each task opens, the rules for recording meals and sports, mood history,
 * the drug task, KPI chart paging, and the plan's tabs. The helpers switch tabs and wait for
 * lists, find a row by title, pick a day in the date dialog and look up today's task rows on the
 * backend. Assertions read the UI and the server.store() tables userHealthyTasks, userDiets,
 * userMoods and userTestData. In these tests a task status of "2" goes with 已完成 on screen.
 */
package com.lorletor.user.healthcenter;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.healthcenter.bean.TaskItem;
import com.lorletor.user.record.MeasureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 健康标签页：基础检测项、当天的任务，任务打开它要做的事；健康计划各分页；记饮食、记运动、记心情
 */
@RunWith(RobolectricTestRunner.class)
public class HealthCentreTest extends AppTest {

    /** 登录后切到健康标签页，等任务列表出来 */
    private ListView healthTab(MainActivity main) {
        click(main, R.id.main_tab_health);
        // lv_task may not exist until the tab's fragment is shown, so the lookup is null-checked
        // before the adapter.
        waitFor(() -> main.findViewById(R.id.lv_task) != null
                && ((ListView) main.findViewById(R.id.lv_task)).getAdapter() != null);
        return main.findViewById(R.id.lv_task);
    }

    @Test
    public void healthTabShowsBaseTestsAndTheDaysTasksAndATestTaskOpensMeasuring() {
        MainActivity main = AppFlow.loggedIn("13813000001", 130);
        ListView tasks = healthTab(main);

        RadioGroup labels = main.findViewById(R.id.rg_label);
        // Eight base test labels; the first, blood pressure, is checked by default.
        waitFor(() -> labels.getChildCount() == 8);
        assertEquals("血压", ((RadioButton) labels.getChildAt(0)).getText().toString());
        assertTrue(((RadioButton) labels.getChildAt(0)).isChecked());

        // 注册当天：每天的任务和每 7 天、30 天的任务都在
        ListAdapter adapter = tasks.getAdapter();
        // On the day of registration the daily, 7-day and 30-day tasks all fall due, giving 8.
        assertEquals(8, adapter.getCount());
        // The header must match exactly, including the four spaces between the total and the done
        // count.
        assertEquals("任务 8    已完成 0", ((TextView) main.findViewById(R.id.tv_task)).getText().toString());
        TaskItem first = (TaskItem) adapter.getItem(0);
        assertEquals("测血糖", first.title);

        // A view from the adapter is passed so the click has the row's view.
        tasks.performItemClick(adapter.getView(0, null, tasks), 0, 0);
        // 未选过血糖仪时测量页的设备列表取自隐藏的空串类型 (AllDevices.getDevices(""))，这里只看打开它的 Intent
        Intent measure = shadowOf(main).getNextStartedActivity();
        assertEquals(MeasureActivity.class.getName(), measure.getComponent().getClassName());
        // The measuring screen gets the task's id as planTaskId.
        assertEquals(first.taskId, measure.getStringExtra("planTaskId"));
        ObjectNode task = server.store().find("userHealthyTasks", "taskId", first.taskId);
        // The backend row for this task has kpiCode XT, matching the 测血糖 title.
        assertEquals("XT", task.path("kpiCode").asText());
    }

    @Test
    public void aMealIsRecordedWithAFoodFoundAndAPhotoUploaded() throws Exception {
        MainActivity main = AppFlow.loggedIn("13813000003", 132);
        ListView tasks = healthTab(main);
        int meal = 0;
        // Finds the index of the NUTRITION task; if there is none, getItem runs past the list and
        // the test fails.
        while (!"NUTRITION".equals(((TaskItem) tasks.getAdapter().getItem(meal)).code)) {
            meal++;
        }
        // No view is passed; the list's click listener receives only the position and id.
        tasks.performItemClick(null, meal, meal);
        NewAddMealActivity add = next(NewAddMealActivity.class);

        // 常见食物先载入完，再搜索食物，选中后按 60 克加进描述；没有焦点时点搜索也仍是常见食物
        AppFlow.settle();
        click(add, R.id.tv_search);
        assertEquals("常见食物", ((TextView) add.findViewById(R.id.tv_Sort)).getText().toString());
        AppFlow.settle();
        AppFlow.type(add, R.id.et_search, "米");
        click(add, R.id.tv_search);
        // PullToRefreshListView wraps a ListView; getRefreshableView returns the inner list, which
        // holds the adapter.
        ListView foods = ((PullToRefreshListView) add.findViewById(R.id.plv_food)).getRefreshableView();
        // The search for 米 must leave exactly one food shown.
        waitFor(() -> foods.getAdapter() != null && AppFlow.shown(foods) == 1);
        foods.performItemClick(null, 0, 0);
        click(add, R.id.iv_pop_sure);
        // The chosen food is added to the description with the default 60 grams.
        assertEquals("60克米饭", ((TextView) add.findViewById(R.id.et_desc)).getText().toString());

        // 份量估算页
        click(add, R.id.ll_weight_estimation);
        WeightEstimationActivity weights = next(WeightEstimationActivity.class);
        // The estimation screen fills ll_img with reference pictures.
        assertTrue(((LinearLayout) weights.findViewById(R.id.ll_img)).getChildCount() > 0);

        // 从相册选一张照片，上传后加到照片行
        click(add, R.id.iv_add_img);
        click(add, R.id.btn_load_picture);
        // The request is read from the ForResult queue so the result below answers that same
        // request.
        Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("meal", ".png");
        // A real 40 × 40 PNG is written so the app can decode and upload the picked file.
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // One thumbnail appears once the upload returns.
        waitFor(() -> ((LinearLayout) add.findViewById(R.id.ll_imgs)).getChildCount() == 1);

        click(add, R.id.tv_save);
        String userId = AppFlow.userId();
        waitFor(() -> server.store().find("userDiets", "userId", userId) != null);
        ObjectNode diet = server.store().find("userDiets", "userId", userId);
        assertEquals("60克米饭", diet.path("dietDesc").asText());
        assertEquals(1, diet.path("foodPicUrls").size());
        // The stored picture URL points into the server's user photo folder.
        assertTrue(diet.path("foodPicUrls").get(0).asText().contains("/files/userphoto/"));
    }

    /** 今日任务里标题为 title 的一行 */
    private static View row(RecyclerView list, String title) {
        // 整个列表放得下，每一行都排出来
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // At 20000 px tall, all of the day's task rows fit and become children.
        list.layout(0, 0, 1080, 20000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // getText returns a CharSequence, so contentEquals compares it with the title's
            // characters.
            if (title.contentEquals(((TextView) row.findViewById(R.id.tv_name)).getText())) {
                return row;
            }
        }
        // Fails with the title when no row matches.
        throw new AssertionError("no task " + title);
    }

    @Test
    public void todaysTasksOpenTheirScreensAndAReviewIsMarkedDone() {
        MainActivity main = AppFlow.loggedIn("13813000004", 133);
        Navigator.openTodayTask(main);
        TodayTaskActivity today = next(TodayTaskActivity.class);
        RecyclerView list = today.findViewById(R.id.recyclerview);
        // Eight tasks on the day of registration, as on the health tab.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 8);
        // row() reads the list's children, so at least one must exist first.
        waitFor(() -> list.getChildCount() > 0);

        // 测量、记饮食、做运动各打开自己的页面
        row(list, "测血压").performClick();
        Intent measure = shadowOf(today).getNextStartedActivity();
        assertEquals(MeasureActivity.class.getName(), measure.getComponent().getClassName());
        // The blood pressure task is the TEST task with kpiCode XY; its id travels as planTaskId.
        assertEquals(task(AppFlow.userId(), "TEST", "XY").path("taskId").asText(), measure.getStringExtra("planTaskId"));
        row(list, "记饮食").performClick();
        assertEquals(NewAddMealActivity.class.getName(), shadowOf(today).getNextStartedActivity().getComponent().getClassName());
        row(list, "做运动").performClick();
        assertEquals(AddSportActivity.class.getName(), shadowOf(today).getNextStartedActivity().getComponent().getClassName());

        // 记录服药：打开健康计划的用药分页，日期是任务的那天
        row(list, "记录服药").performClick();
        PlanActivity plan = next(PlanActivity.class);
        // Type 1 opens the plan on its medication page.
        assertEquals(1, plan.getIntent().getIntExtra("type", 0));
        // The task is today's, so the plan opens on today's date.
        assertEquals(DateUtils3.formatNow("yyyy-MM-dd"), plan.getIntent().getStringExtra("date"));

        // 复查：确认已复查后标为已完成
        row(list, "复查").performClick();
        // 复查 shows a popup instead of starting an activity; btn_todo confirms the review.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_todo).performClick();
        // row() lays the list out again on each check, so the re-bound row's new status can be
        // read.
        waitFor(() -> "已完成".contentEquals(((TextView) row(list, "复查").findViewById(R.id.tv_status)).getText()));
        assertEquals("2", task(AppFlow.userId(), "REVIEW").path("status").asText());
    }

    @Test
    public void aKpiChartShowsTheNewestReadingsAndLoadsOlderOnesAtItsEnd() {
        AppFlow.loggedIn("13813000005", 134);
        String userId = AppFlow.userId();
        // 25 天里每天量一次血氧
        for (int day = 0; day < 25; day++) {
            // One reading per day, going back from today, at 08:30.
            String time = DateUtils3.addDays(DateUtils3.formatNow("yyyy-MM-dd"), -day) + " 08:30:00";
            // Values run 90 to 99 and then repeat, from day % 10.
            String oxy = String.valueOf(90 + day % 10);
            AppFlow.succeeds(cb -> TestDataRequests.addOxyTestData(cb, userId, time, oxy, "70", null, "1", null));
        }
        // All 25 rows must be on the backend before the chart loads.
        waitFor(() -> server.store().table("userTestData").stream()
                .filter(r -> r.path("userId").asText().equals(userId)).count() == 25);

        // 健康计划的监测图表点开的详情: extra "type" 为指标代码
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthChartDetailActivity.class).putExtra("type", "OXY");
        HealthChartDetailActivity chart = Robolectric.buildActivity(HealthChartDetailActivity.class, intent).setup().get();
        RecyclerView columns = chart.findViewById(R.id.chart_detail_view).findViewById(R.id.recyclerview);
        // The first page holds 20 of the 25 columns.
        waitFor(() -> columns.getAdapter() != null && columns.getAdapter().getItemCount() == 20);

        // 滑到最早的一列时加载下一页
        columns.scrollToPosition(19);
        columns.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        columns.layout(0, 0, 1080, 800);
        // The second page adds the remaining 5, giving 20 + 5 = 25.
        waitFor(() -> columns.getAdapter().getItemCount() == 25);
    }

    @Test
    public void holdingAUrineColumnWithOnlyTheDayVolumeDoesNotCrash() {
        AppFlow.loggedIn("13892000001", 902);
        String userId = AppFlow.userId();
        // 记尿量每次只记白天或夜间一个值
        AppFlow.succeeds(cb -> TestDataRequests.addNlTestData(cb, userId, DateUtils3.formatNow("yyyy-MM-dd"), "1", "800", "1", null));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthChartDetailActivity.class).putExtra("type", "NL");
        HealthChartDetailActivity chart = Robolectric.buildActivity(HealthChartDetailActivity.class, intent).setup().get();
        RecyclerView columns = chart.findViewById(R.id.chart_detail_view).findViewById(R.id.recyclerview);
        // The measure and layout below bind the seven columns so position 6 has a holder.
        waitFor(() -> columns.getAdapter() != null);
        columns.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        columns.layout(0, 0, 1080, 800);

        // 不足 7 列时记录在最后一列; 按住 200ms 打开这一列的详情
        View column = columns.findViewHolderForAdapterPosition(6).itemView;
        // A DOWN at time 0 followed by 300 ms of main looper time passes the 200 ms hold, so the
        // detail opens before the UP at 300.
        column.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        column.dispatchTouchEvent(MotionEvent.obtain(0, 300, MotionEvent.ACTION_UP, 10, 10, 0));
        // The test passes if running the pending work raises nothing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 健康标签页上选一天 (日期对话框) */
    private static void pickDay(MainActivity main, int days) {
        // tv_date opens the date dialog, which is read back as the latest AlertDialog.
        click(main, R.id.tv_date);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Calendar day = Calendar.getInstance();
        // days is an offset from today: 1 for tomorrow, −1 for yesterday, 0 for today.
        day.add(Calendar.DAY_OF_MONTH, days);
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR),
                day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The positive button applies the date and reloads the tab's tasks.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private ObjectNode task(String userId, String code) {
        // Tasks with no indicator are matched by an empty kpiCode; asText on a missing Jackson
        // field returns "", so rows without the field match too.
        return task(userId, code, "");
    }

    /** 用户今天的一个任务 */
    private ObjectNode task(String userId, String code, String kpiCode) {
        for (ObjectNode task : server.store().table("userHealthyTasks")) {
            // A row matches only on the same user, code and kpiCode and an excTime that starts
            // with today's date, so the lookup ignores other days' tasks.
            if (task.path("userId").asText().equals(userId) && task.path("code").asText().equals(code)
                    && task.path("kpiCode").asText().equals(kpiCode)
                    && task.path("excTime").asText().startsWith(DateUtils3.formatNow("yyyy-MM-dd"))) {
                return task;
            }
        }
        // No match fails the test with the task code.
        throw new AssertionError("no task " + code);
    }

    @Test
    public void thePlansDaysAndTheRecordsRules() {
        MainActivity main = AppFlow.loggedIn("13813000006", 135);
        ListView tasks = healthTab(main);
        String userId = AppFlow.userId();

        // 明天：只有每天的任务，未开始的任务点了不打开什么
        pickDay(main, 1);
        // Tomorrow has only the six daily tasks.
        waitFor(() -> "任务 6    已完成 0".contentEquals(((TextView) main.findViewById(R.id.tv_task)).getText()));
        assertEquals("未开始", ((TaskItem) tasks.getAdapter().getItem(0)).statusName);
        tasks.performItemClick(null, 0, 0);
        waitFor(() -> true);
        // A task that has not started opens nothing when clicked.
        assertNull(shadowOf(main).getNextStartedActivity());

        // 注册前一天还没有计划
        pickDay(main, -1);
        // The day before registration has no plan: a toast appears and the list empties.
        waitFor(() -> ShadowToast.showedToast("该日期还没有健康计划"));
        assertEquals(0, tasks.getAdapter().getCount());

        // 记运动：先选运动，再填分钟数 (空着不保存)；当天满 30 分钟任务才算完成
        AddSportActivity sport = Robolectric.buildActivity(AddSportActivity.class).setup().get();
        ListView sports = sport.findViewById(R.id.lv_sports);
        waitFor(() -> sports.getAdapter() != null);
        // Saving with no sport chosen gives the choose-sport toast, which is checked before the
        // minutes.
        click(sport, R.id.btn_save);
        assertEquals(sport.getString(R.string.add_sport_choose), ShadowToast.getTextOfLatestToast());
        sports.performItemClick(null, 0, 0);
        click(sport, R.id.btn_save);
        // With a sport chosen but no minutes, the save is refused with the input toast.
        assertEquals(sport.getString(R.string.add_sport_input_times), ShadowToast.getTextOfLatestToast());
        AppFlow.type(sport, R.id.et_sport_times, "20");
        click(sport, R.id.btn_save);
        waitFor(sport::isFinishing);
        // 20 minutes is under the 30-minute goal, so the task status is "1", not "2".
        assertEquals("1", task(userId, "SPORTS").path("status").asText());
        AddSportActivity more = Robolectric.buildActivity(AddSportActivity.class).setup().get();
        ListView moreSports = more.findViewById(R.id.lv_sports);
        waitFor(() -> moreSports.getAdapter() != null);
        moreSports.performItemClick(null, 2, 2);
        AppFlow.type(more, R.id.et_sport_times, "15");
        click(more, R.id.btn_save);
        waitFor(more::isFinishing);
        // 20 + 15 = 35 minutes reach the 30-minute goal, and the status becomes "2".
        assertEquals("2", task(userId, "SPORTS").path("status").asText());

        // 记饮食：描述不能空，日期不能晚于今天
        NewAddMealActivity meal = Robolectric.buildActivity(NewAddMealActivity.class).setup().get();
        click(meal, R.id.tv_save);
        // An empty description is refused first.
        assertEquals("请输入或选择饮食信息！", ShadowToast.getTextOfLatestToast());
        // iv_after moves the date one day forward, past today.
        click(meal, R.id.iv_after);
        AppFlow.type(meal, R.id.et_desc, "一碗粥");
        click(meal, R.id.tv_save);
        // With a description present, the future date is what gets rejected.
        assertEquals("所选日期不能超过当前日期！", ShadowToast.getTextOfLatestToast());
        waitFor(() -> true);
        // Neither refused save reached the backend.
        assertNull(server.store().find("userDiets", "userId", userId));
        assertEquals("1", task(userId, "NUTRITION").path("status").asText());
    }

    @Test
    public void theMoodHistoryListsTheMoodsRecorded() {
        AppFlow.loggedIn("13813000007", 136);
        String userId = AppFlow.userId();
        // A mood of 3 is recorded; the list row below shows it as 沮丧.
        AppFlow.succeeds(cb -> HealthPlanApi.addUserMoodRecord(cb, userId, 3));

        // 没有页面打开心理记录页，这里像 Android 一样按类名打开
        MoodListActivity moods = Robolectric.buildActivity(MoodListActivity.class).setup().get();
        // The inner ListView of the pull-to-refresh view holds the adapter.
        ListView list = ((PullToRefreshListView) moods.findViewById(R.id.plv_mood)).getRefreshableView();
        waitFor(() -> list.getAdapter() != null && AppFlow.shown(list) == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("沮丧", ((TextView) row.findViewById(R.id.tv_mood)).getText().toString());
    }

    @Test
    public void theDrugTaskOpensTheDaysMedicinesAndIsDoneOnceEveryDoseIsTaken() {
        // 医院为这位用户开了每天 08:00 一次的处方 (data/archives.json)
        MainActivity main = AppFlow.loggedIn("13813000008", 137);
        ListView tasks = healthTab(main);
        int drugs = 0;
        while (!"DRUGS".equals(((TaskItem) tasks.getAdapter().getItem(drugs)).code)) {
            drugs++;
        }
        tasks.performItemClick(null, drugs, drugs);
        PlanActivity plan = next(PlanActivity.class);
        // Both the prescribed drug and its 08:00 dose time must show before the dose can be taken.
        waitFor(() -> AppFlow.hasText(plan.getWindow().getDecorView(), "缬沙坦胶囊")
                && AppFlow.hasText(plan.getWindow().getDecorView(), "08:00"));
        // 唯一的一次服药
        click(plan, R.id.tv_take);
        // The dose's label changes to 已服用 after the take request.
        waitFor(() -> AppFlow.hasText(plan.getWindow().getDecorView(), "已服用"));

        // Picking today again reloads the health tab, so its header and rows show the new status.
        pickDay(main, 0);
        // Taking the one dose completes the drug task, so the done count is 1.
        waitFor(() -> "任务 8    已完成 1".contentEquals(((TextView) main.findViewById(R.id.tv_task)).getText()));
        assertEquals("已完成", ((TaskItem) tasks.getAdapter().getItem(drugs)).statusName);
        assertEquals("2", task(AppFlow.userId(), "DRUGS").path("status").asText());
    }

    /** 健康计划页换到某个分页 */
    private static void tab(PlanActivity plan, int id) {
        ((RadioButton) plan.findViewById(id)).performClick();
        // 分页的请求带着加载框，等它关上
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void planTabsLoadTheUsersPlanAndAMoodAndASportRecordedShowOnReload() {
        MainActivity main = AppFlow.loggedIn("13813000002", 131);
        healthTab(main);
        click(main, R.id.rl_health_plan);
        PlanActivity plan = next(PlanActivity.class);
        String userId = AppFlow.userId();
        WebView all = plan.findViewById(R.id.wv_all);
        // The overview tab is a WebView whose URL ends with the user's id.
        assertTrue(shadowOf(all).getLastLoadedUrl().endsWith("userHealthyPlanDets.htm?id=" + userId));

        // 心情：选一个，保存后再打开只读地显示它
        tab(plan, R.id.rb_mentality);
        click(plan, R.id.rb_mood2);
        // Saving a mood writes a userMoods row and makes the choices unclickable.
        waitFor(() -> !server.store().table("userMoods").isEmpty()
                && !plan.findViewById(R.id.rb_mood2).isClickable());
        tab(plan, R.id.rb_pandect);
        // Leaving the tab and coming back reloads it, showing the saved mood checked and
        // read-only.
        tab(plan, R.id.rb_mentality);
        waitFor(() -> ((RadioButton) plan.findViewById(R.id.rb_mood2)).isChecked()
                && !plan.findViewById(R.id.rb_mood1).isClickable());

        // 运动：目标和推荐，记一次运动，回来后显示
        tab(plan, R.id.rb_sport);
        // The sport tab shows the 30-minute daily goal.
        waitFor(() -> "目标30分钟".contentEquals(((TextView) plan.findViewById(R.id.tv_goal1)).getText()));
        click(plan, R.id.ll_bottom);
        AddSportActivity add = next(AddSportActivity.class);
        ListView sports = add.findViewById(R.id.lv_sports);
        waitFor(() -> sports.getAdapter() != null);
        // Item 1 is 慢跑, as the listed record below confirms.
        sports.performItemClick(null, 1, 1);
        AppFlow.type(add, R.id.et_sport_times, "35");
        click(add, R.id.btn_save);
        waitFor(add::isFinishing);
        tab(plan, R.id.rb_pandect);
        tab(plan, R.id.rb_sport);
        // After the tab reloads, the 35 minutes just saved show as completed.
        waitFor(() -> "35".contentEquals(((TextView) plan.findViewById(R.id.tv_completed_num)).getText()));
        LinearLayout done = plan.findViewById(R.id.ll_sport_hor_list);
        assertEquals("慢跑", ((TextView) done.getChildAt(0).findViewById(R.id.tv_sport_name)).getText().toString());

        // 心情和运动的当天任务随之完成
        assertEquals("2", task(userId, "MENTALITY").path("status").asText());
        // 35 minutes reach the 30-minute goal, so the sport task is done with status "2".
        assertEquals("2", task(userId, "SPORTS").path("status").asText());

        // 监测计划、随访计划
        tab(plan, R.id.rb_test);
        // The monitoring plan lists two items.
        waitFor(() -> listOf(plan).getAdapter() != null && listOf(plan).getAdapter().getCount() == 2);
        tab(plan, R.id.rb_follow_up);
        // The follow-up plan lists one.
        waitFor(() -> listOf(plan).getAdapter() != null && listOf(plan).getAdapter().getCount() == 1);
    }

    /** 运动分页换到前一天：那天没有运动，不再列出今天的 */
    @Test
    public void theSportTabSteppedToADayWithoutSportsListsNone() {
        MainActivity main = AppFlow.loggedIn("13873000003", 733);
        String userId = AppFlow.userId();
        // One sport of type "2" for 20 minutes is recorded today before the plan opens.
        AppFlow.succeeds(cb -> HealthPlanApi.addUserSportsRecord(cb, userId, "2", "20", DateUtils3.formatNow("yyyy-MM-dd")));
        healthTab(main);
        click(main, R.id.rl_health_plan);
        PlanActivity plan = next(PlanActivity.class);
        tab(plan, R.id.rb_sport);
        LinearLayout done = plan.findViewById(R.id.ll_sport_hor_list);
        // Today's tab lists that one sport.
        waitFor(() -> done.getChildCount() == 1);

        click(plan, R.id.iv_before);
        // Stepping back a day shows 0 completed minutes.
        waitFor(() -> "0".contentEquals(((TextView) plan.findViewById(R.id.tv_completed_num)).getText()));
        // The row from today must be removed, not left in the list.
        assertEquals(0, done.getChildCount());
    }

    /** 当前显示的监测或随访分页的列表 */
    private static ListView listOf(PlanActivity plan) {
        // Each plan page is a fragment; the one that is visible and has lv_list is the current
        // monitoring or follow-up page.
        for (Fragment f : plan.getSupportFragmentManager().getFragments()) {
            if (f.isVisible() && f.getView() != null && f.getView().findViewById(R.id.lv_list) != null) {
                return f.getView().findViewById(R.id.lv_list);
            }
        }
        // Null when no visible page has lv_list, such as before the page's view exists.
        return null;
    }
}
