/*
 * Checks two toolbox entries on the home page after logging in through AppFlow.loggedIn. The
 * second row opens WebViewActivity titled for the nutrition library; its URL ends in the user id
 * and its WebView carries a JavaScript interface. The first row, for an account without
 * appointment service, shows a popup whose confirm button opens the shop mall at the appointment
 * service URL. findWeb searches the decor view because the WebView is not looked up by id.
 */
package com.lorletor.user.activity;

import static com.lorletor.user.AppFlow.next;
import static com.lorletor.user.AppFlow.row;
import static com.lorletor.user.AppFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.user.AppTest;
import com.lorletor.user.AppFlow;
import com.lorletor.user.R;
import com.lorletor.user.common.jsimpl.ClientJSImpl;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.service.ShopMallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 首页工具箱：营养库在网页里打开 (带与页面交互的 JS 接口)；没有约诊服务时提示去购买
 */
@RunWith(RobolectricTestRunner.class)
public class ToolboxTest extends AppTest {

    @Test
    public void nutritionLibraryOpensWebPage() {
        MainActivity main = AppFlow.loggedIn("13816000010", 169);
        String userId = AppFlow.userId();
        RecyclerView tools = main.findViewById(R.id.toolbox_column).findViewById(R.id.recyclerview_type);
        // The toolbox list fills asynchronously, and the test waits for exactly three entries so
        // that row indices 0 and 1 are stable.
        waitFor(() -> tools.getAdapter() != null && tools.getAdapter().getItemCount() == 3);
        row(tools, 1).performClick();
        WebViewActivity page = next(WebViewActivity.class);
        assertEquals("营养库", ((TextView) page.findViewById(R.id.head_bar_title)).getText().toString());
        WebView web = findWeb(page.getWindow().getDecorView());
        // The expected URL is the library base with the user id appended directly, with no
        // separator in between.
        assertEquals(ApiConfig.NUTRITION_LIBRARY_URL + userId, shadowOf(web).getLastLoadedUrl());
        // Scripts in the page can call back only if the name HMDoctorJS is bound to a
        // ClientJSImpl.
        assertTrue(shadowOf(web).getJavascriptInterface("HMDoctorJS") instanceof ClientJSImpl);
    }

    /** 未订购约诊服务：点约专家弹出提示，确定后去约诊服务商城 */
    @Test
    public void appointmentWithoutServiceAsksToBuy() {
        MainActivity main = AppFlow.loggedIn("13816000011", 260);
        RecyclerView tools = main.findViewById(R.id.toolbox_column).findViewById(R.id.recyclerview_type);
        waitFor(() -> tools.getAdapter() != null && tools.getAdapter().getItemCount() == 3);
        row(tools, 0).performClick();
        // The popup has no handle in the test, so the latest popup that Robolectric recorded for
        // the application is used.
        PopupWindow notice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(notice.isShowing());
        assertEquals("您还没有购买约诊服务，是否前去购买",
                ((TextView) notice.getContentView().findViewById(R.id.tv_pop_hint)).getText().toString());
        // Clicking confirm inside the popup's content view is what starts the mall screen.
        notice.getContentView().findViewById(R.id.tv_pop_sure).performClick();
        ShopMallActivity mall = next(ShopMallActivity.class);
        // The mall receives its target address through the "url" extra.
        assertEquals(ApiConfig.APPOINT_SERVICE_URL, mall.getIntent().getStringExtra("url"));
    }


    private static WebView findWeb(View view) {
        // The search is depth first and the first WebView found wins; it returns null when the
        // tree has none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                WebView web = findWeb(((android.view.ViewGroup) view).getChildAt(i));
                if (web != null) {
                    return web;
                }
            }
        }
        return null;
    }
}
