/*
 * Checks the default page's three states on a real activity: the first empty page shows the given
 * title, the network error shows the app's error string, and content hides the whole page. The
 * same action button is clicked in both visible states, and the order in heard proves that the
 * empty page calls the action listener and the error page calls the retry listener.
 */
package com.lorletor.user.UI;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.lorletor.uimodule.view.defaultPage.BadActionListener;
import com.lorletor.uimodule.view.defaultPage.DefaultPageActionListener;
import com.lorletor.user.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 缺省页：空页面、错误页和内容之间切换，按钮调用对应的监听 */
@RunWith(RobolectricTestRunner.class)
public class UserDefaultPageTest {

    private final List<String> heard = new ArrayList<>();

    @Test
    public void showsEmptyErrorAndContent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UserDefaultPage page = new UserDefaultPage(activity);
        activity.setContentView(page);
        // Looked up once; the same title and button views serve every state below.
        TextView title = (TextView) page.findViewById(R.id.default_page_title);
        TextView action = (TextView) page.findViewById(R.id.default_page_action);
        page.setFirstEmptyPage(R.drawable.default_page_error, "暂无记录", "", "订购服务");
        page.setActionListener(new DefaultPageActionListener() {
            @Override
            public void onAction() {
                heard.add("action");
            }
        });
        page.setBadActionListener(new BadActionListener() {
            @Override
            public void onBadAction() {
                heard.add("retry");
            }
        });

        page.showFirstEmptyPage();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals("暂无记录", title.getText().toString());
        action.performClick();

        page.showNetworkError();
        assertEquals(activity.getString(R.string.default_page_network_error), title.getText().toString());
        action.performClick();

        page.showContent();
        assertEquals(View.GONE, page.getVisibility());
        // Each click added exactly one entry, in order.
        assertEquals("[action, retry]", heard.toString());
    }
}
