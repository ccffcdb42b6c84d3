/*
 * Robolectric tests drive the health class screens against the test server held by AppTest,
 * checking both the views and the server's store. One test goes from the list to search, detail
 * and favourites. It checks that a classCollects row for the user appears after favouring and is
 * gone after the delete. Another holds a service for the user, logs in again, and expects the ask
 * button to start the chat activity with the team's group name. The third calls the detail
 * WebView's client directly to check where links open. Each step takes the activity just started
 * through AppFlow.next before touching its views.
 */
package com.lorletor.user.healthclass;

import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.shown;
import static com.lorletor.user.AppFlow.type;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.Backend;
import com.lorletor.user.R;
import com.lorletor.user.activity.LoadingActivity;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.activity.StartPathTest;
import com.lorletor.user.activity.login_reg.LoginActivity;
import com.lorletor.user.msgcenter.MsgCenterActivity;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.healthclass.activity.HealthClassCollectActivity;
import com.lorletor.user.healthclass.activity.HealthClassDetailActivity;
import com.lorletor.user.healthclass.activity.HealthClassListActivity;
import com.lorletor.user.healthclass.activity.HealthClassSearchActivity;
import com.lorletor.user.healthclass.bean.HealthClassBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * 健康课堂：搜索课程 → 课程详情收藏 → 我的收藏里左滑删除
 */
@RunWith(RobolectricTestRunner.class)
public class HealthClassTest extends AppTest {

    @Test
    public void searchCollectAndDelete() {
        // The userId read right after login is the key for every classCollects lookup below.
        MainActivity main = AppFlow.loggedIn("13816000006", 165);
        String userId = AppFlow.userId();
        Navigator.openHealthClassList(main);
        HealthClassListActivity classes = next(HealthClassListActivity.class);
        // The head bar's right button opens the search page, and next() takes the activity that
        // click started.
        classes.findViewById(R.id.head_bar_right).performClick();
        HealthClassSearchActivity search = next(HealthClassSearchActivity.class);

        // 点进输入框却没填关键字：只提示，不搜索
        type(search, R.id.ActivityHealthClassSearch_et_searchText, "");
        // ShadowToast records the text of the latest toast, so the prompt can be checked without
        // any search reply.
        search.findViewById(R.id.ActivityHealthClassSearch_bt_search).performClick();
        assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

        type(search, R.id.ActivityHealthClassSearch_et_searchText, "血压");
        search.findViewById(R.id.ActivityHealthClassSearch_bt_search).performClick();
        // PullToRefreshListView wraps the real ListView, and getRefreshableView returns it so its
        // adapter and header count can be read.
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.ActivityHealthClassSearch_plv_result))
                .getRefreshableView();
        // The search reply arrives asynchronously, so the test polls until an adapter is set and
        // exactly two rows are shown; checking the adapter first avoids reading a list that is not
        // bound yet.
        waitFor(() -> results.getAdapter() != null && shown(results) == 2);
        assertEquals("共搜索到2个结果",
                ((TextView) search.findViewById(R.id.ActivityHealthClassSearch_tv_resultNum)).getText().toString());
        // Header views come before the data rows, so the first result sits at
        // getHeaderViewsCount(); with no headers that is position 0.
        HealthClassBean first = (HealthClassBean) results.getItemAtPosition(results.getHeaderViewsCount());
        assertEquals("高血压的日常管理", first.title);

        // Clicking that same first data row opens its detail page.
        results.performItemClick(null, results.getHeaderViewsCount(), 0);
        HealthClassDetailActivity detail = next(HealthClassDetailActivity.class);
        detail.findViewById(R.id.activityHealthClassDetail_iv_favor).performClick();
        // Favouring is saved by a server request, so the test waits for a classCollects row for
        // this user before reading its classId.
        waitFor(() -> server.store().find("classCollects", "userId", userId) != null);
        assertEquals("1", server.store().find("classCollects", "userId", userId).path("classId").asText());

        // The list activity stays beneath search and detail, so its collect entry can still be
        // clicked to open the favourites page.
        classes.findViewById(R.id.activityHealthClassList_ll_collect).performClick();
        HealthClassCollectActivity collected = next(HealthClassCollectActivity.class);
        ListView list = collected.findViewById(R.id.ActivityHealthCollect_lv_listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // getView builds the first row outside layout, so its title and delete views can be read
        // and clicked without scrolling.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("高血压的日常管理", ((TextView) row.findViewById(R.id.listItemHealthclass_tv_title)).getText().toString());
        row.findViewById(R.id.listItemHealthclass_ll_delete).performClick();
        // Deletion also goes through the server, so the test waits until the row is gone; the
        // assertNull then states the final result.
        waitFor(() -> server.store().find("classCollects", "userId", userId) == null);
        assertNull(server.store().find("classCollects", "userId", userId));
    }

    /** 订购了含图文咨询的服务后，从课程页问医生：进入服务团队的聊天 */
    @Test
    public void askDoctorFromClass() {
        MainActivity main = AppFlow.loggedIn("13816000012", 261);
        // 服务端记下用户订购的服务: 团队与图文咨询权限, 再次登录后生效
        Backend.holdService(AppFlow.userId(), "1001", "ZX");
        // The second login goes through the login page with the same phone number and
        // StartPathTest.PASS, and returns the MainActivity used from here on.
        Navigator.openLoginPage(main);
        main = StartPathTest.login(next(LoginActivity.class), "13816000012", StartPathTest.PASS);

        Navigator.openHealthClassDetail(main, "1");
        HealthClassDetailActivity detail = next(HealthClassDetailActivity.class);
        // The ask button starts LoadingActivity first and the chat activity only after it, so the
        // chat intent is polled for rather than read at once.
        detail.findViewById(R.id.activityHealthClassDetail_tv_ask).performClick();
        next(LoadingActivity.class);
        // 打开与团队群的聊天 (聊天页属于 IM)
        Intent[] chat = new Intent[1];
        // A one-element array lets the lambda keep the started Intent, since captured locals must
        // be effectively final; polling stops at the first activity started from the application.
        waitFor(() -> (chat[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(MsgCenterActivity.class.getName(), chat[0].getComponent().getClassName());
        // The expected group name is built from the held team: "team" + "1001" + "@SuperGroup".
        assertEquals("team1001@SuperGroup", chat[0].getStringExtra("oppositeName"));
    }

    /** 课程页里的站外链接交给浏览器，不在带本地接口的网页里打开；站内链接照常在页面里打开 */
    @Test
    public void outsideLinkOfClassOpensInBrowser() {
        MainActivity main = AppFlow.loggedIn("13830000101", 735);
        Navigator.openHealthClassDetail(main, "1");
        HealthClassDetailActivity detail = next(HealthClassDetailActivity.class);
        WebView web = detail.findViewById(R.id.activityHealthClassDetail_webview);
        // The URL loaded when the detail opened is kept, to show later that the outside link did
        // not replace it.
        String page = shadowOf(web).getLastLoadedUrl();

        // Calling the WebViewClient directly simulates the page following a link, without any real
        // load.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.org/x");
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The outside link must instead start an ACTION_VIEW activity whose data is that same URL.
        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/x", browser.getDataString());

        // A URL built from HEALTH_CLASS_DETAIL_URL with another classId counts as same-site, so it
        // must become the WebView's last loaded URL.
        String sameSite = ApiConfig.HEALTH_CLASS_DETAIL_URL + "&classId=2";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, sameSite);
        assertEquals(sameSite, shadowOf(web).getLastLoadedUrl());
    }
}
