/*
 * Tests measurement with Bluetooth devices. Each test switches on a simulated peripheral and opens
 * MeasureActivity, either directly with a KPI type or through the test list. The device then
 * pushes readings, and the test checks the page text, toasts and the row stored in the backend's
 * userTestData table. The device and the activity controller are kept in fields so that tearDown
 * can switch the device off and destroy the activity. waitPassing moves the main looper clock
 * forward for timers and countdowns.
 */
package com.lorletor.user.record;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorletor.devices.BerryMedOximeter;
import com.lorletor.devices.CardioChekLipid;
import com.lorletor.devices.HoltekFatScale;
import com.lorletor.devices.FsrkbThermometer;
import com.lorletor.devices.GattPeripheral;
import com.lorletor.devices.HelloFitEcg;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.record.bean.TestItemBean;
import com.lorletor.user.record.util.KpiTypeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * 测量页用蓝牙设备测量：设备替身经 Robolectric 的蓝牙 shadow 发出读数，页面显示、上传并打开结果页
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureDeviceTest {

    /**
     * The running test's simulated peripheral; it stays null when a test uses none, and tearDown
     * then skips it.
     */
    private GattPeripheral device;
    /**
     * Set only by openMeasure; pages opened through fromTestList are not held here.
     */
    private ActivityController<MeasureActivity> measure;

    @Before
    public void setUp() {
        // Starts each test without cached user info, so the login in the test provides it.
        UserInfoManager.setUserInfo(null);
    }

    @After
    public void tearDown() {
        if (device != null) {
            device.switchOff();
        }
        if (measure != null) {
            // Takes the activity through pause, stop and destroy in lifecycle order.
            measure.pause().stop().destroy();
        }
        AppFlow.closeAll();
    }

    /** 像首页的指标格子一样按指标打开测量页 */
    private MeasureActivity openMeasure(MainActivity main, String kpiCode) {
        Intent intent = new Intent(main, MeasureActivity.class);
        // Maps the KPI code to the numeric type extra that MeasureActivity reads. setup then runs
        // the activity through create, start and resume.
        intent.putExtra("type", KpiTypeUtil.getKpiType(kpiCode));
        measure = Robolectric.buildActivity(MeasureActivity.class, intent).setup();
        return measure.get();
    }

    /** 像用户一样从「记录健康」的检测项列表打开测量页：编辑，加上这一项，完成，点它 */
    private static MeasureActivity fromTestList(MainActivity main, String kpiCode) {
        TestListActivity tests = RecordHistoryTest.testList(main);
        click(tests, R.id.head_bar_right);
        GridView more = tests.findViewById(R.id.gv_more);
        // The one-element array lets the lambda write the found position. The loop keeps the last
        // match, and -1 means the grid has not loaded the item yet.
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < more.getAdapter().getCount(); i++) {
                at[0] = kpiCode.equals(((TestItemBean) more.getAdapter().getItem(i)).kpiCode) ? i : at[0];
            }
            return at[0] >= 0;
        });
        // In edit mode, tapping the grid item adds it to the user's list, and the second
        // head_bar_right tap saves the edit.
        more.performItemClick(null, at[0], 0);
        click(tests, R.id.head_bar_right);
        ListView mine = tests.findViewById(R.id.lv_test);
        // 保存完回到列表
        waitFor(() -> mine.getVisibility() == android.view.View.VISIBLE && mine.getAdapter().getCount() == 1);
        // The saved list holds only this item, so position 0 opens it.
        mine.performItemClick(null, 0, 0);
        return AppFlow.next(MeasureActivity.class);
    }

    /** 让主线程的时钟也走 (每次 200 毫秒)：等计时器、倒数、延后的蓝牙步骤 */
    public static void waitPassing(Callable<Boolean> condition) {
        waitFor(() -> {
            // Each poll advances the paused main looper by 200 ms before testing the condition.
            // For example, a three-second countdown passes within 15 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.call();
        });
    }

    @Test
    public void oximeterReadingIsShownUploadedAndOpened() {
        MeasureActivity page = measuringOximeter(AppFlow.loggedIn("13810000001", 100));
        // tv_mb_num shows the pulse of 132 sent by finger(97, 132).
        assertEquals("132", text(page, R.id.tv_mb_num));
        // The second tap on start ends the measurement and saves it; the result page opens after
        // the save window.
        click(page, R.id.tv_start);
        XYangResultActivity result = afterSaveWindow(XYangResultActivity.class);
        // 结果页的血氧值读自隐去的 "" 键，只核对脉率
        waitFor(() -> "132".equals(text(result, R.id.tv_mb_value)));
        JsonNode saved = Backend.get().store().find("userTestData", "testDataId", result.getIntent().getStringExtra("testId"));
        assertEquals("97", saved.path("testValue").path("OXY_SUB").asText());
        // 以设备测量 (inputMode 2) 存下
        assertEquals("2", saved.path("inputMode").asText());
    }

    @Test
    public void oximeterWithoutReadingOrLinkAsksAgain() {
        MainActivity main = AppFlow.loggedIn("13810000004", 105);
        device = new BerryMedOximeter().switchOn();
        MeasureActivity page = openMeasure(main, "OXY");
        waitFor(() -> page.findViewById(R.id.tv_start).hasOnClickListeners());
        // 开始后立刻结束：还没收到读数，提示重试，不上传
        click(page, R.id.tv_start);
        // The second tap ends the measurement before any reading has arrived, which gives the
        // retry toast and resets the button.
        click(page, R.id.tv_start);
        assertEquals("未取到数据，请重试……", ShadowToast.getTextOfLatestToast());
        assertEquals("开始测量", text(page, R.id.tv_start));

        // Switching the device off makes the page report the disconnect and go back to searching.
        device.switchOff();
        waitFor(() -> ShadowToast.showedToast("设备断开，请重新连接设备！"));
        assertEquals("获取设备中……", text(page, R.id.tv_start));
        assertNull(saved("OXY"));
    }

    @Test
    public void oximeterRelinkedMidMeasureStartsAfresh() {
        MeasureActivity page = measuringOximeter(AppFlow.loggedIn("13818800002", 882));
        // 测量中断开，再连上后点开始：开始一次新的测量，不结束、不上传断开前的读数
        device.switchOff();
        waitFor(() -> ShadowToast.showedToast("设备断开，请重新连接设备！"));
        // A new oximeter replaces the field, so tearDown switches off the one that is still on.
        device = new BerryMedOximeter().switchOn();
        waitFor(() -> page.findViewById(R.id.tv_start).hasOnClickListeners());
        click(page, R.id.tv_start);
        // The button shows 结束 again, meaning a fresh measurement is running; nothing from before
        // the disconnect was stored.
        assertEquals("结束", text(page, R.id.tv_start));
        assertNull(saved("OXY"));
    }

    /** 血氧仪连上后开始测量，手指读数 97% / 132 显示出来 */
    private MeasureActivity measuringOximeter(MainActivity main) {
        BerryMedOximeter oximeter = new BerryMedOximeter();
        device = oximeter.switchOn();
        MeasureActivity page = openMeasure(main, "OXY");
        // 连上设备后开始按钮才可点
        waitFor(() -> page.findViewById(R.id.tv_start).hasOnClickListeners());
        click(page, R.id.tv_start);
        oximeter.finger(97, 132);
        waitFor(() -> "97%".equals(text(page, R.id.tv_xyang_num)));
        return page;
    }

    /** 从心电测量页开始记录，记满 10 秒 */
    private MeasureActivity recordEcg(MainActivity main, int heartRate) {
        device = new HelloFitEcg(heartRate).switchOn();
        MeasureActivity page = fromTestList(main, "XD");
        // 设备回报就绪后开始按钮才可点
        waitFor(() -> page.findViewById(R.id.tv_start).hasOnClickListeners());
        click(page, R.id.tv_start);
        assertEquals("开始记录", text(page, R.id.tv_start));
        click(page, R.id.tv_start);
        assertEquals("测量中……", text(page, R.id.tv_start));
        ProgressBar progress = page.findViewById(R.id.pb_ecg);
        // Returns once the progress bar reaches 6, leaving the end of the recording to the
        // caller's own waits.
        waitFor(() -> progress.getProgress() >= 6);
        return page;
    }

    @Test
    public void ecgIsRecordedDiagnosedAndUploaded() {
        recordEcg(AppFlow.loggedIn("13810000002", 101), 75);
        EcgResultActivity result = AppFlow.next(EcgResultActivity.class);
        waitFor(() -> "75".equals(text(result, R.id.tv_rate)));
        assertEquals("正常心电图\n", text(result, R.id.tv_result));
        // The stored RR interval is 800 ms, which matches 60000 ms / 75 beats per minute.
        assertEquals(800, saved("XD").path("testValue").path("RR").asInt());
    }

    @Test
    public void ecgWithTooFewBeatsAsksToMeasureAgain() {
        // A heart rate of 5 gives too few beats, so the page resets its button and nothing is
        // saved.
        MeasureActivity page = recordEcg(AppFlow.loggedIn("13810000008", 200), 5);
        waitFor(() -> "开始测量".equals(text(page, R.id.tv_start)));
        assertEquals("诊断异常，请重新测量！ ", ShadowToast.getTextOfLatestToast());
        assertNull(saved("XD"));
    }

    @Test
    public void thermometerErrorIsShownAsNotice() {
        MainActivity main = AppFlow.loggedIn("13810000003", 104);
        // The thermometer reports an error state instead of a reading, and the page shows the
        // error text in a popup.
        device = FsrkbThermometer.state(6).switchOn();
        openMeasure(main, "TEM");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("测量错误，请重试",
                ((TextView) notice.getContentView().findViewById(R.id.tv_pop_hint)).getText().toString());
    }

    /** 等保存成功窗口倒数 3 秒，按它打开的页面创建 */
    private static <T extends android.app.Activity> T afterSaveWindow(Class<T> type) {
        // Polls with time advancing until the application has a started activity queued, which
        // happens when the save window's countdown ends.
        waitPassing(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppFlow.next(type);
    }

    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** 平台替身为当前用户存下的最后一条 kpiCode 读数 */
    private static JsonNode saved(String kpiCode) {
        String userId = AppFlow.userId();
        // Scans the whole table and keeps the last match, so the newest reading for the user and
        // KPI wins. Returns null when there is none.
        JsonNode found = null;
        for (JsonNode row : Backend.get().store().table("userTestData")) {
            if (userId.equals(row.path("userId").asText()) && kpiCode.equals(row.path("kpiCode").asText())) {
                found = row;
            }
        }
        return found;
    }

    @Test
    public void lipidReportIsUploadedAndOpened() {
        MainActivity main = AppFlow.loggedIn("13810000005", 107);
        device = new CardioChekLipid("5.20", "1.30", "<0.57", "3.10").switchOn();
        showsTheLipidReport(main);
    }

    @Test
    public void lipidReportStartingWithAShortChunkIsUploadedAndOpened() {
        MainActivity main = AppFlow.loggedIn("13818800003", 883);
        device = new CardioChekLipid("5.20", "1.30", "<0.57", "3.10") {
            @Override
            protected void sendInPieces(BluetoothGattCharacteristic characteristic, byte[] frame) {
                // 第一个通知只有 3 字节，还读不出长度，其余照常每 20 字节一个
                send(characteristic, Arrays.copyOfRange(frame, 0, 3));
                // The remaining bytes go through the normal chunking, so the page must join a
                // frame whose first piece was short.
                super.sendInPieces(characteristic, Arrays.copyOfRange(frame, 3, frame.length));
            }
        }.switchOn();
        showsTheLipidReport(main);
    }

    /** 从测量列表开始血脂测量：设备的报告 (5.20, 1.30, <0.57, 3.10) 上传后打开结果页 */
    private void showsTheLipidReport(MainActivity main) {
        fromTestList(main, "XZ");
        XZResultActivity result = AppFlow.next(XZResultActivity.class);
        // The device sends values such as "5.20", and the page shows them with the trailing zero
        // dropped, while "<0.57" is kept as text.
        waitFor(() -> "5.2".equals(text(result, R.id.tv_tc)));
        assertEquals("1.3", text(result, R.id.tv_hdl_c));
        assertEquals("<0.57", text(result, R.id.tv_tg));
        assertEquals("3.1", text(result, R.id.tv_ldl_c));
    }

    @Test
    public void temperatureIsUploaded() {
        MainActivity main = AppFlow.loggedIn("13810000006", 108);
        device = FsrkbThermometer.reading(368).switchOn();
        openMeasure(main, "TEM");
        // 上传后的应答由 SimpleResponseCallback 按隐去的 "" 结果码判断，结果页不会打开；只核对存下的读数
        waitFor(() -> saved("TEM") != null);
        // The device reading of 368 is stored as 36.8: 368 / 10 = 36.8.
        assertEquals("36.8", saved("TEM").path("testValue").path("TEM_SUB").asText());
    }

    @Test
    public void weighingAsksHeightFirstThenUploads() {
        MainActivity main = AppFlow.loggedIn("13810000007", 109);
        // The scale reading of 653 is stored as 65.3 kg.
        device = new HoltekFatScale(653).switchOn();
        MeasureActivity page = openMeasure(main, "TZ");
        // 新用户没有身高：先打开身高页，取默认的 160 cm
        ModifyHeightActivity height = AppFlow.next(ModifyHeightActivity.class);
        click(height, R.id.tv_save);
        // Delivers the height page's result to the measure page by hand, using the height page's
        // own intent as the request.
        shadowOf(page).receiveResult(height.getIntent(), shadowOf(height).getResultCode(), shadowOf(height).getResultIntent());
        // The page finishes after the upload; waitPassing advances time for the scale's delayed
        // steps.
        waitPassing(() -> page.isFinishing());
        assertEquals(65.3, saved("TZ").path("testValue").path("TZ_SUB").asDouble(), 0.001);
        // SG_OF_TZ holds the height in metres: the default 160 cm becomes 1.6.
        assertEquals(1.6, saved("TZ").path("testValue").path("SG_OF_TZ").asDouble(), 0.001);
    }
}
