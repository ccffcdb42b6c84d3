/*
 * A RelativeLayout that, while windowShowing is true, consumes every ACTION_DOWN that reaches its
 * own onTouchEvent. It also calls the listener on each ACTION_MOVE whose y differs from the down
 * point. The down y is recorded in onInterceptTouchEvent, which always returns the parent's
 * intercept decision, so children still receive events. setWindowShowing turns both behaviours on
 * and off together.
 */
package com.lorletor.user.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 窗口显示时拦截按下事件，并在纵向移动时通知监听器
 */
public class ObserverRelativeLayout extends RelativeLayout {

    /**
     * Updated only while windowShowing; a move arriving after the flag is switched back on
     * compares against an older down y.
     */
    private int touchDownY;
    private ScrollListener scrollListener;
    private boolean windowShowing = true;

    public ObserverRelativeLayout(Context context) {
        super(context);
    }

    public ObserverRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserverRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (windowShowing && ev.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (windowShowing) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownY = (int) ev.getY();
            }
            if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                int y = (int) ev.getY();
                // Fires on every move event whose integer y differs from the down y, not once per
                // gesture.
                if (touchDownY != y && scrollListener != null) {
                    scrollListener.onScrolled();
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnScrollListner(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setWindowShowing(boolean isShowing) {
        this.windowShowing = isShowing;
        // postInvalidate can be called from any thread and schedules a redraw.
        postInvalidate();
    }

    public static interface ScrollListener {
        public void onScrolled();
    }
}
