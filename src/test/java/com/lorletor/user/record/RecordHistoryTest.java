/*
 * Drives the record screens end to end against the in-process backend. Each test logs a user in,
 * writes readings through the app's own request helpers or straight into the store, opens a screen
 * the way the app does, and waits for the rows or URLs it should show. Static helpers here are
 * shared with other tests: readingId looks a reading up in the store, openHistoryFrom goes from a
 * result page to its history, testList passes the new-user guide, and daysAgo builds reading times
 * relative to now so the date-window checks keep holding.
 */
package com.lorletor.user.record;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.waitFor;
import static com.lorletor.user.record.HealthRecordActivityTest.clickItem;
import static com.lorletor.user.record.HealthRecordActivityTest.find;
import static com.lorletor.user.record.HealthRecordActivityTest.openRecord;
import static com.lorletor.user.record.HealthRecordActivityTest.user;
import static com.lorletor.user.record.HealthRecordActivityTest.userId;
import static com.lorletor.user.record.HealthRecordActivityTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.api.HealthDataApi;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.mine.FriendDetailActivity;
import com.lorletor.user.mine.bean.FriendBean;
import com.lorletor.user.mine.bean.RelationUserDet;
import com.lorletor.user.record.bean.SymptomBean;
import com.lorletor.user.record.bean.TestItemBean;
import com.lorletor.user.record.guidance.GuidanceBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 测量记录：检测项列表(新手引导之后)、血糖记录、各指标的历史记录、哮喘日记，都来自测量时保存的数据
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1280dp")
public class RecordHistoryTest extends AppTest {


    /** 用户的一次测量(按测量值找) */
    static String readingId(String userId, String key, String value) {
        // Scans userTestData for the first row of this user whose testValue field under key equals
        // value as text, and returns its testDataId. If no row matches, Optional.get throws
        // NoSuchElementException, so the reading must be written first.
        return Backend.get().store().table("userTestData").stream()
                .filter(r -> r.path("userId").asText().equals(userId) && r.path("testValue").path(key).asText().equals(value))
                .findFirst().get().path("testDataId").asText();
    }

    /** 结果页(测量后按 testId 打开)右上角的"历史记录" */
    static <T extends Activity> void openHistoryFrom(Class<T> resultScreen, MainActivity main, String testId) {
        // The result page reads the reading it shows from the testId extra.
        Intent result = new Intent(main, resultScreen).putExtra("testId", testId);
        // Builds and fully sets up the result activity, then taps its top-right button, which
        // starts the history screen the caller picks up with next.
        click(Robolectric.buildActivity(resultScreen, result).setup().get(), R.id.head_bar_right);
    }

    /** 首页「记录健康」：跳过新手引导后是检测项列表 */
    static TestListActivity testList(MainActivity main) {
        // For a user without test items, record health goes through the guide first.
        click(main, R.id.tv_record_health);
        GuidanceBaseActivity guide = next(GuidanceBaseActivity.class);
        // Skipping asks for confirmation in a dialog, and its positive button must be pressed
        // before the test list opens.
        click(guide, R.id.Guidance_ivSkip);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return next(TestListActivity.class);
    }

    static String daysAgo(int days) {
        // Subtracts whole days in milliseconds, and the long literal keeps days times the day
        // length out of int overflow. For example daysAgo(1) is the current clock time 24 hours
        // earlier as yyyy-MM-dd HH:mm:ss, so substring(0, 10) gives its date and substring(0, 7)
        // its year and month.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    @Test
    public void guideEndsInTestListWhereItemsAreAddedSavedAndMeasured() {
        // A fresh mobile, so the user starts with no test items.
        TestListActivity tests = testList(user("13809000093", 93, "2"));

        // 新用户还没有检测项；什么都不选就保存是不行的
        click(tests, R.id.head_bar_right);
        click(tests, R.id.head_bar_right);
        // With nothing selected, saving is refused by a toast instead of leaving the page.
        waitFor(() -> ShadowToast.showedToast("请至少保留一个检测项"));

        // Glucose is picked before blood pressure, and the asserts below rely on that order.
        clickItem(waitForText(tests, "血糖"));
        clickItem(waitForText(tests, "血压"));
        // Saving turns the page into the measuring list, whose rows carry a measure label such as
        // 测血压.
        click(tests, R.id.head_bar_right);
        waitForText(tests, "测血压");
        // 按选择的先后排序保存
        ListView list = tests.findViewById(R.id.lv_test);
        // Glucose, picked first, is row 0. In the store, the blood pressure relation, picked
        // second, has sort 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("XT", ((TestItemBean) list.getAdapter().getItem(0)).kpiCode);
        assertEquals(1, Backend.get().store().table("userTestRelations").stream()
                .filter(r -> r.path("userId").asText().equals(userId("13809000093")) && r.path("kpiCode").asText().equals("XY"))
                .findFirst().get().path("sort").asInt());

        clickItem(waitForText(tests, "测血糖"));
        // The page the measure row starts is not kept by the test, so the next started intent is
        // read from the application shadow to check its target and its type extra.
        Intent measure = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MeasureActivity.class.getName(), measure.getComponent().getClassName());
        assertEquals(3, measure.getIntExtra("type", 0));
    }

