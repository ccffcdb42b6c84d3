package com.lorletor.user.record;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorletor.devices.BerryMedOximeter;
import com.lorletor.devices.FsrkbThermometer;
import com.lorletor.devices.GattPeripheral;
import com.lorletor.devices.HelloFitEcg;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.util.UserInfoManager;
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
import java.util.concurrent.Callable;

/**
 * 测量页用蓝牙设备测量：设备替身经 Robolectric 的蓝牙 shadow 发出读数，页面显示、上传并打开结果页
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureDeviceTest {

    private GattPeripheral device;
    private ActivityController<MeasureActivity> measure;

    @Before
    public void setUp() {
        UserInfoManager.setUserInfo(null);
    }

    @After
    public void tearDown() {
        if (device != null) {
            device.switchOff();
        }
        if (measure != null) {
            measure.pause().stop().destroy();
        }
        AppFlow.closeAll();
    }

    /** 像首页的指标格子一样按指标打开测量页 */
    private MeasureActivity openMeasure(MainActivity main, String kpiCode) {
        Intent intent = new Intent(main, MeasureActivity.class);
        intent.putExtra("type", KpiTypeUtil.getKpiType(kpiCode));
        measure = Robolectric.buildActivity(MeasureActivity.class, intent).setup();
        return measure.get();
    }

    /** 让主线程的时钟也走 (每次 200 毫秒)：等计时器、倒数 */
    public static void waitPassing(Callable<Boolean> condition) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.call();
        });
    }

    private static String text(MeasureActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void oximeterReadingIsShownUploadedAndOpened() {
        MainActivity main = AppFlow.loggedIn("13810000001", 100);
        BerryMedOximeter oximeter = new BerryMedOximeter();
        device = oximeter.switchOn();
        MeasureActivity page = openMeasure(main, "OXY");
        waitFor(() -> "开始测量".equals(text(page, R.id.tv_start)));
        click(page, R.id.tv_start);
        oximeter.finger(97, 132);
        waitFor(() -> "97%".equals(text(page, R.id.tv_xyang_num)));
        assertEquals("132", text(page, R.id.tv_mb_num));
        click(page, R.id.tv_start);
        // 保存成功窗口倒数 3 秒后打开结果页
        waitPassing(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        XYangResultActivity result = AppFlow.next(XYangResultActivity.class);
        // 结果页的血氧值读自隐去的 "" 键，只核对脉率
        waitFor(() -> "132".equals(((TextView) result.findViewById(R.id.tv_mb_value)).getText().toString()));
        JsonNode saved = Backend.get().store().find("userTestData", "testDataId", result.getIntent().getStringExtra("testId"));
        assertEquals("97", saved.path("testValue").path("OXY_SUB").asText());
        // 以设备测量 (inputMode 2) 存下
        assertEquals("2", saved.path("inputMode").asText());
    }

    @Test
    public void oximeterLinkLossIsReported() {
        MainActivity main = AppFlow.loggedIn("13810000004", 105);
        device = new BerryMedOximeter().switchOn();
        MeasureActivity page = openMeasure(main, "OXY");
        waitFor(() -> "开始测量".equals(text(page, R.id.tv_start)));

        device.switchOff();
        waitFor(() -> "设备断开，请重新连接设备！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("获取设备中……", text(page, R.id.tv_start));
    }

    @Test
    public void ecgIsRecordedDiagnosedAndUploaded() {
        MainActivity main = AppFlow.loggedIn("13810000002", 101);
        device = new HelloFitEcg(75).switchOn();
        MeasureActivity page = openMeasure(main, "XD");
        // 设备回报就绪后按钮才可点
        waitFor(() -> page.findViewById(R.id.tv_start).hasOnClickListeners());
        click(page, R.id.tv_start);
        assertEquals("开始记录", text(page, R.id.tv_start));
        click(page, R.id.tv_start);
        assertEquals("测量中……", text(page, R.id.tv_start));
        // 记录 10 秒
        ProgressBar progress = page.findViewById(R.id.pb_ecg);
        waitFor(() -> progress.getProgress() >= 6);
        EcgResultActivity result = AppFlow.next(EcgResultActivity.class);
        waitFor(() -> "75".equals(((TextView) result.findViewById(R.id.tv_rate)).getText().toString()));
        assertEquals("正常心电图\n", ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
    }

    @Test
    public void thermometerErrorIsShownAsNotice() {
        MainActivity main = AppFlow.loggedIn("13810000003", 104);
        device = FsrkbThermometer.state(6).switchOn();
        openMeasure(main, "TEM");
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("测量错误，请重试",
                ((TextView) notice.getContentView().findViewById(R.id.tv_pop_hint)).getText().toString());
    }
}
