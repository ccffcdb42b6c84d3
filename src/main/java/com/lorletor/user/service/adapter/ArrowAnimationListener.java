/*
 * Listens to an arrow's animation: the target view is disabled while it runs. When it ends, the
 * target is re-enabled, the arrow's animation is cleared, and its drawable is swapped to the one
 * that matches the expanded flag set at construction.
 */
package com.lorletor.user.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lorletor.user.R;

class ArrowAnimationListener implements Animation.AnimationListener {

	private View target;
	private ImageView arrow;
	private boolean expanded;
	private Context context;

	public ArrowAnimationListener(View target, ImageView arrow, boolean expanded, Context context) {
		super();
		this.target = target;
		this.arrow = arrow;
		this.expanded = expanded;
		this.context = context;
	}

	@Override
	public void onAnimationStart(Animation anim) {
		target.setEnabled(false);
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onAnimationEnd(Animation anim) {
		// Clearing the animation drops the animated transform, so the new drawable alone shows the
		// final direction.
		target.setEnabled(true);
		arrow.clearAnimation();

		if (expanded) {
			arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_jiantou002_down002));
		} else {
			arrow.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_jiantou002_up002));
		}

	}

}
