/*
 * Asks the subclass for the next page when a RecyclerView is scrolled near its end, with two flags
 * guarding against repeated requests. Once loadMore runs, no other load starts until resetLoading
 * or setFinished clears the loading flag. setFinished(true) stops further loads until it is set
 * back to false.
 */
package com.lorletor.user.attendance.widget;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class LoadMoreListener extends RecyclerView.OnScrollListener {

    private boolean loading = false;
    private boolean finished = false;
    private LinearLayoutManager layoutManager;
    private int childCount, totalCount, firstVisiblePos;

    public LoadMoreListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        childCount = recyclerView.getChildCount();
        totalCount = layoutManager.getItemCount();
        firstVisiblePos = layoutManager.findFirstVisibleItemPosition();
        // Triggers when the items not yet shown fit behind the first visible one: with 20 items, 8
        // attached views and first visible position 12, 20 - 8 = 12 <= 12, so a load starts.
        if (!finished && !loading && (totalCount - childCount <= firstVisiblePos)) {
            // Set before loadMore, so a resetLoading made synchronously inside loadMore stands.
            loading = true;
            loadMore();
        }

    }

    public void resetLoading() {
        loading = false;
    }

    /**
     * 设置是否加载完成.
     */

    public void setFinished(boolean finished) {
        resetLoading();
        this.finished = finished;
    }

    public abstract void loadMore();

}
