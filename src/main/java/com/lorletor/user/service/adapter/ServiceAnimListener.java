/*
 * Keeps a view disabled while an arrow animation runs, then shows the down or up arrow image. The
 * choice of arrow comes from the isClosed flag fixed at construction.
 */
package com.lorletor.user.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.lorletor.user.R;

class ServiceAnimListener implements Animation.AnimationListener {

    private View view;
    private ImageView ivMore;
    private boolean isClosed;
    private Context mContext;

    public ServiceAnimListener(View view, ImageView ivMore, boolean isClosed, Context mContext) {
        this.view = view;
        this.ivMore = ivMore;
        this.isClosed = isClosed;
        this.mContext = mContext;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        view.setEnabled(true);
        // The animation is cleared before the new arrow is set, so the final image is not shown
        // under the animation's transform.
        ivMore.clearAnimation();
        if (isClosed) {
            ivMore.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_jiantou002_down002));
        } else {
            ivMore.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_jiantou002_up002));
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setEnabled(false);
    }


}
