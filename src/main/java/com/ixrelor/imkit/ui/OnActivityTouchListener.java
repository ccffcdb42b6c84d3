/*
 * Single-method callback through which a touch MotionEvent is passed on to an implementer.
 */
package com.ixrelor.imkit.ui;

import android.view.MotionEvent;

/**
 * 获取触摸事件
 */
public interface OnActivityTouchListener {
    public void getTouchCoordinates(MotionEvent ev);
}
