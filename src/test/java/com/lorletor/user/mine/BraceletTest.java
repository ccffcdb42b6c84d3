package com.lorletor.user.mine;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.devices.IwownBracelet;
import com.lorletor.user.AppFlow;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.melsavia.android_melsavia_ble.connection.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * 手环：选择品牌 → 搜索 → 绑定 → 读电量、同步步数 → 解绑；搜不到时显示搜索失败
 */
@RunWith(RobolectricTestRunner.class)
public class BraceletTest {

    private IwownBracelet bracelet;

    @Before
    public void setUp() throws Exception {
        UserInfoManager.setUserInfo(null);
        // BleManager 是单例，Robolectric 每个测试换一个蓝牙适配器，不能留着上个测试的
        Field instance = BleManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        if (bracelet != null) {
            bracelet.switchOff();
        }
        AppFlow.closeAll();
    }

    /** 像时间在走一样等：每次让主线程的时钟走 200 毫秒 (搜索 15 秒、发现服务 2 秒都靠它) */
    private static void waitWhileTimePasses(Callable<Boolean> condition) {
        AppFlow.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.call();
        });
    }

    private static String text(BindBraceletActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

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
        bracelet = new IwownBracelet("Bracelet-5C01", 85, 4321);
        bracelet.switchOn();
        BindBraceletActivity page = openSearch(main);
        ListView devices = page.findViewById(R.id.lv_device);
        waitWhileTimePasses(() -> devices.isShown() && devices.getChildCount() == 1);

        devices.performItemClick(devices.getChildAt(0), 0, 0);
        waitWhileTimePasses(() -> "电量：85%".equals(text(page, R.id.tv_bracelet_power)));
        // 搜索列表的行里也有 tv_bracelet_name，取详情里的那个
        TextView name = page.findViewById(R.id.rl_bracelet_detail).findViewById(R.id.tv_bracelet_name);
        assertEquals("设备：Bracelet-5C01", name.getText().toString());

        click(page, R.id.tv_disconnect);
        click(page, R.id.tv_sure);
        assertTrue(page.isFinishing());
        assertNull(PrefsUtils.getBracelet(page));
    }

    @Test
    public void searchWithoutBraceletFails() {
        MainActivity main = AppFlow.loggedIn("13810000012", 103);
        BindBraceletActivity page = openSearch(main);
        waitWhileTimePasses(() -> "搜索失败".equals(text(page, R.id.tv_search)));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_search_again).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_hint).getVisibility());
    }
}
