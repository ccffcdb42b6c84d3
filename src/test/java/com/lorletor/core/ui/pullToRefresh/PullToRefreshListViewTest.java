/*
 * Drives a pull-to-refresh list with synthetic touch drags on a real activity: a long downward
 * drag on the widget fires the pull-down listener and shows the header as refreshing, and a short
 * upward drag on the inner list fires load-more. After the caller reports no more data, a further
 * drag fires nothing. Pull-to-load is switched off, so only scroll loading can fire the up event.
 */
package com.lorletor.core.ui.pullToRefresh;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 下拉刷新、滚到底部加载更多, 以及两者的结束 */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

    /**
     * Records listener calls in order so each assertion sees the full history.
     */
    private final List<String> heard = new ArrayList<>();

    @Test
    public void pullDownRefreshesScrollLoadsMoreAndBothComplete() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PullToRefreshListView plv = new PullToRefreshListView(activity);
        plv.setPullLoadEnabled(false);
        plv.setScrollLoadEnabled(true);
        plv.setPullRefreshEnabled(true);
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                heard.add("down");
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                heard.add("up");
            }
        });
        plv.getRefreshableView().setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c")));
        activity.setContentView(plv);
        // Lets layout and posted work finish so the header and list have sizes before the first
        // drag.
        shadowOf(Looper.getMainLooper()).idle();

        // 下拉超过头部高度后松手
        drag(plv, 20, 600);
        assertEquals(Arrays.asList("down"), heard);
        assertEquals(ILoadingLayout.State.REFRESHING, plv.getHeaderLoadingLayout().getState());
        plv.onPullDownRefreshComplete();
        assertEquals(ILoadingLayout.State.RESET, plv.getHeaderLoadingLayout().getState());
        // The header turns RESET and the widget's scroll is back at 0 right after the call, with
        // no extra idling.
        assertEquals(0, plv.getScrollY());

        // 在列表行上向上滑动, 停下时最后一行可见, 加载更多
        drag(plv.getRefreshableView(), 120, 10);
        assertEquals(Arrays.asList("down", "up"), heard);
        plv.onPullUpRefreshComplete();
        plv.setHasMoreData(false);
        assertEquals(ILoadingLayout.State.NO_MORE_DATA, plv.getFooterLoadingLayout().getState());

        // 没有更多数据时不再加载
        drag(plv.getRefreshableView(), 120, 10);
        assertEquals(Arrays.asList("down", "up"), heard);
    }

    /**
     * Sends a down, ten evenly spaced moves 50 ms apart and an up at 600 ms; from 20 to 600 each
     * move adds 58 pixels. Idling afterwards runs any work the release posted.
     */
    private static void drag(android.view.View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 50, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
