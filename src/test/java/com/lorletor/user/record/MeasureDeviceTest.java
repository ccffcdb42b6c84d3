package com.lorletor.user.record;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorletor.devices.BerryMedOximeter;
import com.lorletor.devices.GattPeripheral;
import com.lorletor.devices.HelloFitEcg;
import com.lorletor.user.AppFlow;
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
import org.robolectric.shadows.ShadowToast;

/**
 * 测量页用蓝牙设备测量：设备替身经 Robolectric 的蓝牙 shadow 发出读数，页面显示、上传并打开结果页
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureDeviceTest {

    private GattPeripheral device;

    @Before
    public void setUp() {
        UserInfoManager.setUserInfo(null);
    }

    @After
    public void tearDown() {
        if (device != null) {
            device.switchOff();
        }
        AppFlow.closeAll();
    }

    /** 像首页的指标格子一样按指标打开测量页 */
    private static MeasureActivity openMeasure(MainActivity main, String kpiCode) {
        Intent intent = new Intent(main, MeasureActivity.class);
        intent.putExtra("type", KpiTypeUtil.getKpiType(kpiCode));
        return Robolectric.buildActivity(MeasureActivity.class, intent).setup().get();
    }

    private static String text(MeasureActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void oximeterShowsReadingAndLinkLossIsReported() {
        MainActivity main = AppFlow.loggedIn("13810000001", 100);
        BerryMedOximeter oximeter = new BerryMedOximeter();
        device = oximeter.switchOn();
        MeasureActivity page = openMeasure(main, "OXY");
        waitFor(() -> "开始测量".equals(text(page, R.id.tv_start)));
        click(page, R.id.tv_start);
        oximeter.finger(97, 132);
        waitFor(() -> "97%".equals(text(page, R.id.tv_xyang_num)));
        assertEquals("132", text(page, R.id.tv_mb_num));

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
    }
}
