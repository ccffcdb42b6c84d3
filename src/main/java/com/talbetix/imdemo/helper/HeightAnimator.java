/*
 * Shows or hides a view by animating its layout height between zero and its measured natural
 * height. Only one animation runs at a time, because starting a new one cancels the current one. A
 * hide that runs to the end leaves the view GONE. show makes the view VISIBLE before measuring it
 * and growing it from zero.
 */
package com.talbetix.imdemo.helper;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

/*用于隐藏显示控件的动画*/
public class HeightAnimator
{

    private View view;

    private ValueAnimator current;

    public HeightAnimator(View view)
    {
        this.view = view;
    }

    private void animateHeight(final int from, final int to, long duration)
    {
        // Cancelling the running animation keeps two animations from writing the height at once.
        // Its cancel flag then stops a cut-short hide from setting GONE.
        if (current != null)
        {
            current.cancel();
        }
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        current = animator;
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                Integer value = (Integer) animation.getAnimatedValue();
                setHeight(view, value);
            }
        });
        animator.addListener(new Animator.AnimatorListener()
        {
            // Kept per animation. ValueAnimator.cancel calls onAnimationCancel before
            // onAnimationEnd, so a cancelled hide sees true and leaves the view visible.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                if (to == 0 && !cancelled)
                {
                    view.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                cancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * Always grows from 0, even if a hide was half done.
     */
    public void show(long duration)
    {
        view.setVisibility(View.VISIBLE);
        int height = measureHeight(view);
        animateHeight(0, height, duration);
    }

    public void hide(long duration)
    {
        int height = measureHeight(view);
        animateHeight(height, 0, duration);
    }

    private int measureHeight(View view)
    {
        // UNSPECIFIED in both directions measures the view's full wanted size with no limit from
        // the parent.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(measureSpec, measureSpec);
        return view.getMeasuredHeight();
    }

    private void setHeight(View view, int height)
    {
        // The view must already have layout params, meaning it is attached or has been given
        // params, before it is animated.
        view.getLayoutParams().height = height;
        view.requestLayout();
    }
}
