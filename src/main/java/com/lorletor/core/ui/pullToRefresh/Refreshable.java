/*
 * Contract for a container around a view of type T that can refresh when pulled at the start and
 * load more when pulled at the end or on scroll. The isReadyFor methods tell whether each gesture
 * may begin, and the setters enable each mode separately.
 */
package com.lorletor.core.ui.pullToRefresh;

import android.view.View;

public interface Refreshable<T extends View>
{
    public boolean isReadyForPullStart();

    public boolean isReadyForPullEnd();

    public boolean isReadyForScrollLoad();

    public void doPullRefresh();

    public void doPullLoad();

    public LoadingLayout getFooterLoadingLayout();

    public LoadingLayout getHeaderLoadingLayout();

    public void setScrollLoadEnabled(boolean enable);

    public void setPullLoadEnabled(boolean enable);

    public void setPullRefreshEnabled(boolean enable);

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener<T> refreshListener);

    public void setLastUpdatedLabel(CharSequence label);

    public T getRefreshableView();

}
