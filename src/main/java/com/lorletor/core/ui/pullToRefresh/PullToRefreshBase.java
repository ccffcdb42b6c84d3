/*
 * Stacks the header, a FrameLayout holding the created child, and the footer. onMeasure gives the
 * container negative padding equal to the header and footer heights, so only the child is in view.
 * A drag moves the whole container with scrollTo, negative y to show the header and positive y to
 * show the footer, while the matching LoadingLayout tracks the pull ratio. The refreshing and
 * loading flags block new drags and repeat callbacks until the matching complete method clears
 * them.
 */
package com.lorletor.core.ui.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * 下拉刷新、上拉加载更多的容器: 头部和底部藏在内容上下, 拉动时露出, 拉过其高度松手即刷新/加载,
 * 由 {@link OnRefreshListener} 处理, 处理完调用 onPullDownRefreshComplete / onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements Refreshable<T> {

    /** 刷新监听 */
    public interface OnRefreshListener<V extends View> {
        /** 下拉刷新 */
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        /** 上拉或滚到底部加载更多 */
        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** 拉动距离与手指移动距离之比 */
    private static final float FRICTION = 2.0f;

    /**
     * Direction of the current gesture; startDragIfNeeded picks it once, and it is reset on
     * ACTION_DOWN and in endDrag.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_DOWN = 1;
    private static final int DRAG_UP   = 2;

    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    private final T             refreshableView;
    /**
     * Pixels the finger must travel before a drag starts, so taps and small jitters stay with the
     * child.
     */
    private final int           touchSlop;

    private OnRefreshListener<T> refreshListener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled    = false;
    private boolean scrollLoadEnabled  = false;
    private boolean hasMoreData        = true;
    /**
     * Set by doPullRefresh and doPullLoad and cleared only by the complete methods; while either
     * is set, no new drag can start.
     */
    private boolean refreshing;
    private boolean loading;
    private int     drag = DRAG_NONE;
    private float   downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerLayout = new LoadingLayout(context, true);
        footerLayout = new LoadingLayout(context, false);
        // Called from this constructor, before the subclass's field initializers and constructor
        // body run, so implementations must not rely on their own fields.
        refreshableView = createRefreshableView(context, attrs);
        FrameLayout wrapper = new FrameLayout(context);
        wrapper.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** 创建被包裹的视图 */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 头部和底部在可见区域之外: 负的上下内边距把它们推出去
        headerLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        footerLayout.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // Replaces any top and bottom padding set from outside. For a 1000px view with a 150px
        // header and a 100px footer, the content area is 1250px and the wrapper gets 1000px; the
        // header sits at -150..0 and the wrapper at 0..1000, which is exactly the visible area.
        setPadding(getPaddingLeft(), -headerLayout.getContentSize(), getPaddingRight(), -footerLayout.getContentSize());
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public T getRefreshableView() {
        return refreshableView;
    }

    @Override
    public LoadingLayout getHeaderLoadingLayout() {
        return headerLayout;
    }

    @Override
    public LoadingLayout getFooterLoadingLayout() {
        return footerLayout;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        this.refreshListener = refreshListener;
    }

    @Override
    public void setPullRefreshEnabled(boolean enable) {
        pullRefreshEnabled = enable;
    }

    @Override
    public void setPullLoadEnabled(boolean enable) {
        pullLoadEnabled = enable;
    }

    @Override
    public void setScrollLoadEnabled(boolean enable) {
        scrollLoadEnabled = enable;
    }

    protected boolean isScrollLoadEnabled() {
        return scrollLoadEnabled;
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        headerLayout.setLastUpdatedLabel(label);
    }

    /**
     * 还有没有更多数据, 没有时底部显示"没有更多数据", 也不再加载
     */
    public void setHasMoreData(boolean hasMoreData) {
        this.hasMoreData = hasMoreData;
        // Goes through getFooterLoadingLayout, so when the list's scroll loading is on, this
        // updates the list row rather than the pull footer.
        getFooterLoadingLayout().setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
    }

    protected boolean hasMoreData() {
        return hasMoreData;
    }

    /** 下拉刷新结束 */
    public void onPullDownRefreshComplete() {
        // Does nothing unless a refresh is running, so a call at any other time changes nothing.
        if (refreshing) {
            refreshing = false;
            headerLayout.setState(ILoadingLayout.State.RESET);
            scrollTo(0, 0);
        }
    }

    /** 加载更多结束 */
    public void onPullUpRefreshComplete() {
        if (loading) {
            loading = false;
            // Skipped when there is no more data, so NO_MORE_DATA stays. Otherwise it resets both
            // the pull footer and whichever footer getFooterLoadingLayout returns; the two differ
            // only when a subclass overrides that method.
            if (hasMoreData) {
                footerLayout.setState(ILoadingLayout.State.RESET);
                getFooterLoadingLayout().setState(ILoadingLayout.State.RESET);
            }
            scrollTo(0, 0);
        }
    }

    /**
     * 刷新和加载都结束, 并设置还有没有更多数据
     */
    public void completeRefresh(boolean hasMoreData) {
        // Completion runs first and setHasMoreData last, so completeRefresh(false) ends with
        // NO_MORE_DATA even after the load's reset.
        onPullDownRefreshComplete();
        onPullUpRefreshComplete();
        setHasMoreData(hasMoreData);
    }

    @Override
    public void doPullRefresh() {
        // Can also start a refresh from code; the header is scrolled fully into view while the
        // refresh runs.
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerLayout.setState(ILoadingLayout.State.REFRESHING);
        scrollTo(0, -headerLayout.getContentSize());
        if (refreshListener != null) {
            refreshListener.onPullDownToRefresh(this);
        }
    }

    @Override
    public void doPullLoad() {
        if (loading || !hasMoreData) {
            return;
        }
        loading = true;
        // No scroll here: endDrag scrolls the pull footer into view before calling this.
        getFooterLoadingLayout().setState(ILoadingLayout.State.REFRESHING);
        if (refreshListener != null) {
            refreshListener.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                drag = DRAG_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (drag == DRAG_NONE) {
                    startDragIfNeeded(event.getY() - downY);
                }
                break;
            default:
                break;
        }
        // Returning true takes over the gesture: the child gets ACTION_CANCEL, and later events go
        // to onTouchEvent.
        return drag != DRAG_NONE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                drag = DRAG_NONE;
                // A DOWN reaches this method only when no child took it; returning true keeps the
                // gesture only while some pull is enabled.
                return pullRefreshEnabled || pullLoadEnabled;
            case MotionEvent.ACTION_MOVE:
                float distance = event.getY() - downY;
                if (drag == DRAG_NONE) {
                    startDragIfNeeded(distance);
                }
                if (drag == DRAG_DOWN) {
                    // The offset is half the finger distance, clamped at zero. A 300px move down
                    // gives 150, which over a 120px header is 1.25 and RELEASE_TO_REFRESH; moving
                    // back above the start point leaves the offset at 0.
                    int offset = (int) (Math.max(0, distance) / FRICTION);
                    scrollTo(0, -offset);
                    headerLayout.onPull(offset / (float) Math.max(1, headerLayout.getContentSize()));
                } else if (drag == DRAG_UP) {
                    int offset = (int) (Math.max(0, -distance) / FRICTION);
                    scrollTo(0, offset);
                    footerLayout.onPull(offset / (float) Math.max(1, footerLayout.getContentSize()));
                }
                return drag != DRAG_NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only ACTION_UP counts as a release; ACTION_CANCEL snaps back without a callback.
                endDrag(event.getActionMasked() == MotionEvent.ACTION_UP);
                return true;
            default:
                return drag != DRAG_NONE;
        }
    }

    private void startDragIfNeeded(float distance) {
        // Within the slop, or while busy, the direction stays open and the next move tries again.
        if (Math.abs(distance) <= touchSlop || refreshing || loading) {
            return;
        }
        // Pulling down needs the child at its top; pulling up also needs pull loading on, more
        // data, and the child at its end. If neither applies, the child keeps the events until a
        // later move qualifies.
        if (distance > 0 && pullRefreshEnabled && isReadyForPullStart()) {
            drag = DRAG_DOWN;
        } else if (distance < 0 && pullLoadEnabled && hasMoreData && isReadyForPullEnd()) {
            drag = DRAG_UP;
        }
    }

    private void endDrag(boolean released) {
        int dragged = drag;
        drag = DRAG_NONE;
        if (dragged == DRAG_DOWN && released && headerLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
            doPullRefresh();
        } else if (dragged == DRAG_UP && released && footerLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
            // Holds the footer fully in view while loading.
            scrollTo(0, footerLayout.getContentSize());
            doPullLoad();
        } else if (dragged != DRAG_NONE) {
            headerLayout.setState(ILoadingLayout.State.RESET);
            if (hasMoreData) {
                footerLayout.setState(ILoadingLayout.State.RESET);
            }
            scrollTo(0, 0);
        }
    }
}