    /** 引导页按返回键：先问是否跳过，确定后才进检测项列表 */
    @Test
    public void backOnGuideAsksBeforeSkipping() {
        click(user("13809000099", 99, "2"), R.id.tv_record_health);
        GuidanceBaseActivity guide = next(GuidanceBaseActivity.class);
        // Back is sent as a down event and then an up event, as a real key press arrives.
        guide.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        guide.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        // The guide stays open because the back press only raises the skip confirmation.
        assertEquals(false, guide.isFinishing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(TestListActivity.class);
    }

    @Test
    public void glucoseRecordListsTheReadingsOfTheLastTwoWeeks() {
        MainActivity main = user("13809000094", 94, "2");
        String me = userId("13809000094");
        // Readings from today, yesterday and 30 days ago. Only the first two fall within the last
        // two weeks.
        AppFlow.succeeds(cb -> TestDataRequests.addXtTestData(cb, daysAgo(0), "XT_KF", "5.2", "1", me, null, null));
        AppFlow.succeeds(cb -> TestDataRequests.addXtTestData(cb, daysAgo(1), "XT_AFT", "9.6", "1", me, null, null));
        AppFlow.succeeds(cb -> TestDataRequests.addXtTestData(cb, daysAgo(30), "XT_KF", "4.4", "1", me, null, null));
        // 血糖结果页右上角打开血糖记录
        openHistoryFrom(XTResultActivity.class, main, readingId(me, "XT_KF", "5.2"));
        BloodGlucoseRecordActivity record = next(BloodGlucoseRecordActivity.class);
        waitForText(record, "9.6");
        waitForText(record, "5.2");
        // The 30-day-old 4.4 reading must not appear anywhere in the window's view tree.
        assertNull(find(record.getWindow().getDecorView(), "4.4"));
    }

    @Test
    public void weightHistoryListsReadingsAndOpensTheResult() {
        MainActivity main = user("13809000095", 95, "2");
        String me = userId("13809000095");
        // Two weight readings two days apart. History is opened from the newer one, and the older
        // one must still be listed.
        AppFlow.succeeds(cb -> TestDataRequests.addWeightTestData(cb, daysAgo(2), 170, 61.5, me, null, "1"));
        AppFlow.succeeds(cb -> TestDataRequests.addWeightTestData(cb, daysAgo(0), 170, 60.5, me, null, "1"));
        String testId = readingId(me, "TZ_SUB", "60.5");
        openHistoryFrom(WeightResultActivity.class, main, testId);
        RecordHistoryActivity history = next(RecordHistoryActivity.class);
        waitForText(history, "61.5");
        // Tapping the 60.5 row opens the weight result again, passing the same testId the history
        // was opened with.
        clickItem(waitForText(history, "60.5"));
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WeightResultActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(testId, opened.getStringExtra("testId"));
    }

    @Test
    public void asthmaPatientsRecordOpensOnTheDiaryOfPeakFlowSymptoms() {
        MainActivity main = user("13809000092", 92, "2");
        String me = userId("13809000092");
        // A symptom bean carrying only its id is all the asthma diary entry gets.
        SymptomBean wheeze = new SymptomBean();
        wheeze.id = "12";
        ArrayList<SymptomBean> symptoms = new ArrayList<>();
        symptoms.add(wheeze);
        AppFlow.succeeds(cb -> TestDataRequests.addFlszTestData(cb, me, daysAgo(0), "350", "1", symptoms, "1", null));

        HealthRecordActivity record = openRecord(main);
        // With this reading stored, the record screen starts on the diary tab. Its chart web view
        // is pointed at the peak-flow chart for this user with dateType 3.
        assertEquals(R.id.rb_xcrj, ((RadioGroup) record.findViewById(R.id.rg_record)).getCheckedRadioButtonId());
        assertEquals(ApiConfig.H5_CHART_URL + "userId=" + me + "&dateType=3&kpiCode=FLSZ",
                HealthRecordActivityTest.webUrl(record, R.id.wv_h5));
        // The diary row is labelled with the reading's date, the first ten characters of its time.
        waitForText(record, daysAgo(0).substring(0, 10));
        ListView table = record.findViewById(R.id.lv_xcrj_table);
        // In the first diary row, one symptom icon is shown and the other is kept invisible,
        // following the single symptom saved.
        assertEquals(View.VISIBLE, table.getChildAt(0).findViewById(R.id.iv_cx).getVisibility());
        assertEquals(View.INVISIBLE, table.getChildAt(0).findViewById(R.id.iv_ks).getVisibility());
    }

    @Test
    public void monthlyValuesOfTheMonitoringTab() {
        MainActivity main = user("13809000096", 96, "2");
        String me = userId("13809000096");
        AppFlow.succeeds(cb -> TestDataRequests.addXtTestData(cb, daysAgo(0), "XT_KF", "6.8", "1", me, null, null));

        HealthRecordActivity record = openRecord(main);
        // The monitoring tab button may not exist until the record screen has loaded, so the test
        // waits for it before clicking.
        waitFor(() -> record.findViewById(R.id.rb_num) != null);
        click(record, R.id.rb_num);
        // Values are listed by month, so the year and month of today's reading appear on the page.
        waitForText(record, daysAgo(0).substring(0, 7));
        // 空腹 6.8 高于正常范围
        waitForText(record, "测试结果：偏高");
    }

    /** 亲友页(我的 → 我的亲友中选中的一位)显示亲友本人的测量和随访，不能替亲友填写问卷 */
    @Test
    public void relativesPageShowsTheRelativesReadingsAndFollowUps() {
        // The relative is a separate registered patient whose reading is stored under their own
        // userId before the viewer logs in.
        String relative = HealthRecordActivityTest.registered(HealthRecordActivityTest.PATIENT, 90, "2");
        AppFlow.succeeds(cb -> TestDataRequests.addXtTestData(cb, "2026-10-03 07:30:00", "XT_KF", "7.1", "1", relative, null, null));
        MainActivity main = user("13809000097", 97, "2");

        // Only the relation's userId and name are filled, and that bean is the only extra the
        // friend page gets.
        FriendBean friend = new FriendBean();
        friend.relationUserDet = new RelationUserDet();
        friend.relationUserDet.userId = relative;
        friend.relationUserDet.userName = "亲友";
        Intent intent = new Intent(main, FriendDetailActivity.class).putExtra("bean", friend);
        FriendDetailActivity page = Robolectric.buildActivity(FriendDetailActivity.class, intent).setup().get();
        // The relative's reading, taken at a fixed time, is shown by its month label and its day
        // label.
        waitForText(page, "2026-10");
        waitForText(page, "10月03日");

        click(page, R.id.rb_follow_up);
        // Tapping an unfilled follow-up starts no activity.
        clickItem(waitForText(page, "填写时间：未填写"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** 心率历史：设备测的心率，和手环心率页(一页 20 条，上拉再加载) */
    @Test
    public void heartRateHistoryShowsDeviceReadingsAndWristbandPagesOnPullUp() {
        MainActivity main = user("13809000098", 98, "2");
        String me = userId("13809000098");
        AppFlow.succeeds(cb -> TestDataRequests.addXlTestData(cb, me, daysAgo(0), "72", "1", null));
        // Builds a JSON array of the 21 rates from 60 to 80 inclusive, with a comma before each
        // one except the first: [60,61,...,80].
        StringBuilder band = new StringBuilder("[");
        for (int rate = 60; rate <= 80; rate++) {
            band.append(rate == 60 ? "" : ",").append(rate);
        }
        AppFlow.succeeds(cb -> HealthDataApi.addUserBraceletData(cb, me, band.append("]").toString()));

        // The history is reached from the heart-rate result of the device reading stored as 72.
        openHistoryFrom(XLResultActivity.class, main, readingId(me, "XL_SUB", "72"));
        RecordHistoryActivity history = next(RecordHistoryActivity.class);
        waitForText(history, "72");

        click(history, R.id.activityRecordHistory_rbWristband);
        // Switching to the wristband tab points the web view at the wristband chart for this user.
        assertEquals(ApiConfig.WRISTBAND_CHART_URL + "userId=" + me, HealthRecordActivityTest.webUrl(history, R.id.wv_h5));
        PullToRefreshListView list = history.findViewById(R.id.ptr_record);
        // The wristband list first shows one page of 20 of the 21 uploaded rates. Pulling up loads
        // the one left over, so 21 are shown.
        waitFor(() -> AppFlow.shown(list.getRefreshableView()) == 20);
        list.doPullLoad();
        waitFor(() -> AppFlow.shown(list.getRefreshableView()) == 21);
    }
}
