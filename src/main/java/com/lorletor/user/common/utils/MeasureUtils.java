/*
 * Measures a view before layout and returns its measured width or height. Each method calls
 * `measure` with an unconstrained or very large bounded spec.
 */
package com.lorletor.user.common.utils;

import android.view.View;

/**
 * 测量View的工具
 */
public class MeasureUtils {

    public static int getMeasureWidth(View view) {
        // An `UNSPECIFIED` spec with size 0 lets the view report its natural size. Both dimensions
        // are measured even though only one is returned.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, w);
        int width = view.getMeasuredWidth();
        return width;
    }

    public static int getMeasureHeight(View view) {
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(h, h);
        int height = view.getMeasuredHeight();
        return height;
    }

    public static int getMeasureHeightAtMost(View view) {
        // `Integer.MAX_VALUE >> 2` fits the 30-bit size field of a `MeasureSpec`. Under `AT_MOST`
        // it lets content such as list-based views report their full height.
        int specSize = View.MeasureSpec.getSize(Integer.MAX_VALUE >> 2);
        int h = View.MeasureSpec.makeMeasureSpec(specSize, View.MeasureSpec.AT_MOST);
        view.measure(h, h);
        int height = view.getMeasuredHeight();
        return height;
    }
}
