/*
 * Supplies a ListView with top and bottom checks for pull gestures. When scroll loading is on, it
 * also adds a list footer row that takes the place of the pull footer for load state and starts a
 * load when scrolling settles with the last row visible.
 */
package com.lorletor.core.ui.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView; 开启滚动加载时, 列表底部有加载更多的一行, 停止滚动在最后一行时自动加载
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private LoadingLayout scrollLoadLayout;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // The same attrs give this container its XML id; clearing the id on the inner list keeps
        // it on one view only.
        listView.setId(View.NO_ID);
        // ListView holds only one scroll listener, so setting another on getRefreshableView()
        // stops scroll loading.
        listView.setOnScrollListener(this);
        return listView;
    }

    @Override
    public void setScrollLoadEnabled(boolean enable) {
        // Skipping a repeat call keeps the row from being added twice.
        if (isScrollLoadEnabled() == enable) {
            return;
        }
        super.setScrollLoadEnabled(enable);
        ListView listView = getRefreshableView();
        if (enable) {
            if (scrollLoadLayout == null) {
                scrollLoadLayout = new LoadingLayout(getContext(), false);
                // Created once and reused across toggles; its first state follows hasMoreData.
                scrollLoadLayout.setState(hasMoreData() ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
            }
            listView.addFooterView(scrollLoadLayout, null, false);
        } else if (scrollLoadLayout != null) {
            listView.removeFooterView(scrollLoadLayout);
        }
    }

    @Override
    public LoadingLayout getFooterLoadingLayout() {
        // While scroll loading is on, setHasMoreData, doPullLoad and onPullUpRefreshComplete drive
        // this row, but drags still use the pull footer.
        return isScrollLoadEnabled() ? scrollLoadLayout : super.getFooterLoadingLayout();
    }

    @Override
    public boolean isReadyForPullStart() {
        ListView listView = getRefreshableView();
        if (listView.getChildCount() == 0) {
            return true;
        }
        // At the top only when position 0 is visible and not scrolled above the padding; a first
        // child at -5 with no padding is not ready.
        return listView.getFirstVisiblePosition() == 0
                && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
    }

    @Override
    public boolean isReadyForPullEnd() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        if (adapter == null || listView.getChildCount() == 0) {
            return true;
        }
        View lastChild = listView.getChildAt(listView.getChildCount() - 1);
        // With the footer row added, getAdapter returns the wrapper that counts that row, so this
        // then requires the footer row itself to be fully in view.
        return listView.getLastVisiblePosition() >= adapter.getCount() - 1
                && lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
    }

    @Override
    public boolean isReadyForScrollLoad() {
        ListView listView = getRefreshableView();
        Adapter adapter = listView.getAdapter();
        // Checks position only: with 20 items plus the footer row, the wrapped count is 21, so
        // position 20 must be visible.
        return adapter != null && listView.getLastVisiblePosition() >= adapter.getCount() - 1;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs on each change to idle or fling but not during a finger drag; doPullLoad rejects a
        // repeat while a load is running.
        if (isScrollLoadEnabled() && hasMoreData() && scrollState != SCROLL_STATE_TOUCH_SCROLL
                && isReadyForScrollLoad()) {
            doPullLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
