/*
 * A ScrollView that always consumes an ACTION_DOWN reaching its own onTouchEvent. It reports to
 * its listener every move whose y differs from the last down y, and leaves intercept decisions to
 * ScrollView, so the listener only observes.
 */
package com.lorletor.user.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ObserverScrollView extends ScrollView {

    private int touchDownY;

    private ScrollListener scrollListener;

    public ObserverScrollView(Context context) {
        super(context);
    }

    public ObserverScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserverScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true keeps the rest of the gesture coming to this view but bypasses
        // ScrollView's own handling of the down event.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onTouchEvent(ev);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownY = (int) ev.getY();
        }
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int y = (int) ev.getY();
            // Fires on every move event whose integer y differs from the down y, so one drag can
            // call the listener many times.
            if (touchDownY != y && scrollListener != null) {
                scrollListener.onScrolled();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnScrollListner(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public static interface ScrollListener {
        public void onScrolled();
    }
}
