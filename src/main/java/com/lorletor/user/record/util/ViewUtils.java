/*
 * Measures a view with an UNSPECIFIED spec on both axes, so the result is the size its content
 * asks for, ignoring parent limits. Each call runs a full measure pass.
 */
package com.lorletor.user.record.util;

import android.view.View;

public class ViewUtils {

	// 获取控件宽度
	public static int measureWidth(View view) {
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(w, w);
		return view.getMeasuredWidth();
	}

	// 获取控件高度
	public static int measureHeight(View view) {
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		view.measure(h, h);
		return view.getMeasuredHeight();
	}
}
