/*
 * Stand-in for the daimajia swipe layout's com.daimajia.swipe.SwipeLayout (not served by any
 * registry here), with the members the app calls: a row whose last child, the surface, is dragged
 * sideways to reveal the view added for that edge with addDrag(DragEdge, View); it settles open or
 * shut when let go. In ShowMode.PullOut the revealed view travels in with the surface; in LayDown it
 * lies still beneath it. setClickToClose(true) makes a tap on an open surface close it. A tap on the
 * shut row clicks it (its list's item click, as the list itself would).
 */
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.EnumMap;
import java.util.Map;

public class SwipeLayout extends FrameLayout {

    public enum ShowMode {
        LayDown,
        PullOut
    }

    public enum DragEdge {
        Left,
        Right
    }

    private final Map<DragEdge, View> dragViews = new EnumMap<>(DragEdge.class);
    private ShowMode showMode = ShowMode.PullOut;
    private boolean clickToClose;
    /** How far the surface is moved from its place: negative shows the right edge's view. */
    private int offset;
    private float downX, downY;
    private boolean closeOnRelease;
    private final ViewDragHelper dragHelper;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                return child == getSurfaceView() && !dragViews.isEmpty();
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return Math.max(width(DragEdge.Left), width(DragEdge.Right));
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                return Math.max(-width(DragEdge.Right), Math.min(width(DragEdge.Left), left));
            }

            @Override
            public void onViewPositionChanged(View changed, int left, int top, int dx, int dy) {
                offset = left;
                layoutEdgeViews();
                invalidate();
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                int target = 0;
                if (!closeOnRelease && offset < 0 && (xvel < -dragHelper.getMinVelocity() || (xvel <= 0 && offset < -width(DragEdge.Right) / 2))) {
                    target = -width(DragEdge.Right);
                } else if (!closeOnRelease && offset > 0 && (xvel > dragHelper.getMinVelocity() || (xvel >= 0 && offset > width(DragEdge.Left) / 2))) {
                    target = width(DragEdge.Left);
                }
                dragHelper.settleCapturedViewAt(target, 0);
                invalidate();
            }
        });
    }

    public void setShowMode(ShowMode mode) {
        showMode = mode;
        requestLayout();
    }

    /** Sets the view that a drag from this edge reveals. */
    public void addDrag(DragEdge edge, View view) {
        dragViews.put(edge, view);
        requestLayout();
    }

    /** Whether a tap on the open surface closes it. */
    public void setClickToClose(boolean clickToClose) {
        this.clickToClose = clickToClose;
    }

    /** Shuts the row at once. */
    public void close() {
        dragHelper.abort();
        offset = 0;
        layoutEdgeViews();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        boolean tapOnOpen = clickToClose && offset != 0 && ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && insideSurface(ev);
        boolean intercept = dragHelper.shouldInterceptTouchEvent(ev) || tapOnOpen;
        if (intercept && !tapOnOpen && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        float dx = Math.abs(ev.getX() - downX), dy = Math.abs(ev.getY() - downY);
        int slop = dragHelper.getTouchSlop();
        // a sideways drag keeps the list from scrolling; an upright one is left to it
        if (action == MotionEvent.ACTION_MOVE && dx > slop && dx > dy && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean tap = action == MotionEvent.ACTION_UP && dx < slop && dy < slop;
        closeOnRelease = tap && clickToClose && offset != 0;
        dragHelper.processTouchEvent(ev);
        closeOnRelease = false;
        if (tap && offset == 0 && dragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            clickRow();
        }
        return true;
    }

    /** A tap on the shut row is the row's click: its list's item click when it sits in one. */
    private void clickRow() {
        View row = this;
        ViewParent p = getParent();
        while (p instanceof View && !(p instanceof AdapterView)) {
            row = (View) p;
            p = p.getParent();
        }
        if (p instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) p;
            int position = list.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            }
        } else {
            performClick();
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        layoutEdgeViews();
    }

    /** Puts the surface at its offset and each edge's view beside it (PullOut) or beneath it (LayDown). */
    private void layoutEdgeViews() {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int w = getWidth();
        surface.layout(offset, surface.getTop(), offset + surface.getMeasuredWidth(), surface.getTop() + surface.getMeasuredHeight());
        for (Map.Entry<DragEdge, View> e : dragViews.entrySet()) {
            View v = e.getValue();
            int vw = v.getMeasuredWidth();
            int l;
            if (e.getKey() == DragEdge.Right) {
                l = showMode == ShowMode.PullOut ? offset + w : w - vw;
            } else {
                l = showMode == ShowMode.PullOut ? offset - vw : 0;
            }
            v.layout(l, v.getTop(), l + vw, v.getTop() + v.getMeasuredHeight());
        }
    }

    private View getSurfaceView() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private int width(DragEdge edge) {
        View v = dragViews.get(edge);
        return v == null ? 0 : v.getMeasuredWidth();
    }

    private boolean insideSurface(MotionEvent ev) {
        View s = getSurfaceView();
        return s != null && ev.getX() >= s.getLeft() && ev.getX() < s.getRight() && ev.getY() >= s.getTop() && ev.getY() < s.getBottom();
    }
}
