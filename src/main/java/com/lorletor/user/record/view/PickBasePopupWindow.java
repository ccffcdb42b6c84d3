/*
 * Base class for popup pickers shown at the bottom of the screen. A subclass inflates its layout
 * in initWindowView, and that method must set mWindowView, mTvCancel and mTvSave before initWindow
 * attaches the click handlers and the content. Subclasses keep the current selection in the shared
 * fields, and onClick passes it to the listener on save: a long for time pickers and three ints
 * for number pickers. If no listener is set, the clicks do nothing, and the window is not even
 * dismissed.
 */
package com.lorletor.user.record.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.user.R;

public abstract class PickBasePopupWindow extends PopupWindow implements View.OnClickListener{

	final String TAG = getClass().getSimpleName();

	public PickBasePopupWindow(Context context) {
		super(context);
	}

	/**
	 * initWindowView has to run first because the views used next are null until it assigns them;
	 * the constructor does not call this method, so each subclass must.
	 */
	public void initWindow(Context context) {
		initWindowView(context);
		mTvCancel.setOnClickListener(this);
		mTvSave.setOnClickListener(this);

		setContentView(mWindowView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(false);
		setBackgroundDrawable(new ColorDrawable(0x0));
	}

	public abstract void initWindowView(Context context);



	View mWindowView;
	OnWindowClickListener mWindowClickListener;
	/**
	 * The selected moment in milliseconds since the epoch, filled in by subclasses.
	 */
	long currentSelected;// 当前选中时间
	int leftSelected;
	int middleSelected;
	int rightSelected;
	TextView mTvCancel;// 取消
	TextView mTvTitle;// 标题
	TextView mTvSave;// 保存

	@Override
	public void onClick(View v) {
		if (mWindowClickListener != null) {

			switch (v.getId()) {
				case R.id.PickTimeView_tvCancel:
					dismiss();
					mWindowClickListener.onClickCancel();
					break;
				case R.id.PickTimeView_tvSave:
					// The overload is chosen by the runtime subclass, and every other subclass,
					// such as the date picker, gets the long overload.
					if (this instanceof PickTimePopupWindow){
						mWindowClickListener.onClickSave(this,currentSelected);
					}else if (this instanceof PickNumPopupWindow){
						mWindowClickListener.onClickSave(this, leftSelected,middleSelected,rightSelected);
					}else {
						mWindowClickListener.onClickSave(this,currentSelected);
					}
					// Save notifies the listener before dismissing, while cancel dismisses first.
					dismiss();
					break;
			}
		}
	}

	public void setOnWindowClickListener(OnWindowClickListener mWindowClickListener) {
		this.mWindowClickListener = mWindowClickListener;
	}

	public void show(Activity activity) {
		setAnimationStyle(R.style.timeWindowAnimStyle);
		showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM,
				0, 0);
		activity.getWindow().getAttributes().alpha = 0.8f;
	}


	public interface OnWindowClickListener {
		void onClickCancel();
		void onClickSave(PickBasePopupWindow window, long time);
		void onClickSave(PickBasePopupWindow window, int left,int middle,int right);
	}

}
