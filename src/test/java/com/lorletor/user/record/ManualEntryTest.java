/*
 * Drives the app under Robolectric through manual measurement entry. Each test logs in, seeds a
 * health task or uses a home target, fills the entry page and saves. It then checks the row the
 * in-process backend stored and the result page that opens. openTask waits for the login traffic
 * to settle, replaces the user's tasks through addTask, and re-enters the home page through
 * openFirstTask so the task column reloads with the new task. saved and countdown wait for the
 * stored row and then run the popup's countdown so that the next activity is started.
 */
package com.lorletor.user.record;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.userId;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.type;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;


import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.record.fragment.WriteXYangFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 手动录入各类测量值：从首页或任务进入 MeasureActivity，填写、保存、积分弹窗倒计时后进入结果页
 */
@RunWith(RobolectricTestRunner.class)
public class ManualEntryTest extends AppTest {

    /** 用户最近保存的一条测量记录 */
    static ObjectNode lastReading(String userId) {
        // Scans the table from its end so that the most recently added row for the user is
        // returned. Returns null when the user has no row, which callers poll for with waitFor.
        List<ObjectNode> rows = Backend.get().store().table("userTestData");
        for (int i = rows.size() - 1; i >= 0; i--) {
            // path does not return null for a row without a userId field, so such a row is skipped
            // instead of throwing.
            if (rows.get(i).path("userId").asText().equals(userId)) {
                return rows.get(i);
            }
        }
        return null;
    }

    /** 保存成功的积分弹窗 (签到积分应答后才弹出) 倒计时 3 秒 */
    static void countdown() {
        // Polls until the application's latest popup exists and is showing, so the clock is only
        // advanced once the countdown has actually started.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // Advances the main looper in five one-second steps, which covers the three-second
        // countdown with room to spare. The activity the popup starts is then queued for the
        // following next() call.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        }
    }

    /** 护理团队给用户排的今日测量任务 (expired: 今天零点的、已过期的任务)；用户已购买含健康计划的服务 */
    static String addTask(String userId, String kpiCode, boolean expired) {
        Backend.holdService(userId, null);
        // 护理团队把用户今天的计划换成这一个任务
        Backend.get().store().table("userHealthyTasks").removeIf(t -> userId.equals(t.path("userId").asText()));
        // The task is built as a plain JSON row with the fields the home task list reads. nextId
        // gives an id unique within userHealthyTasks, which is stored as a string.
        ObjectNode task = com.lorletor.server.Store.JSON.createObjectNode();
        String taskId = String.valueOf(Backend.get().store().nextId("userHealthyTasks"));
        task.put("taskId", taskId);
        task.put("userId", userId);
        task.put("code", "TEST");
        task.put("kpiCode", kpiCode);
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // excTime is one minute before now in yyyy-MM-dd HH:mm:ss form, so the task is already
        // due. For example, at 10:00:30 it stores 09:59:30.
        String aMinuteAgo = format.format(new java.util.Date(System.currentTimeMillis() - 60000L));
        task.put("excTime", aMinuteAgo);
        // 过期的任务存为过期 ("3")：一天里的哪个钟点跑测试都一样
        task.put("status", expired ? "3" : "1");
        Backend.get().store().table("userHealthyTasks").add(task);
        return taskId;
    }

    /** 登录后加一个任务，像回到应用一样刷新首页，点开首页今日任务中的它 */
    static MeasureActivity openTask(MainActivity main, String kpiCode, boolean expired) {
        // The user id is read before the task is added so that addTask targets the account shown
        // in main.
        String userId = AppFlow.userId();
        // 登录时首页的请求答完, 服务端不在读任务表时再改它
        AppFlow.settle();
        addTask(userId, kpiCode, expired);
        return openFirstTask(main);
    }

