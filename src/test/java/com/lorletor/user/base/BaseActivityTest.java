/*
 * Exercises the base activity through HealthDetailActivity. Opening it with the same extras as the
 * record list must set the title from docuType. The WebView must load a URL that contains the
 * record id and the encoded type. The title bar's left button must finish the screen.
 * BaseActivity.killAll must finish every screen still open. openDetail builds each screen and runs
 * it fully through setup.
 */
package com.lorletor.user.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.record.HealthDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 页面基类：布局、标题栏、注入、init/initData、返回关闭，以及 killAll 关闭全部页面 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** 与健康档案列表打开档案详情时相同的 intent */
    private HealthDetailActivity openDetail(String docuType, String docuRegId) {
        // The extra keys must match those the detail screen reads, including the capital letters
        // in "docuRegID".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthDetailActivity.class);
        intent.putExtra("docuType", docuType);
        intent.putExtra("docuRegID", docuRegId);
        intent.putExtra("storageID", "s1");
        intent.putExtra("visitOrgTitle", "社区医院");
        return Robolectric.buildActivity(HealthDetailActivity.class, intent).setup().get();
    }

    @Test
    public void screenGetsLayoutTitleAndViewsAndBackFinishesIt() {
        HealthDetailActivity screen = openDetail("体检报告", "r42");

        // init() 设置标题并拼出地址，initData() 用注入的 WebView 加载它
        TextView title = (TextView) screen.findViewById(R.id.head_bar_title);
        assertEquals("体检报告", title.getText().toString());
        WebView webView = (WebView) screen.findViewById(R.id.wv_detail);
        // Uri.encode percent-encodes the non-ASCII type, so the match holds only if the screen
        // encodes it the same way; contains checks just this part of the query.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("&docuRegId=r42&docuType=" + android.net.Uri.encode("体检报告")));
        assertFalse(screen.isFinishing());

        screen.findViewById(R.id.head_bar_left).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void killAllClosesEveryOpenScreen() {
        HealthDetailActivity first = openDetail("体检报告", "r1");
        HealthDetailActivity second = openDetail("门诊病历", "r2");

        // Both screens are still open when this is called, and each must be finishing afterwards.
        BaseActivity.killAll();

        assertTrue(first.isFinishing());
        assertTrue(second.isFinishing());
    }
}
