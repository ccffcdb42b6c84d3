/*
 * Shows a list of plans, each with date, name, rate and staff name, and a detail panel that can be
 * folded open or shut. getView reuses rows through a tagged ViewHolder and labels the name using
 * the adapter-wide type. Each holder keeps its own isOpen flag. A tap on the row's more area flips
 * that flag and runs two animations together: the arrow turns 180 degrees in 500 ms, and the
 * panel's height moves between zero and its measured content height over 1000 ms. Both animations
 * disable their view while they run.
 */
package com.lorletor.user.healthcenter.adapter;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;
import com.lorletor.user.healthcenter.bean.Plan;

import java.util.ArrayList;

public class PlanDetailAdapter<T extends Plan> extends BAdapter<T> {
    /**
     * Picks the prefix shown before the plan name: 1 gives the follow-up label and 2 gives the
     * monitoring label. Any other value leaves the prefix as the layout defines it.
     */
    private int type = -1;

    public PlanDetailAdapter(ArrayList<T> datas, Context context, int type) {
        super(datas, context);
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a freshly inflated row looks up its child views. Recycled rows take the cached
        // holder from the view's tag, so the tag must be set before the row is returned.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_plan, null);
            holder = new ViewHolder();
            holder.tvDate = (TextView) convertView.findViewById(R.id.tv_plan_date);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_plan_name);
            holder.tvRate = (TextView) convertView.findViewById(R.id.tv_plan_rate);
            holder.tvStaffName = (TextView) convertView.findViewById(R.id.tv_plan_staffname);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_plan_status);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_plan_time);
            holder.llName = (LinearLayout) convertView.findViewById(R.id.ll_plan_name);
            holder.llTime = (LinearLayout) convertView.findViewById(R.id.ll_plan_time);
            holder.tvNamePre = (TextView) convertView.findViewById(R.id.tv_plan_name_pre);
            holder.ivMore = (ImageView) convertView.findViewById(R.id.iv_more);
            holder.rlMore = (RelativeLayout) convertView.findViewById(R.id.rl_more);
            holder.llPlanDetail = (LinearLayout) convertView.findViewById(R.id.ll_plan_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The item is read through getItem and cast to the Plan bound, so only the Plan fields are
        // used here.
        Plan bean = (Plan) getItem(position);
        // The time row is hidden on every bind, whatever the plan holds.
        holder.llTime.setVisibility(View.GONE);
        // The type is the same for every row, so a recycled row never needs its prefix cleared.
        switch (type) {
            case 1:
                holder.tvNamePre.setText("随访项目：");
                break;
            case 2:
                holder.tvNamePre.setText("监测项目：");
                break;
            default:
                break;
        }
        holder.tvName.setText(bean.planName);
        holder.tvDate.setText(bean.planTime);
        holder.tvRate.setText(bean.planRate);
        holder.tvStaffName.setText(bean.staffName);
        // Open or closed state is kept in the holder, and a recycled row is shown open again for
        // its new plan item.
        if (!holder.isOpen) {
            holder.isOpen = true;
            // clearAnimation drops the rotation that was kept after it ended, so the arrow returns
            // to its unrotated, open position.
            holder.ivMore.clearAnimation();
            updateValue(holder.llPlanDetail, getMeasureHeight(holder.llPlanDetail));
        }
        // The click listener is replaced on each bind, so a tap always acts on this holder and its
        // current panel.
        setListener(holder);
        return convertView;
    }


    private void setListener(final ViewHolder holder) {
        holder.rlMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimListener listener = new AnimListener(holder.rlMore);
                // Each tap builds its own two rotations, so their listener stays bound to this
                // row's button.
                RotateAnimation rotateClose = newRotation(0f, 180f);
                RotateAnimation rotateOpen = newRotation(180f, 0f);
                rotateClose.setAnimationListener(listener);
                rotateOpen.setAnimationListener(listener);
                // The height is measured at tap time, so it follows the panel's content for the
                // plan now bound, not its current animated height.
                int height = getMeasureHeight(holder.llPlanDetail);
                // The flag is flipped before the animations start, so a rebind during the
                // animation sees the state the row is heading to.
                if (holder.isOpen) {
                    holder.isOpen = false;
                    // Closing turns the arrow from 0 to 180 degrees and shrinks the panel, for
                    // example from 240 px to 0.
                    holder.ivMore.startAnimation(rotateClose);
                    myAnim(holder.llPlanDetail, height, 0);
                } else {
                    holder.isOpen = true;
                    holder.ivMore.startAnimation(rotateOpen);
                    myAnim(holder.llPlanDetail, 0, height);
                }
            }
        });
    }


    private RotateAnimation newRotation(float from, float to) {
        // The pivot sits at the centre of the arrow, half its width and half its height, so it
        // spins in place.
        RotateAnimation rotate = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setFillAfter(true); // 动画结束后不再返回
        rotate.setDuration(500);
        return rotate;
    }

    private int getMeasureHeight(View v) {
        // Both specs are UNSPECIFIED, so the view reports the full height its content wants, with
        // no width or height limit from a parent.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        return v.getMeasuredHeight();
    }


    /**
     * The panel's height is driven frame by frame from startHeight to origalHeight. Every animated
     * int goes to updateValue, which writes it into the layout params.
     */
    private void myAnim(final ViewGroup layout, int startHeight, int origalHeight) {

        ValueAnimator anim = ValueAnimator.ofInt(startHeight, origalHeight);

        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                updateValue(layout, value);
            }

            public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                return (int) (startValue + fraction * (endValue - startValue));
            }
        });
        anim.setDuration(1000);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel stays disabled while its height changes and is enabled again in
                // onAnimationEnd.
                layout.setEnabled(false);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                layout.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        anim.start();
    }


    /**
     * Disables the given view when a rotation starts and enables it when the rotation ends. In use
     * it is given the more area, so taps on it are ignored for the 500 ms turn.
     */
    class AnimListener implements Animation.AnimationListener {

        private View view;

        public AnimListener(View view) {
            this.view = view;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            view.setEnabled(false);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

            view.setEnabled(true);
        }

    }

    /**
     * The height is in pixels. The view must already have layout params, which a view inflated
     * inside a parent layout has. requestLayout makes the new height take effect on the next
     * layout pass.
     */
    private void updateValue(final ViewGroup layout, int height) {
        layout.getLayoutParams().height = height;
        layout.requestLayout();
    }


    class ViewHolder {
        public TextView tvName, tvDate, tvTime, tvRate, tvStatus, tvStaffName, tvNamePre;
        public LinearLayout llName, llTime, llPlanDetail;
        public ImageView ivMore;
        public RelativeLayout rlMore;
        /**
         * This starts true, so a new row keeps the panel height set in the layout and skips the
         * reset in getView.
         */
        public boolean isOpen = true;
    }
}
