/*
 * Sets a TextView to black text at a given size in sp.
 */
package com.pingan.bank.apps.epay.util;

import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewStyler {
	/**
	 * 设置textview 的样式
	 * 
	 * @param textView
	 *            要设置的textview
	 * @param textSize
	 *            sp的字体大小
	 */
	public static void applyTextStyle(TextView textView, int textSize) {
		// Zero or negative sizes fall back to 14sp.
		if(textSize < 1){
			textSize = 14;
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		textView.setTextColor(Color.BLACK);
	}

}
