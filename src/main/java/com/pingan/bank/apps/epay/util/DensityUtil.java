/*
 * dipToPx adds 0.5 before truncating, which rounds to the nearest pixel. At density 1.75, 3 dp is
 * 5.25 + 0.5 = 5.75, so 5 px; 4 dp is 7.0 + 0.5, so 7 px.
 */
package com.pingan.bank.apps.epay.util;

import android.content.Context;

/**
 * dp 转像素
 */
public class DensityUtil {

	public static int dipToPx(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