    /**
     * Brings main back to the front so it refetches, and lays the task column out until its first
     * row exists. It then clicks that row and returns the MeasureActivity started once its task
     * has loaded. Only the first row is opened, so callers rely on addTask leaving exactly one
     * task.
     */
    static MeasureActivity openFirstTask(MainActivity main) {
        // 登录时的首页应答先到, 回到应用时的刷新应答后到, 任务列才是新的
        AppFlow.backTo(main);
        RecyclerView tasks = main.findViewById(R.id.task_column).findViewById(R.id.recyclerview_type);
        waitFor(() -> {
            // 任务列整个排出来，第一项有视图
            tasks.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            // Measuring and laying out inside each poll makes the RecyclerView bind rows for its
            // current adapter data. Without this, getChildCount stays 0 even when the adapter is
            // set.
            tasks.layout(0, 0, 1080, 2000);
            return tasks.getAdapter() != null && tasks.getChildCount() > 0;
        });
        tasks.getChildAt(0).performClick();
        // The row click starts MeasureActivity, and next returns it as the page under test.
        MeasureActivity measure = next(MeasureActivity.class);
        // 任务加载完才按任务状态放上测量或填写页
        waitFor(() -> !measure.isNewTask);
        return measure;
    }

    @Test
    public void heartRateTaskThenResult() {
        // Each test logs in its own account, and lastReading filters by userId, so rows and tasks
        // left by other tests are not mixed in.
        MainActivity main = AppFlow.loggedIn("13808000012", 82);
        // For a heart rate task no switch to the write tab is needed; et_heartRate appears
        // directly.
        MeasureActivity measure = openTask(main, "XL", false);
        waitFor(() -> measure.findViewById(R.id.et_heartRate) != null);
        type(measure, R.id.et_heartRate, "72");
        click(measure, R.id.tv_sure);
        String userId = AppFlow.userId();
        waitFor(() -> lastReading(userId) != null);
        ObjectNode row = lastReading(userId);
        // The typed 72 is stored as text under the XL_SUB key of testValue.
        assertEquals("72", row.path("testValue").path("XL_SUB").asText());
        countdown();
        // 当天第一次保存测量得到积分 (attendanceService.attendance)
        View score = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.SaveSuccess_tvAddScore);
        assertEquals(View.VISIBLE, score.getVisibility());
        // 结果页按 testId 加载 (其 SimpleResponseCallback 的成功码是隐藏的 "" 字面量, 值不显示)
        XLResultActivity result = next(XLResultActivity.class);
        assertEquals(row.path("testDataId").asText(), result.getIntent().getStringExtra("testId"));
        // Completing the measurement moves the task's status from "1" to "2". find returns the
        // user's only task, because addTask removed the others.
        assertEquals("2", Backend.get().store().find("userHealthyTasks", "userId", userId).path("status").asText());
        // 已完成的任务再点开时直接进入结果页
        openFirstTask(main);
        assertEquals(row.path("testDataId").asText(), next(XLResultActivity.class).getIntent().getStringExtra("testId"));
    }


    /** 保存后等到服务端收下这条测量，弹窗倒计时结束 */
    static ObjectNode saved() {
        // The row must be stored before the countdown runs. It is looked up again afterwards, so
        // the returned node is the latest row for the user.
        String userId = userId();
        waitFor(() -> lastReading(userId) != null);
        countdown();
        return lastReading(userId);
    }

    @Test
    public void lipidsByHand() {
        MainActivity main = AppFlow.loggedIn("13808000013", 83);
        MeasureActivity measure = openTask(main, "XZ", false);
        // 待测量的任务先显示设备测量，切到“填写”
        click(measure, R.id.rb_write);
        waitFor(() -> measure.findViewById(R.id.et_tc) != null);
        type(measure, R.id.et_tc, "5.8");
        type(measure, R.id.et_hdl_c, "1.2");
        click(measure, R.id.tv_sure);
        ObjectNode row = saved();
        // Only TC and HDL-C were typed, so TG is missing from testValue rather than stored as an
        // empty field.
        assertEquals(5.8, row.path("testValue").path("TC").asDouble(), 0.001);
        assertTrue(!row.path("testValue").has("TG"));
        XZResultActivity result = next(XZResultActivity.class);
        TextView tc = result.findViewById(R.id.tv_tc);
        waitFor(() -> "5.8".equals(tc.getText().toString()));
        // The derived field is TC divided by HDL-C: 5.8 / 1.2 = 4.83, shown to one decimal as 4.8.
        assertEquals("4.8", ((TextView) result.findViewById(R.id.tv_tc_hdl_c)).getText().toString());
    }

    @Test
    public void oxygenByHand() {
        MainActivity main = AppFlow.loggedIn("13808000014", 84);
        MeasureActivity measure = openTask(main, "OXY", false);
        click(measure, R.id.rb_write);
        waitFor(() -> measure.findViewById(R.id.et_oxy) != null);
        type(measure, R.id.et_oxy, "97");
        type(measure, R.id.et_pulse, "66");
        click(measure, R.id.tv_sure);
        // The saturation is stored under OXY_SUB, while the pulse of 66 is checked on the result
        // page.
        assertEquals("97", saved().path("testValue").path("OXY_SUB").asText());
        XYangResultActivity result = next(XYangResultActivity.class);
        TextView pulse = result.findViewById(R.id.tv_mb_value);
        waitFor(() -> "66".equals(pulse.getText().toString()));
        assertEquals("正常", ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void breathByHandThenSymptom() {
        MainActivity main = AppFlow.loggedIn("13808000015", 85);
        MeasureActivity measure = openTask(main, "HX", false);
        waitFor(() -> measure.findViewById(R.id.et_breath) != null);
        type(measure, R.id.et_breath, "24");
        click(measure, R.id.tv_sure);
        ObjectNode row = saved();
        BreathResultActivity result = next(BreathResultActivity.class);
        TextView value = result.findViewById(R.id.tv_value);
        // The rate is shown with its unit suffix, and 24 breaths per minute is rated 偏高.
        waitFor(() -> "24次/分钟".equals(value.getText().toString()));
        assertEquals("偏高", ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
        type(result, R.id.et_symptom, "气短");
        click(result, R.id.tv_save);
        // The poll reads the node returned by saved(), which the symptom save updates in the
        // store.
        waitFor(() -> "气短".equals(row.path("symptom").asText()));
    }

    @Test
    public void urineByHand() {
        MainActivity main = AppFlow.loggedIn("13808000016", 86);
        MeasureActivity measure = openTask(main, "NL", false);
        waitFor(() -> measure.findViewById(R.id.tv_sure) != null);
        // rb_night selects the night slot. No amount is typed: clicking writeNL_rlNL takes the
        // form's value, which is stored as 400 under NL_SUB_NIGHT.
        click(measure, R.id.rb_night);
        click(measure, R.id.writeNL_rlNL);
        click(measure, R.id.tv_sure);
        ObjectNode row = saved();
        assertEquals("400", row.path("testValue").path("NL_SUB_NIGHT").asText());
        // Urine has no result page here; saving finishes the measure activity instead.
        assertTrue(measure.isFinishing());
    }

    @Test
    public void glucoseByHandThenNotesAndPhoto() throws Exception {
        MainActivity main = AppFlow.loggedIn("13808000017", 87);
        // 待测量的血糖任务先进入设备测量 (那里停在隐藏的 "" 设备类型上)；已过期的任务只能手动填写
        MeasureActivity measure = openTask(main, "XT", true);
        waitFor(() -> measure.findViewById(R.id.writeXT_rlXt) != null
                && "空腹".equals(((TextView) measure.findViewById(R.id.tv_time_period)).getText().toString()));
        click(measure, R.id.writeXT_rlXt);
        click(measure, R.id.tv_sure);
        ObjectNode row = saved();
        assertEquals("5.0", row.path("testValue").path("XT_KF").asText());
        XTResultActivity result = next(XTResultActivity.class);
        TextView value = result.findViewById(R.id.tv_xt_num);
        waitFor(() -> "5.0".equals(value.getText().toString()));
        // 饮食备注和一张照片
        click(result, R.id.iv_add_xtdesc);
        click(result, R.id.btn_load_picture);
        java.io.File png = new java.io.File(result.getCacheDir(), "meal.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Hands back a 20x20 PNG, written to the cache dir just before, as the result of the
        // picker that btn_load_picture started. ll_xt_imgs then gains one thumbnail.
        shadowOf(result).receiveResult(
                shadowOf(result).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.fromFile(png)));
        android.widget.LinearLayout images = result.findViewById(R.id.ll_xt_imgs);
        waitFor(() -> images.getChildCount() == 1);
        click(result, R.id.rl_add_diet);
        type(result, R.id.et_foot_desc, "燕麦粥");
        click(result, R.id.btn_result_save);
        waitFor(() -> "燕麦粥".equals(row.path("diet").asText()) && row.path("picUrls").size() == 1);
        // Everything up to "/files/" is stripped from the stored URL to leave the key the store's
        // file map uses. For example, ".../files/a.png" becomes "a.png".
        byte[] photo = Backend.get().store().file(row.path("picUrls").get(0).asText().replaceFirst(".*/files/", ""));
        assertTrue(photo != null && photo.length > 0);
        // 运动前后、其他备注
        click(result, R.id.rl_add_sport);
        click(result, R.id.tv_before_sport);
        // Choosing tv_before_sport is stored as sportsSituation "1" without a separate save
        // button.
        waitFor(() -> "1".equals(row.path("sportsSituation").asText()));
        click(result, R.id.rl_add_other);
        type(result, R.id.et_other_desc, "感冒");
        click(result, R.id.btn_other_save);
        waitFor(() -> "感冒".equals(row.path("othersSituation").asText()));
    }

    @Test
    public void peakFlowByHand() {
        MainActivity main = AppFlow.loggedIn("13808000018", 88);
        MeasureActivity measure = openTask(main, "FLSZ", false);
        waitFor(() -> measure.findViewById(R.id.et_flsz) != null);
        type(measure, R.id.et_flsz, "420");
        // rl_period opens a list dialog. The one-element array lets the lambda hand the dialog
        // out, since a lambda cannot assign a local variable.
        click(measure, R.id.rl_period);
        android.app.AlertDialog[] periods = new android.app.AlertDialog[1];
        waitFor(() -> (periods[0] = ShadowAlertDialog.getLatestAlertDialog()) != null);
        // Choosing list position 1 is stored as testTimeId "2".
        shadowOf(periods[0]).clickOnItem(1);
        click(measure, R.id.tv_sure);
        ObjectNode row = saved();
        assertEquals("420", row.path("testValue").path("FLSZ_SUB").asText());
        assertEquals("2", row.path("testTimeId").asText());
        // 当日峰流速值页按 testDataId 加载 (其 SimpleResponseCallback 的成功码是隐藏的 "")
        assertEquals(row.path("testDataId").asText(), next(FlszResultActivity.class).getIntent().getStringExtra("testDataId"));
    }

    @Test
    public void temperatureByHand() {
        MainActivity main = AppFlow.loggedIn("13808000019", 89);
        MeasureActivity measure = openTask(main, "TEM", false);
        click(measure, R.id.rb_write);
        waitFor(() -> measure.findViewById(R.id.writeTemperature_rlTW) != null);
        click(measure, R.id.writeTemperature_rlTW);
        click(measure, R.id.writeTemperature_tv_sure);
        // 服务端收下体温；保存回调是 SimpleResponseCallback，其成功码是隐藏的 ""，弹窗不出现
        String userId = userId();
        waitFor(() -> lastReading(userId) != null);
        // No value is typed: tapping writeTemperature_rlTW takes the form's value, which is stored
        // as 36.0.
        assertEquals("36.0", lastReading(userId).path("testValue").path("TEM_SUB").asText());
        ObjectNode row = lastReading(userId);
        // 已完成的任务打开体温结果页，可修改症状
        openFirstTask(main);
        TemperatureResultActivity result = next(TemperatureResultActivity.class);
        TextView value = result.findViewById(R.id.tv_value);
        waitFor(() -> "36.0℃".equals(value.getText().toString()));
        // The symptom field starts empty, so the typed text is the only content saved.
        assertEquals("", ((TextView) result.findViewById(R.id.et_symptom)).getText().toString());
        type(result, R.id.et_symptom, "畏寒");
        click(result, R.id.tv_save);
        waitFor(() -> "畏寒".equals(row.path("symptom").asText()));
    }

    @Test
    public void bloodPressureSession() {
        MainActivity main = AppFlow.loggedIn("13808000020", 180);
        MeasureActivity measure = openTask(main, "XY", true);
        waitFor(() -> measure.findViewById(R.id.et_ssy) != null);
        type(measure, R.id.et_ssy, "150");
        type(measure, R.id.et_szy, "95");
        type(measure, R.id.et_heartRate, "80");
        click(measure, R.id.tv_sure);
        // Saving one reading opens XYTestActivity, a session list holding that single reading
        // instead of uploading it.
        XYTestActivity session = next(XYTestActivity.class);
        android.widget.ListView readings = session.findViewById(R.id.activityXYTest_mlv_data);
        assertEquals(1, readings.getAdapter().getCount());
        // 测量时段、身体状况的选项由 SimpleResponseCallback 加载，其成功码是隐藏的 ""：没有时段时提交被拒
        click(session, R.id.activityXYTest_tv_submit);
        // Running the main looper lets the submit's work finish before checking that nothing was
        // stored for the user.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, lastReading(userId()));
    }

    /** 以手动输入方式打开血氧测量：显示填写页，而不是设备测量 */
    @Test
    public void oxygenOpenedForManualInputShowsTheWritePage() {
        MainActivity main = AppFlow.loggedIn("13873000001", 731);
        // Type 7 with inputMode "1" opens MeasureActivity directly, without going through home or
        // a task.
        main.startActivity(new Intent(main, MeasureActivity.class).putExtra("type", 7).putExtra("inputMode", "1"));
        MeasureActivity measure = next(MeasureActivity.class);
        // Idling lets the fragment transaction commit before fl_measure is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WriteXYangFragment.class, measure.getSupportFragmentManager().findFragmentById(R.id.fl_measure).getClass());
    }

    /** 血糖记录全部加载后，每次滑到底都提示没有更多 */
    @Test
    public void glucoseRecordSaysNoMoreEachTimeItsEndIsReached() {
        MainActivity main = AppFlow.loggedIn("13873000002", 732);
        String userId = userId();
        for (int i = 0; i < 12; i++) {
            // Twelve fasting readings of 5.6 are stamped one minute apart going back from now: i =
            // 0 is now and i = 11 is eleven minutes earlier.
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - i * 60000L));
            AppFlow.succeeds(cb -> TestDataRequests.addXtTestData(cb, time, "XT_KF", "5.6", "1", userId, null, null));
        }
        Navigator.openBloodGlucoseRecord(main);
        BloodGlucoseRecordActivity record = next(BloodGlucoseRecordActivity.class);
        RecyclerView list = record.findViewById(R.id.fragmentBloodList_recyclerView);
        waitFor(() -> list.getAdapter() != null);
        // 列表只露出几行
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        // A 300-pixel-high layout shows only a few rows, so a large scroll reaches the end of the
        // list and triggers the load-more check.
        list.layout(0, 0, 1080, 300);
        list.scrollBy(0, 100000);
        assertEquals("没有更多数据咯", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes the second assertion need a new toast. Scrolling back to
        // the top and down again must trigger the end-of-list check once more.
        ShadowToast.reset();
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        assertEquals("没有更多数据咯", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void heightForWeighing() {
        MainActivity main = AppFlow.loggedIn("13808000024", 185);
        RecyclerView targets = main.findViewById(R.id.recycler_target);
        waitFor(() -> targets.getChildCount() == 4);
        // The home target list has four entries; the last one, at index 3, opens weighing.
        targets.getChildAt(3).findViewById(R.id.dash_view).performClick();
        MeasureActivity measure = next(MeasureActivity.class);
        // 还没有身高时，体重秤测量前先填身高
        android.content.Intent asked = shadowOf(measure).peekNextStartedActivityForResult().intent;
        ModifyHeightActivity height = next(ModifyHeightActivity.class);
        com.lorletor.user.record.view.PickValueView pick = height.findViewById(R.id.writeWeight_pickHeight);
        android.widget.NumberPicker wheel = firstWheel(pick);
        // Moving the first wheel from 1 to 2 changes the picked height to 161 cm.
        pick.onValueChange(wheel, 1, 2);
        assertEquals("161", ((TextView) height.findViewById(R.id.tv_height)).getText().toString());
        click(height, R.id.tv_save);
        assertTrue(height.isFinishing());
        // Delivers the height page's result code and data to measure by hand, matched to the
        // captured request.
        shadowOf(measure).receiveResult(asked, shadowOf(height).getResultCode(), shadowOf(height).getResultIntent());
        TextView stature = measure.findViewById(R.id.tv_stature);
        assertEquals("当前身高为161cm，是否要进行修改？>>", stature.getText().toString());
        // The profile keeps height in metres: 161 cm becomes "1.61".
        assertEquals("1.61", UserInfoManager.getUserInfo().user.userHeight);
    }

    /**
     * Depth-first search that returns the first NumberPicker in child order, or null when the tree
     * has none.
     */
    private static android.widget.NumberPicker firstWheel(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof android.widget.NumberPicker) {
                return (android.widget.NumberPicker) child;
            }
            if (child instanceof android.view.ViewGroup) {
                android.widget.NumberPicker found = firstWheel((android.view.ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void weightFromHomeTarget() {
        MainActivity main = AppFlow.loggedIn("13808000011", 81);
        MeasureActivity measure = saveWeightFromHomeTarget(main);
        ObjectNode row = lastReading(AppFlow.userId());
        assertEquals("TZ", row.path("kpiCode").asText());
        // Nothing is changed on the entry page, so the saved weight is 60.0 kg.
        assertEquals(60.0, row.path("testValue").path("TZ_SUB").asDouble(), 0.01);
        countdown();
        // Weight has no result page; the activity finishes after the countdown.
        assertTrue(measure.isFinishing());
    }

    @Test
    public void storedWeightWithHundredthsIsNotMisread() {
        MainActivity main = AppFlow.loggedIn("13818800001", 881);
        com.lorletor.user.model.UserInfo info = UserInfoManager.getUserInfo();
        // The profile weight is changed before the home target is opened, so the entry page starts
        // from 65.05.
        info.user.userWeight = "65.05";
        UserInfoManager.setUserInfo(info);
        saveWeightFromHomeTarget(main);
        // 65.05 的小数部分不是 5：存下 65.0，不是 65.5
        assertEquals(65.0, lastReading(AppFlow.userId()).path("testValue").path("TZ_SUB").asDouble(), 0.01);
    }

    /** 首页体重目标 → 手动录入 → 保存，等到读数存下 */
    private static MeasureActivity saveWeightFromHomeTarget(MainActivity main) {
        RecyclerView targets = main.findViewById(R.id.recycler_target);
        // Waits for the adapter and all four targets before clicking the last one, the weight
        // target.
        waitFor(() -> targets.getAdapter() != null && targets.getChildCount() == 4);
        targets.getChildAt(3).findViewById(R.id.dash_view).performClick();
        MeasureActivity measure = next(MeasureActivity.class);
        click(measure, R.id.rb_write);
        waitFor(() -> measure.findViewById(R.id.tv_save) != null);
        click(measure, R.id.tv_save);
        String userId = AppFlow.userId();
        // Returns once the row is stored but before the countdown; callers that need the popup's
        // outcome call countdown themselves.
        waitFor(() -> lastReading(userId) != null);
        return measure;
    }
}
