/*
 * Checks that the measure pages and health tasks refuse bad input and tasks that can no longer be
 * used. measure opens a measure page directly by its type number, and refused presses confirm and
 * compares the latest toast, so each refusal is checked by its exact message. Task tests go
 * through the home page's task list, where openTaskPopup taps the first task card and returns the
 * popup it raised.
 */
package com.lorletor.user.record;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.type;
import static com.lorletor.user.AppFlow.waitFor;
import static com.lorletor.user.record.ManualEntryTest.addTask;
import static com.lorletor.user.record.ManualEntryTest.lastReading;
import static com.lorletor.user.AppFlow.userId;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;

import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 录入与任务的规则：空值、越界、舒张压不低于收缩压被拒，不存在的记录；过期的心电任务不能再测；复查任务
 */
@RunWith(RobolectricTestRunner.class)
public class RecordRulesTest extends AppTest {

    /** 历史记录页右上角按类型打开测量页 (没有任务) */
    private static MeasureActivity measure(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeasureActivity.class).putExtra("type", type);
        MeasureActivity measure = Robolectric.buildActivity(MeasureActivity.class, intent).setup().get();
        // Lets the page's posted start-up work run before the test types into it.
        shadowOf(Looper.getMainLooper()).idle();
        return measure;
    }

    private static void refused(MeasureActivity measure, String toast) {
        click(measure, R.id.tv_sure);
        // The toast is posted through the main looper, so the looper is drained before the latest
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongEntriesAreRefused() {
        AppFlow.loggedIn("13808000031", 187);
        MeasureActivity xl = measure(2);
        refused(xl, "请输入心率！");
        type(xl, R.id.et_heartRate, "250");
        refused(xl, "请输入1-200的心率值！");
        MeasureActivity xz = measure(4);
        // On the lipid page, rb_write is chosen and the looper idled before any value is typed.
        click(xz, R.id.rb_write);
        shadowOf(Looper.getMainLooper()).idle();
        refused(xz, "请至少输入一项血脂值！");
        type(xz, R.id.et_tg, "0");
        refused(xz, "血脂值不能为0！");
        MeasureActivity hx = measure(8);
        type(hx, R.id.et_breath, "120");
        refused(hx, "请输入1-100的呼吸频率！");
        MeasureActivity flsz = measure(10);
        type(flsz, R.id.et_flsz, "380");
        refused(flsz, "请选择测量时段！");
        // None of the refused entries reached the backend, so the user still has no stored
        // reading.
        assertNull(lastReading(userId()));
        xl.finish();
        xz.finish();
        hx.finish();
        flsz.finish();
        // 不存在的记录：结果页显示服务端的说明
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BreathResultActivity.class).putExtra("testId", "999999");
        BreathResultActivity result = Robolectric.buildActivity(BreathResultActivity.class, intent).setup().get();
        waitFor(() -> ShadowToast.showedToast("测量记录不存在"));
        result.finish();
    }

    @Test
    public void bloodPressureMustBeAboveDiastolic() {
        MainActivity main = AppFlow.loggedIn("13808000032", 188);
        MeasureActivity measure = ManualEntryTest.openTask(main, "XY", true);
        waitFor(() -> measure.findViewById(R.id.et_ssy) != null);
        // 90 over 95 has the diastolic higher and is refused with the ordering message.
        type(measure, R.id.et_ssy, "90");
        type(measure, R.id.et_szy, "95");
        type(measure, R.id.et_heartRate, "70");
        refused(measure, "舒张压应小于收缩压！");
        // With systolic 30 and diastolic still 95, the range message is shown rather than the
        // ordering one, so the range check runs first.
        type(measure, R.id.et_ssy, "30");
        refused(measure, "请输入40-300的收缩压！");
        // Each refusal leaves the measure page open.
        assertTrue(!measure.isFinishing());
    }

    @Test
    public void expiredEcgTaskAndReview() {
        MainActivity main = AppFlow.loggedIn("13808000033", 189);
        String userId = userId();
        // An ECG task that the home page treats as expired.
        String ecg = addTask(userId, "XD", true);
        // 过期的心电任务在首页只提示，不打开测量页
        openTaskPopup(main, null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Rewrites the same task row in place into a review task with an empty kpiCode, so the
        // home list next shows it with its content text.
        Backend.get().store().find("userHealthyTasks", "taskId", ecg).put("kpiCode", "").put("code", "REVIEW")
                .put("taskCon", "血常规");
        // 复查任务：点“已复查”后服务端记下完成
        PopupWindow review = openTaskPopup(main, "血常规");
        review.getContentView().findViewById(R.id.btn_todo).performClick();
        // Status 2 on the task row is what the server writes once the review is marked done.
        waitFor(() -> "2".equals(Backend.get().store().find("userHealthyTasks", "taskId", ecg).path("status").asText()));
    }

    /** 刷新首页，等第一条任务 (显示 text 时) 出现后点开它 */
    private static PopupWindow openTaskPopup(MainActivity main, String text) {
        // Going back brings the home screen to the front, so its task list can be read and tapped.
        AppFlow.backTo(main);
        RecyclerView tasks = main.findViewById(R.id.task_column).findViewById(R.id.recyclerview_type);
        // Waits until the task list has an adapter and at least one card. When text is given, it
        // also waits until the first card shows that text, so a card from before the store change
        // is not tapped.
        waitFor(() -> tasks.getAdapter() != null && tasks.getChildCount() > 0
                && (text == null || shows(tasks.getChildAt(0), text)));
        tasks.getChildAt(0).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Depth-first search of a view tree for a TextView whose text equals text exactly. Returns
     * false for every other kind of view.
     */
    private static boolean shows(android.view.View view, String text) {
        if (view instanceof android.widget.TextView) {
            return text.equals(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
