/*
 * Styles a ToggleButton with asset images for its checked and unchecked states, a centred 18dp
 * height converted to pixels, and 8sp text. A null context or button leaves it untouched.
 */
package com.pingan.bank.apps.epay.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ToggleButton;

public class ToggleButtonStyler {
	public static void applyToggleStyle(Context context, ToggleButton toggleButton) {
		if (context != null && toggleButton != null) {
			StateListDrawable drawable = new StateListDrawable();
			Drawable up = AssetImageLoader.loadDrawable(context, "bg/tg_up.jpg");
			Drawable down = AssetImageLoader.loadDrawable(context, "bg/tg_down.jpg");
			drawable.addState(new int[] { android.R.attr.state_checked }, up);
			// A state spec of {0} matches any state, so it acts as the fallback; it must follow
			// the checked entry because the first matching entry wins.
			drawable.addState(new int[] { 0 }, down);
			toggleButton.setBackgroundDrawable(drawable);
			LayoutParams p = new LayoutParams(LayoutParams.WRAP_CONTENT,
					DensityUtil.dipToPx(context, 18.0F));
			p.gravity = Gravity.CENTER;
			toggleButton.setLayoutParams(p);
			toggleButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
		}
	}
}
