/*
 * Robolectric tests for bracelet binding and syncing against a simulated IwownBracelet. One test
 * searches, binds, reads the battery, syncs steps and unbinds. Another searches with no device
 * switched on. A third starts the home tab with a bracelet already saved in prefs. setUp clears
 * the user info and the BleManager singleton, and tearDown switches the simulated bracelet off and
 * closes all activities. Bluetooth steps are polled with waitPassing, and server rows are read
 * through Backend.get().store().
 */
package com.lorletor.user.mine;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.lorletor.user.record.MeasureDeviceTest.waitPassing;

import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.devices.IwownBracelet;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.mine.bean.BraceletBean;
import com.lorletor.user.record.RecordHistoryActivity;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.melsavia.android_melsavia_ble.connection.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
/**
 * 手环：选择品牌 → 搜索 → 绑定 → 读电量、同步步数 → 解绑；搜不到时显示搜索失败
 */
@RunWith(RobolectricTestRunner.class)
public class BraceletTest {

    /**
     * Held in a field so tearDown can switch it off even when a test fails partway.
     */
    private IwownBracelet bracelet;

    @Before
    public void setUp() throws Exception {
        // Clearing the cached user info keeps an earlier test's login from carrying into this one.
        UserInfoManager.setUserInfo(null);
        // BleManager 是单例，Robolectric 每个测试换一个蓝牙适配器，不能留着上个测试的
        Field instance = BleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The null target is allowed because instance is a static field.
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        if (bracelet != null) {
            bracelet.switchOff();
        }
        AppFlow.closeAll();
    }

    private static String text(BindBraceletActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * Goes through the brand chooser, clicks the brand at position 0, and returns the bind page
     * that click opens; the search itself then runs on that page.
     */
    private static BindBraceletActivity openSearch(MainActivity main) {
        Navigator.openChooseBracelet(main);
        ChooseBraceletActivity choose = next(ChooseBraceletActivity.class);
        ListView brands = choose.findViewById(R.id.lv_bracelet);
        brands.performItemClick(brands.getChildAt(0), 0, 0);
        return next(BindBraceletActivity.class);
    }

    @Test
    public void braceletIsFoundBoundReadAndUnbound() {
        MainActivity main = AppFlow.loggedIn("13810000011", 102);
        // The battery 85 and the step count 7391 given here are the values asserted below.
        bracelet = new IwownBracelet("Bracelet-5C01", 85, 7391, 72);
        bracelet.switchOn();
        BindBraceletActivity page = openSearch(main);
        ListView devices = page.findViewById(R.id.lv_device);
        // The bind page searches once it opens, so the test waits until the device list is visible
        // with exactly one row.
        waitPassing(() -> devices.isShown() && devices.getChildCount() == 1);

        devices.performItemClick(devices.getChildAt(0), 0, 0);
        waitPassing(() -> "电量：85%".equals(text(page, R.id.tv_bracelet_power)));
        // 搜索列表的行里也有 tv_bracelet_name，取详情里的那个
        TextView name = page.findViewById(R.id.rl_bracelet_detail).findViewById(R.id.tv_bracelet_name);
        assertEquals("设备：Bracelet-5C01", name.getText().toString());
        // 刚绑定时同步手环的步数
        waitPassing(() -> text(page, R.id.tv_last_time).startsWith("最后同步时间："));
        String userId = AppFlow.userId();
        // The synced steps reach the server as an exercises row for this user with stepCount 7391.
        assertEquals("7391", Backend.get().store().find("exercises", "userId", userId).path("stepCount").asText());

        // Disconnecting asks for confirmation; after tv_sure the page finishes and the saved
        // bracelet is gone from prefs.
        click(page, R.id.tv_disconnect);
        click(page, R.id.tv_sure);
        assertTrue(page.isFinishing());
        assertNull(PrefsUtils.getBracelet(page));
    }

    @Test
    public void searchWithoutBraceletFails() {
        MainActivity main = AppFlow.loggedIn("13810000012", 103);
        BindBraceletActivity page = openSearch(main);
        // With no bracelet switched on the search finds nothing; the text, the retry button and
        // the hint all show the failed state.
        waitPassing(() -> "搜索失败".equals(text(page, R.id.tv_search)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_search_again).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_hint).getVisibility());
    }

    @Test
    public void homeTabSyncsStepsAndHeartRateFromBoundBracelet() {
        // 已绑定过的手环 (绑定页这样存下)
        BraceletBean bound = new BraceletBean();
        bound.braceletName = "Bracelet-5C02";
        bound.address = "C8:0F:10:00:5C:01";
        bound.rssi = -55;
        bound.type = "iwown";
        // Saving the bracelet before login lets the home tab find a bound device when it starts.
        PrefsUtils.saveBracelet(RuntimeEnvironment.getApplication(), bound);
        bracelet = new IwownBracelet("Bracelet-5C02", 60, 2468, 76);
        bracelet.switchOn();

        MainActivity main = AppFlow.loggedIn("13810000013", 106);
        TextView steps = main.findViewById(R.id.tv_step);
        waitPassing(() -> "今日步数：2468".equals(steps.getText().toString()));
        String userId = AppFlow.userId();
        // The wait ends only when exactly 60 userBraceletData rows exist for this user.
        waitPassing(() -> heartRates(userId) == 60);

        // 心率历史的手环页列出它们 (一页 20 条)
        Navigator.openRecordHistory(main, userId, "XL");
        RecordHistoryActivity history = next(RecordHistoryActivity.class);
        click(history, R.id.activityRecordHistory_rbWristband);
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.ptr_record)).getRefreshableView();
        // rows() drops the load-more footer, so the count covers data rows only; one page holds
        // 20.
        AppFlow.waitFor(() -> list.getAdapter() != null && rows(list).getCount() == 20);
        String rate = ((TextView) rows(list).getView(0, null, list).findViewById(R.id.tv_value)).getText().toString();
        // The first value is accepted anywhere from 74 to 78, so the check does not rest on one
        // exact reading; the value is also the failure message.
        assertTrue(rate, rate.matches("7[4-8]"));
    }

    /** 列表的行 (去掉“加载更多”的页脚) */
    private static Adapter rows(ListView list) {
        // The adapter is a HeaderViewListAdapter once a footer is added, and unwrapping it gives
        // the data adapter.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * Scans the whole userBraceletData table and counts rows whose userId matches; the count is
     * zero when the user has none.
     */
    private static int heartRates(String userId) {
        int count = 0;
        for (JsonNode row : Backend.get().store().table("userBraceletData")) {
            if (userId.equals(row.path("userId").asText())) {
                count++;
            }
        }
        return count;
    }
}
