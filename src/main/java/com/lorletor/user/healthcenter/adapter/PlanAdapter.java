/*
 * Lists plans whose detail area can be folded by tapping a toggle, animating both the detail
 * height and an arrow icon. Fold state is kept per plan object in collapsedItems, not per view, so
 * it survives row recycling: each bind reads it back and sets the height and arrow at once. A tap
 * flips the state, records it, and then runs the arrow rotation and the height animation together.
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

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.healthcenter.bean.Plan;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

public class PlanAdapter<T extends Plan> extends BaseListAdapter<T> {

	/**
	 * Picks the name prefix: 1 for follow-up items and 2 for monitoring items. Other values leave
	 * the prefix text as it was.
	 */
	private int type = -1;
	/**
	 * Compared by reference, so two equal but separate Plan objects fold on their own. A plan that
	 * is not in the set is shown expanded.
	 */
	private final Set<Plan> collapsedItems = Collections.newSetFromMap(new IdentityHashMap<Plan, Boolean>());

	public PlanAdapter(ArrayList<T> datas, Context mContext,int type) {
		super(datas, mContext);
        this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final PlanViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_plan, null);
			holder = new PlanViewHolder();

			holder.date = (TextView) convertView.findViewById(R.id.tv_plan_date);
			holder.name = (TextView) convertView.findViewById(R.id.tv_plan_name);
			holder.rate = (TextView) convertView.findViewById(R.id.tv_plan_rate);
			holder.staffName = (TextView) convertView.findViewById(R.id.tv_plan_staffname);
			holder.status = (TextView) convertView.findViewById(R.id.tv_plan_status);
			holder.time = (TextView) convertView.findViewById(R.id.tv_plan_time);
			holder.nameLayout = (LinearLayout) convertView.findViewById(R.id.ll_plan_name);
			holder.timeLayout = (LinearLayout) convertView.findViewById(R.id.ll_plan_time);
			
			holder.namePrefix = (TextView) convertView.findViewById(R.id.tv_plan_name_pre);

			holder.moreIcon = (ImageView) convertView.findViewById(R.id.iv_more);
			holder.moreLayout = (RelativeLayout) convertView.findViewById(R.id.rl_more);
			holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_plan_detail);

			convertView.setTag(holder);
		} else {
			holder = (PlanViewHolder) convertView.getTag();
		}

		Plan item = (Plan) getItem(position);
		
			// The time row is hidden for every plan.
			holder.timeLayout.setVisibility(View.GONE);
			switch (type) {
			case 1:
				holder.namePrefix.setText("随访项目：");
				break;
			case 2:
				holder.namePrefix.setText("监测项目：");
				break;
			}
			holder.name.setText(item.planName);
			holder.date.setText(item.planTime);
			holder.rate.setText(item.planRate);
			holder.staffName.setText(item.staffName);
			holder.item = item;
			holder.expanded = !collapsedItems.contains(item);
			// Clears any rotation left by the view's previous plan. A collapsed plan then gets a
			// 180-to-180 rotation, which together with fill-after holds the arrow flipped with no
			// visible motion.
			holder.moreIcon.clearAnimation();
			if (!holder.expanded) {
				holder.moreIcon.startAnimation(newRotation(180, 180));
			}
			// A collapsed plan starts at height 0, and an expanded one wraps its content.
			setHeight(holder.detailLayout, holder.expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
			bindToggle(holder);
			
		
		return convertView;
	}

	/**
	 * Installs the tap handler that flips this holder's plan between expanded and collapsed.
	 */
	private void bindToggle(final PlanViewHolder holder) {
		holder.moreLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap gets its own rotations, so the listener always points at this row's
				// toggle. The toggle stays disabled during the 500 ms
				// rotation.
				CollapseListener listener = new CollapseListener(holder.moreLayout);
				RotateAnimation expandAnimation = newRotation(0, 180);
				RotateAnimation collapseAnimation = newRotation(180, 0);
				expandAnimation.setAnimationListener(listener);
				collapseAnimation.setAnimationListener(listener);
				
				// Measured with unspecified specs, so it gives the detail area's natural content
				// height even while its layout height is 0.
				int h = measureHeight(holder.detailLayout);
				if(holder.expanded){
					holder.expanded=false;
					// The fold state is written to the shared set before animating, so a rebind
					// during the animation already sees the new state.
					collapsedItems.add(holder.item);
					holder.moreIcon.startAnimation(expandAnimation);
					// Collapsing turns the arrow from 0 to 180 degrees and shrinks the area from
					// its measured height to 0; expanding does the reverse.
					animateHeight(holder.detailLayout,h,0);
				}else{
					holder.expanded=true;
					collapsedItems.remove(holder.item);
					holder.moreIcon.startAnimation(collapseAnimation);
					animateHeight(holder.detailLayout, 0, h);
				}
			}
		});
	}
	
	/**
	 * Rotates about the view's centre for 500 ms and, with fill-after, holds the final angle once
	 * done.
	 */
	private RotateAnimation newRotation(float from, float to) {
		RotateAnimation rotation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotation.setFillAfter(true);
		rotation.setDuration(500);
		return rotation;
	}

	private int measureHeight(View v){
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        int height = v.getMeasuredHeight();
        return height;
	}
	
	
	/**
	 * Steps the group's layout height from start to end over 1000 ms, applying each value through
	 * setHeight. The group is disabled while this runs.
	 */
	private void animateHeight(final ViewGroup group,int start,int end){
		ValueAnimator valAnimator = ValueAnimator.ofInt(start, end);
		valAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				Integer value = (Integer) animation.getAnimatedValue();
				setHeight(group, value);
			}
			
			public Integer interpolate(float fraction, Integer start, Integer end) {  
		        return (int) (start + fraction * (end - start));  
		    }
		});

		valAnimator.setDuration(1000);
		valAnimator.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				group.setEnabled(false);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				group.setEnabled(true);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
	    valAnimator.start();
	}
	
	/**
	 * Changes the existing layout params in place and requests layout, so the group needs layout
	 * params already set.
	 */
	private void setHeight(ViewGroup group, int value) {
		ViewGroup.LayoutParams layoutParams = group.getLayoutParams();
		layoutParams.height=value;
		group.requestLayout();
	}

	/**
	 * Caches a row's child views together with the plan last bound to it and that plan's fold
	 * state.
	 */
	class PlanViewHolder {
		public TextView date;
		public TextView name;
		public TextView status;
		public TextView time;
		public TextView rate;
		public TextView staffName;
		public TextView namePrefix;
		
		public ImageView moreIcon;
		
		public LinearLayout nameLayout;
		public LinearLayout timeLayout;
		public LinearLayout detailLayout;
		public RelativeLayout moreLayout;
		
		/**
		 * The expanded state is restored from the bound data item on each bind.
		 */
		public boolean expanded = true;
		/**
		 * The plan this row is showing; the toggle adds it to or removes it from collapsedItems.
		 */
		public Plan item;
	}
	
	/**
	 * Disables the given view while a rotation runs and enables it again at the end, so the toggle
	 * cannot start overlapping animations.
	 */
	class CollapseListener implements Animation.AnimationListener{
		private View targetView;
		public CollapseListener(View target){
			targetView = target;
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			targetView.setEnabled(false);
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			targetView.setEnabled(true);
		}
	}
}
