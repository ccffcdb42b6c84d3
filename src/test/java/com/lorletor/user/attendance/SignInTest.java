/*
 * Tests daily sign-in and points against the server's store. Signing in from the dialog writes an
 * attendance row and an integral row. The points list then shows the sign-in under the current
 * month. The adapter gives each month its own header even after a month with no detail list. The
 * server allows one sign-in per day and adds a bonus on the seventh consecutive day. Screens are
 * opened through Navigator, and server tables are seeded or read directly through the server
 * inherited from AppTest.
 */
package com.lorletor.user.attendance;

import static com.lorletor.user.AppFlow.hasText;
import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.lorletor.server.Store;
import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.R;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.attendance.adapter.IntegralDetailAdapter;
import com.lorletor.user.attendance.pojo.MonthIntegral;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 每日签到与我的积分
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {

    /** 签到得分，我的积分里按月列出这次签到，再看会员等级 */
    @Test
    public void signInThenSeePoints() {
        MainActivity main = AppFlow.loggedIn("13816000003", 162);
        String userId = AppFlow.userId();
        Navigator.openSignDialog(main);
        SignDialogActivity sign = next(SignDialogActivity.class);
        sign.findViewById(R.id.signview_btn_sign).performClick();
        // The attendance row is written asynchronously after the click, and the integral is
        // checked only once it exists.
        waitFor(() -> server.store().find("attendances", "userId", userId) != null);
        assertEquals("+5", server.store().find("integrals", "userId", userId).path("num").asText());

        Navigator.openMyIntegral(sign);
        MyIntegralActivity points = next(MyIntegralActivity.class);
        RecyclerView list = points.findViewById(R.id.activityMyIntegral_recycleView);
        // At least two items are needed: a month header and the sign-in detail beneath it.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 2);
        waitFor(() -> hasText(list, "每日签到"));
        assertTrue(hasText(list, "本月"));
        assertTrue(hasText(list, "+5"));
        points.findViewById(R.id.activityMyIntegral_tvRanks).performClick();
        next(MemberRankActivity.class);
    }

    /** 没有明细的月份 (应答里没有明细列表) 之后，下个月仍有自己的表头 */
    @Test
    public void aMonthWithoutDetailsIsFollowedByTheNextMonthsHeader() {
        MainActivity main = AppFlow.loggedIn("13873000004", 734);
        Navigator.openMyIntegral(main);
        MyIntegralActivity points = next(MyIntegralActivity.class);
        // Pending work is settled first so that the page's own load finishes before its adapter is
        // replaced below.
        AppFlow.settle();
        // 按页面的方式解析应答、做出适配器
        ArrayList<MonthIntegral> months = JsonUtil.fromJson("[{\"time\":\"2026-11\",\"totalNum\":\"0\",\"useNum\":\"0\"},"
                + "{\"time\":\"2026-10\",\"totalNum\":\"5\",\"useNum\":\"0\",\"userIntegerDetailsVOS\":"
                + "[{\"sourceName\":\"每日签到\",\"num\":\"+5\",\"createTime\":\"2026-10-08 08:00:00\"}]}]",
                new TypeReference<ArrayList<MonthIntegral>>() { });
        RecyclerView list = points.findViewById(R.id.activityMyIntegral_recycleView);
        list.setAdapter(new IntegralDetailAdapter(points, months, true));
        // Row 0 is the header of the empty month; row 1 must be the next month's header and not a
        // detail, and row 2 is that month's detail.
        assertTrue(hasText(AppFlow.row(list, 1), "2026年10月"));
        assertTrue(hasText(AppFlow.row(list, 2), "每日签到"));
    }

    /** 同一天只能签一次；连续第 7 天多得连续签到奖励 */
    @Test
    public void signInRules() {
        MainActivity main = AppFlow.loggedIn("13816000004", 163);
        String userId = AppFlow.userId();
        // 前六天每天都签过到 (服务端的记录)
        long day = 24L * 3600 * 1000;
        // i counts down from 6 to 1, so rows are added oldest first with seriesNum 7 − i. That
        // gives 1 for six days ago up to 6 for yesterday.
        for (int i = 6; i >= 1; i--) {
            ObjectNode row = Store.JSON.createObjectNode();
            row.put("userId", userId);
            row.put("type", 1);
            // The time of day is fixed, and the date is formatted in the default time zone.
            row.put("attendanceTime", new SimpleDateFormat("yyyy-MM-dd 08:00:00")
                    .format(new Date(System.currentTimeMillis() - i * day)));
            row.put("seriesNum", 7 - i);
            server.store().table("attendances").add(row);
        }
        Navigator.openSignDialog(main);
        SignDialogActivity sign = next(SignDialogActivity.class);
        sign.findViewById(R.id.signview_btn_sign).performClick();
        // The test waits until this user has an integral row with sourceId "3", then reads today's
        // attendance.
        waitFor(() -> server.store().table("integrals").stream()
                .anyMatch(r -> r.path("userId").asText().equals(userId) && r.path("sourceId").asText().equals("3")));
        ObjectNode today = server.store().table("attendances").stream()
                .filter(r -> r.path("userId").asText().equals(userId) && r.has("score")).findFirst().get();
        // Seven is the six seeded days plus today, and a score of 15 is checked against the 5 a
        // plain sign-in earns in the first test.
        assertEquals(7, today.path("seriesNum").asInt());
        assertEquals(15, today.path("score").asInt());

        // 页面不知道已签到 (应答码是隐藏的 "")，再点一次由服务端拒绝
        sign.findViewById(R.id.signview_btn_sign).performClick();
        waitFor(() -> ShadowToast.showedToast("今天已经签到过了"));
        // Exactly one scored row remains, so the second click added no attendance.
        assertEquals(1, server.store().table("attendances").stream()
                .filter(r -> r.path("userId").asText().equals(userId) && r.has("score")).count());
    }

}
