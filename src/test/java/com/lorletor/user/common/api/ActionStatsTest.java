/*
 * Tests event collection. Taps on the home page's record-health entry are saved in the collector's
 * SQLite store through EventStore. A full batch of 100 is uploaded and then leaves the store,
 * while a batch the server rejects stays. statisticsAction reaches the server only after login.
 * tapsToFillBatch tops the store up to 100 events, collectedSince counts local events from a start
 * time, and uploaded counts this user's rows on the server. The tests wait on these counts.
 */
package com.lorletor.user.common.api;

import static com.lorletor.user.AppFlow.click;
import static com.lorletor.user.AppFlow.userId;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.common.http.AboutAppHttpUtils;
import com.talbetix.datacollector.bean.EventDao;
import com.talbetix.datacollector.storage.EventStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * 事件采集：主页启动采集器，页面上的操作存入采集库，满 100 条加密上传到 actionStatService
 */
@RunWith(RobolectricTestRunner.class)
public class ActionStatsTest extends AppTest {

    /** 首页点“记录健康”，事件存入采集器的 SQLite 库 */
    @Test
    public void homeTabActionIsRecorded() throws Exception {
        MainActivity main = AppFlow.loggedIn("13817000001", 170);
        click(main, R.id.tv_record_health);
        List<EventDao> events = EventStore.getInstance().queryAll();
        // The last element is taken as the event the click just recorded.
        EventDao last = events.get(events.size() - 1);
        assertEquals("1", last.getEventType());
        assertEquals("首页_记录健康", last.getEventName());
    }

    /** 满 100 条时整批加密上传，服务端解开后保存，上传过的事件离开采集库 */
    @Test
    public void fullBatchIsUploadedAndLeavesTheStore() throws Exception {
        MainActivity main = AppFlow.loggedIn("13817000002", 171);
        String userId = userId();
        long start = System.currentTimeMillis();
        // Events left over from earlier tests mean that fewer taps can fill the batch.
        int taps = tapsToFillBatch(main);
        // The wait holds once the server has at least as many rows as taps and none of this test's
        // events remain in the store.
        waitFor(() -> uploaded(userId) >= taps && collectedSince(start) == 0);
        ObjectNode event = server.store().find("collectActionStats", "userId", userId);
        assertEquals("首页_记录健康", event.path("eventName").asText());
        assertEquals("ALL", event.path("orgGroupCode").asText());
    }

    /** 规则：服务端不收的一批 (账号已不存在) 留在采集库；统计接口登录前不发，登录后发 */
    @Test
    public void rejectedBatchStaysAndStatsNeedLogin() throws Exception {
        AboutAppHttpUtils.statisticsAction("登录前", "2026-01-01 08:00:00");
        MainActivity main = AppFlow.loggedIn("13817000003", 172);
        String userId = userId();
        AboutAppHttpUtils.statisticsAction("首页", "2026-01-01 08:01:00");
        waitFor(() -> server.store().find("actionStats", "userId", userId) != null);
        assertEquals("首页", server.store().find("actionStats", "userId", userId).path("funcName").asText());
        // The call made before login left no row on the server.
        assertEquals(null, server.store().find("actionStats", "funcName", "登录前"));

        // Removing the account row makes the server refuse the next batch.
        server.store().table("users").remove(server.store().findAccount("userId", userId));
        long start = System.currentTimeMillis();
        int taps = tapsToFillBatch(main);
        // There is no positive signal to wait for, so the test waits a fixed 1.5 seconds before
        // checking that nothing moved.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        // Every tap from this test must still be in the store.
        assertEquals(taps, collectedSince(start));
        assertEquals(0, uploaded(userId));
    }

    /** 点“记录健康”直到库里满一批 (至少点一次)，返回点的次数 */
    private static int tapsToFillBatch(MainActivity main) throws Exception {
        // The count is 100 minus what is stored, but at least 1: with 37 stored it taps 63 times,
        // and with 120 stored it taps once.
        int taps = Math.max(1, 100 - EventStore.getInstance().count2());
        for (int i = 0; i < taps; i++) {
            click(main, R.id.tv_record_health);
        }
        return taps;
    }

    /** 采集库里从此刻起采集的事件数 */
    private static int collectedSince(long start) throws Exception {
        int n = 0;
        for (EventDao event : EventStore.getInstance().queryAll()) {
            // Collect times are compared in milliseconds, the same unit as the start value taken
            // from the clock.
            if (event.getCollectTime() >= start) {
                n++;
            }
        }
        return n;
    }


    private int uploaded(String userId) {
        int n = 0;
        // The whole table is scanned, and rows are matched on userId as text.
        for (ObjectNode row : server.store().table("collectActionStats")) {
            if (row.path("userId").asText().equals(userId)) {
                n++;
            }
        }
        return n;
    }
}
