/*
 * Plays an Animation on a view and applies a target visibility when the animation ends. The
 * listener registers itself on the animation it wraps. showWithAnimation makes the view visible
 * for the run, stores the target view and visibility, and starts the animation; onAnimationEnd
 * then applies that visibility. A later call replaces the stored target, so one instance tracks
 * one view at a time.
 */
package com.talbetix.imdemo.view;

import android.view.View;
import android.view.animation.Animation;

public class VisibilityAnimationListener implements Animation.AnimationListener {

	private Animation animation;
	private View targetView;
	private int targetVisibility;

	public VisibilityAnimationListener(Animation animation) {
		bindAnimation(animation);
	}

	public void setAnimation(Animation animation) {
		bindAnimation(animation);
	}

	private void bindAnimation(Animation animation) {
		this.animation = animation;
		// After setAnimation, this listener gets the new animation's callbacks as well.
		this.animation.setAnimationListener(this);
	}

	public void showWithAnimation(View view, int visibility) {
		// Does nothing when the view already has the requested visibility.
		if (view.getVisibility() == visibility) {
			return;
		}
		// The view has to be visible while animating, for example when it fades in from GONE.
		if (view.getVisibility() != View.VISIBLE) {
			view.setVisibility(View.VISIBLE);
		}
		targetVisibility = visibility;
		// A running or finished animation is cancelled before it is started again.
		if (animation.hasStarted() || animation.hasEnded()) {
			animation.cancel();
		}
		targetView = view;
		view.startAnimation(animation);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// showWithAnimation stores targetView before starting, so it is set when this runs for
		// animations started there.
		targetView.setVisibility(targetVisibility);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
