/*
 * Opens the result screen for a reading the way the home page does after a device measurement. A
 * task is added, a reading is uploaded through the app's request helpers with that taskId, and
 * openFirstTask taps the task so that the matching result activity starts. Each test then waits
 * for the first value to load and checks the other fields of the page. The glucose test instead
 * opens the read-only result page directly by testId.
 */
package com.lorletor.user.record;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.waitFor;
import static com.lorletor.user.record.ManualEntryTest.addTask;
import static com.lorletor.user.record.ManualEntryTest.openFirstTask;
import static com.lorletor.user.AppFlow.userId;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.record.bean.EcgResultBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 设备测量完成的任务 (读数按设备页的请求上传)，从首页再点开时进入各自的结果页，按 testId 显示读数、标记和建议
 */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest extends AppTest {

    @Test
    public void bloodPressureResult() {
        MainActivity main = AppFlow.loggedIn("13808000021", 181);
        // A reading of 150/96 with heart rate 78 is tied to the task, so tapping the task now
        // opens its result.
        String taskId = addTask(userId(), "XY", false);
        AppFlow.succeeds(cb -> TestDataRequests.addBloodPressureTestData(cb, 150, 96, 78, "2026-01-05 08:30:00", userId(), -1, "2", taskId, null, null));
        openFirstTask(main);
        XYResultActivity result = next(XYResultActivity.class);
        TextView ssy = result.findViewById(R.id.tv_ssy);
        // Systolic appears once the reading has loaded, and 150 over 96 is rated high.
        waitFor(() -> "150".equals(ssy.getText().toString()));
        assertEquals("96", ((TextView) result.findViewById(R.id.tv_szy)).getText().toString());
        assertEquals("偏高", ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
        assertEquals("无症状", ((TextView) result.findViewById(R.id.tv_symptom)).getText().toString());
        // The test count field is expected to be empty for this reading.
        assertEquals("", ((TextView) result.findViewById(R.id.tv_test_num)).getText().toString());
    }

    @Test
    public void ecgResultAndWave() {
        MainActivity main = AppFlow.loggedIn("13808000022", 182);
        String taskId = addTask(userId(), "XD", false);
        // ECG values go in as an EcgResultBean. HR shows on the result page, and HR together with
        // RR on the wave page.
        EcgResultBean ecg = new EcgResultBean();
        ecg.HR = 64;
        ecg.RR = 930;
        ecg.QRS = 90;
        ecg.rate = 250;
        ecg.bitmap = "10,20,30,20,10";
        ecg.results.add("窦性心律");
        AppFlow.succeeds(cb -> TestDataRequests.addEcgTestData(cb, userId(), "2026-01-05 09:00:00", "2", ecg, taskId));
        openFirstTask(main);
        EcgResultActivity result = next(EcgResultActivity.class);
        TextView rate = result.findViewById(R.id.tv_rate);
        waitFor(() -> "64".equals(rate.getText().toString()));
        // The wave view is opened from the result page and repeats the heart rate and the RR
        // interval.
        click(result, R.id.tv_ecg_view);
        EcgViewActivity wave = next(EcgViewActivity.class);
        assertEquals("64", ((TextView) wave.findViewById(R.id.tv_xl)).getText().toString());
        assertEquals("930", ((TextView) wave.findViewById(R.id.tv_rr)).getText().toString());
    }

    @Test
    public void weightResult() {
        MainActivity main = AppFlow.loggedIn("13808000023", 183);
        String taskId = addTask(userId(), "TZ", false);
        // Height 1.7 and weight 72.3 with no time. The result shows 170cm and a BMI of 72.3 / (1.7
        // × 1.7) = 72.3 / 2.89 ≈ 25.017, shown as 25.02 and rated high.
        AppFlow.succeeds(cb -> TestDataRequests.addWeightTestData(cb, null, 1.7, 72.3, userId(), taskId, "1"));
        openFirstTask(main);
        WeightResultActivity result = next(WeightResultActivity.class);
        TextView weight = result.findViewById(R.id.tv_weight_value);
        waitFor(() -> "72.3kg".equals(weight.getText().toString()));
        assertEquals("170cm", ((TextView) result.findViewById(R.id.tv_height)).getText().toString());
        assertEquals("25.02", ((TextView) result.findViewById(R.id.tv_bmi_value)).getText().toString());
        assertEquals("偏高", ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void glucoseReadOnlyResult() {
        AppFlow.loggedIn("13808000025", 186);
        AppFlow.succeeds(cb -> TestDataRequests.addXtTestData(cb, "2026-01-05 07:10:00", "XT_KF", "7.2", "1", userId(), null, null));
        // The user has just this one reading, so the first userTestData row for the user is that
        // reading.
        String testId = Backend.get().store().find("userTestData", "userId", userId()).path("testDataId").asText();
        // 健康档案的数值列表 (ValueMonthAdapter) 在不可写时这样打开血糖结果
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XTNoEditResultActivity.class);
        intent.putExtra("testId", testId);
        // isWrite false asks for the page that cannot be edited.
        intent.putExtra("isWrite", false);
        XTNoEditResultActivity result = Robolectric.buildActivity(XTNoEditResultActivity.class, intent).setup().get();
        TextView value = result.findViewById(R.id.tv_xt_num);
        // startsWith allows text after the value.
        waitFor(() -> value.getText().toString().startsWith("7.2"));
        // Fasting 7.2 is shown with its period label and rated high.
        assertEquals("空腹", ((TextView) result.findViewById(R.id.tv_test_time)).getText().toString());
        assertEquals("偏高", ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
        result.finish();
    }
}
