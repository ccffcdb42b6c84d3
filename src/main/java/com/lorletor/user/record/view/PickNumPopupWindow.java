/*
 * Shows a popup of one, two or three number wheels, chosen by which constructor runs, and keeps
 * each wheel's picked number in the inherited leftSelected, middleSelected and rightSelected
 * fields. Each wheel has only five slots, and the selected number sits in slot 2 after every
 * update. After each scroll, onValueChange rebuilds the five labels around the new number, so the
 * wheel seems to scroll without end. The three update methods share one wrap rule: a data array is
 * treated as the whole-number range from its first to its last element. Constructors store data
 * and defaults, then initWindow lays out the wheels and applies the defaults.
 */
package com.lorletor.user.record.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorletor.user.R;

import java.util.Arrays;

/**
 * 选择一到三个数字的view
 */
public class PickNumPopupWindow extends PickBasePopupWindow
								implements NumberPicker.OnValueChangeListener{

	// 需要显示的滚轮数目
	private int mShowPickerNumber = 1;
	
	// 整个数据的长度
	private int mLeftDataLength;
	private int mMiddleDataLength;
	private int mRightDataLength;
	
	// 是否左边、中间右边的数字需要用0补齐
	private boolean mIsLeftShowZero = true;
	private boolean mIsMiddleShowZero = true;
	private boolean mIsRightShowZero = true;
	
	// 单位数据
	private String mUnitLeft;
	private String mUnitMiddle;
	private String mUnitRight;
	
	private TextView mTvUnitLeft;
	private TextView mTvUnitMiddle;
	private TextView mTvUnitRight;
	
	private TextView mTvTitleLeft;
	private TextView mTvTitleMiddle;
	private TextView mTvTitleRight;
	private NumberPicker mNpLeft;
	private NumberPicker mNpMiddle;
	private NumberPicker mNpRight;
	
	// 全部可选数据
	private int[] showDatasLeft;
	private int[] showDatasMiddle;
	private int[] showDatasRight;
	
	// 默认值，-1 表示未设置
	private int defaultLeftValue = -1;
	/**
	 * A value of -1 means unset; initWindow skips a wheel whose default is -1 or lies outside its
	 * data's first..last range.
	 */
	private int defaultMiddleValue = -1;
	private int defaultRightValue = -1;
	
	/**
	 * Slots per wheel; index ONE_TIME_SHOW_COUNT / 2 = 2 is the selected centre, and every wheel
	 * gets the picker range 0..4 to match.
	 */
	private final int ONE_TIME_SHOW_COUNT = 5;
	// 当前显示的数据
	private int[] mShowingDataLeft = new int[ONE_TIME_SHOW_COUNT];
	/**
	 * Slot i holds the number shown at picker index i, so onValueChange maps a new index back to a
	 * number through these arrays.
	 */
	private int[] mShowingDataMiddle = new int[ONE_TIME_SHOW_COUNT];
	private int[] mShowingDataRight = new int[ONE_TIME_SHOW_COUNT];

	// 显示的string
	private String[] mShowStrLeft = new String[ONE_TIME_SHOW_COUNT];
	/**
	 * Label buffers passed to setDisplayedValues; they are reused and overwritten on every update.
	 */
	private String[] mShowStrMiddle = new String[ONE_TIME_SHOW_COUNT];
	private String[] mShowStrRight = new String[ONE_TIME_SHOW_COUNT];
	
	/**
	 * 全部需要选择的数据，以及默认显示的数据
	 * 
	 * @param showDatasLeft
	 */
	public PickNumPopupWindow(Context context, int[] showDatasLeft, int defaultLeftValue) {
		super(context);
		mShowPickerNumber = 1;
		
		this.showDatasLeft = showDatasLeft;
		// Right data stays null here, and initPicker and initWindow check the wheel count before
		// touching the right wheel, so a one-wheel window never reads it.
		this.showDatasRight = null;
		this.defaultLeftValue = defaultLeftValue;
		// 赋值数据长度
		if (this.showDatasLeft != null) {
			mLeftDataLength = this.showDatasLeft.length;
		}
		if (this.showDatasRight != null) {
			mRightDataLength = this.showDatasRight.length;
		}
		
		// Runs after the data and defaults are stored, because initWindow reads them to fill and
		// position the wheels.
		initWindow(context);
	}
	/**
	 * 全部需要选择的数据，以及默认显示的数据
	 * 
	 * @param showDatasLeft
	 */
	public PickNumPopupWindow(Context context, int[] showDatasLeft, int[] showDatasRight, int defaultLeftValue, int defaultRightValue) {
		super(context);
		// Two-wheel form: middle data stays null and its wheel is hidden in initWindowView.
		mShowPickerNumber = 2;
		
		this.showDatasLeft = showDatasLeft;
		this.showDatasRight = showDatasRight;
		this.defaultLeftValue = defaultLeftValue;
		this.defaultRightValue = defaultRightValue;
		// 赋值数据长度
		if (this.showDatasLeft != null) {
			mLeftDataLength = this.showDatasLeft.length;
		}
		if (this.showDatasRight != null) {
			mRightDataLength = this.showDatasRight.length;
		}
		
		initWindow(context);
	}
	/**
	 * 全部需要选择的数据，以及默认显示的数据
	 * 
	 * @param showDatasLeft
	 */
	public PickNumPopupWindow(Context context, int[] showDatasLeft, int[] showDatasMiddle, int[] showDatasRight, int defaultLeftValue,int defaultMiddleValue, int defaultRightValue) {
		super(context);
		mShowPickerNumber = 3;
		
		this.showDatasLeft = showDatasLeft;
		this.showDatasMiddle = showDatasMiddle;
		this.showDatasRight = showDatasRight;
		this.defaultLeftValue = defaultLeftValue;
		this.defaultMiddleValue = defaultMiddleValue;
		this.defaultRightValue = defaultRightValue;
		// 赋值数据长度
		if (this.showDatasLeft != null) {
			mLeftDataLength = this.showDatasLeft.length;
		}
		if (this.showDatasMiddle != null) {
			mMiddleDataLength = this.showDatasMiddle.length;
		}
		if (this.showDatasRight != null) {
			mRightDataLength = this.showDatasRight.length;
		}
		
		initWindow(context);
	}
	
	@Override
	public void initWindow(Context context) {
		// initPicker and the default steps below use the picker views, so those views must already
		// be found when they run.
		super.initWindow(context);
		// 默认值处理
		initPicker();
		
		// 赋值
		if (defaultLeftValue != -1) {
			// A default applies only inside the first..last values; for data 1..12, a default of
			// 15 leaves the wheel where initPicker put it. A default other than -1 needs a
			// non-empty data array, since element 0 is read.
			if (defaultLeftValue >= showDatasLeft[0] && defaultLeftValue <= showDatasLeft[mLeftDataLength - 1]) {
				updateLeftValue(defaultLeftValue);
				leftSelected = defaultLeftValue;
			}
		}
		// Right is handled for both the two- and three-wheel forms, middle only for three.
		if (mShowPickerNumber != 1) {
			if (defaultRightValue != -1) {
				if (defaultRightValue >= showDatasRight[0] && defaultRightValue <= showDatasRight[mRightDataLength - 1]) {
					updateRightValue(defaultRightValue);
					rightSelected = defaultRightValue;
				}
			}
		}
		if (mShowPickerNumber == 3) {
			if (defaultMiddleValue != -1) {
				if (defaultMiddleValue >= showDatasMiddle[0] && defaultMiddleValue <= showDatasMiddle[mMiddleDataLength - 1]) {
					updateMiddleValue(defaultMiddleValue);
					middleSelected = defaultMiddleValue;
				}
			}
		}
	}

	@Override
	public void initWindowView(Context context) {
		mWindowView = View.inflate(context, R.layout.view_pick_num, null);
		
		// find views
		mTvCancel = (TextView) mWindowView.findViewById(R.id.PickTimeView_tvCancel);
		mTvTitle = (TextView) mWindowView.findViewById(R.id.PickTimeView_tvTitle);
		mTvSave = (TextView) mWindowView.findViewById(R.id.PickTimeView_tvSave);
		mNpLeft = (NumberPicker) mWindowView.findViewById(R.id.PickNumView_npLeft);
		mNpMiddle = (NumberPicker) mWindowView.findViewById(R.id.PickNumView_npMiddle);
		mNpRight = (NumberPicker) mWindowView.findViewById(R.id.PickNumView_npRight);
		mTvUnitLeft = (TextView) mWindowView.findViewById(R.id.PickNumView_tvUnitLeft);
		mTvUnitMiddle = (TextView) mWindowView.findViewById(R.id.PickNumView_tvUnitMiddle);
		mTvUnitRight = (TextView) mWindowView.findViewById(R.id.PickNumView_tvUnitRight);
		mTvTitleLeft = (TextView) mWindowView.findViewById(R.id.PickNumView_tvTitleLeft);
		mTvTitleMiddle = (TextView) mWindowView.findViewById(R.id.PickNumView_tvTitleMiddle);
		mTvTitleRight = (TextView) mWindowView.findViewById(R.id.PickNumView_tvTitleRight);
		
		// set listener
		mNpLeft.setOnValueChangedListener(this);
		mNpMiddle.setOnValueChangedListener(this);
		mNpRight.setOnValueChangedListener(this);
		
		// 隐藏不需要的滚轮
		if (mShowPickerNumber == 1) {
			mNpRight.setVisibility(View.GONE);
			mTvUnitRight.setVisibility(View.GONE);
			mNpMiddle.setVisibility(View.GONE);
			mTvUnitMiddle.setVisibility(View.GONE);
		}else if (mShowPickerNumber == 2) {
			mNpMiddle.setVisibility(View.GONE);
			mTvUnitMiddle.setVisibility(View.GONE);
		}
	}

	private void initPicker() {
		// A wheel needs at least five data entries. An early return here also skips every later
		// wheel, so short left data leaves right and middle unset, and short right data leaves
		// middle unset.
		if (showDatasLeft == null || showDatasLeft.length < ONE_TIME_SHOW_COUNT) {
			return;
		}
		mNpLeft.setMinValue(0);
		mNpLeft.setMaxValue(4);
		// Starts centred on showDatasLeft[2], so consecutive data such as 0..59 shows 00..04 at
		// first.
		updateLeftValue(showDatasLeft[ONE_TIME_SHOW_COUNT / 2]);
		
		if (mShowPickerNumber != 1) {
			if (showDatasRight == null || showDatasRight.length < ONE_TIME_SHOW_COUNT) {
				return;
			}
			mNpRight.setMinValue(0);
			mNpRight.setMaxValue(4);
			updateRightValue(showDatasRight[ONE_TIME_SHOW_COUNT / 2]);
		}
		
		if (mShowPickerNumber == 3) {
			if (showDatasMiddle == null || showDatasMiddle.length < ONE_TIME_SHOW_COUNT) {
				return;
			}
			mNpMiddle.setMinValue(0);
			mNpMiddle.setMaxValue(4);
			updateMiddleValue(showDatasMiddle[ONE_TIME_SHOW_COUNT / 2]);
		}
	}
	
	private void updateLeftValue(int value) {
		if (showDatasLeft == null || showDatasLeft.length == 0) {
			return;
		}
		
		// 数据范围长度，用于循环滚动
		int testLength = showDatasLeft[mLeftDataLength - 1] - showDatasLeft[0] + 1;
		
		for (int i = 0; i < ONE_TIME_SHOW_COUNT; i++) {
			// Slot i gets value - (2 - i), giving value-2..value+2 with value in slot 2.
			mShowingDataLeft[i] = value - (ONE_TIME_SHOW_COUNT / 2 - i);
			
			if (mShowingDataLeft[i] > showDatasLeft[mLeftDataLength - 1]) {
				// Each bound corrects by one span at most; with data 1..12 and value 1, slots -1
				// and 0 become 11 and 12, giving 11, 12, 1, 2, 3.
				mShowingDataLeft[i] -= testLength;
			}
			if (mShowingDataLeft[i] < showDatasLeft[0]) {
				mShowingDataLeft[i] += testLength;
			}
			
			if (mIsLeftShowZero) {
				// Numbers below 10 get a leading 0, so 3 shows as 03.
				mShowStrLeft[i] = mShowingDataLeft[i] < 10 ? "0" + mShowingDataLeft[i] : "" + mShowingDataLeft[i];
			}else {
				mShowStrLeft[i] = "" + mShowingDataLeft[i];
			}
		}
		mNpLeft.setDisplayedValues(mShowStrLeft);
		// Resetting to the centre after every update keeps the selection in slot 2, so the next
		// scroll again starts from the middle.
		mNpLeft.setValue(ONE_TIME_SHOW_COUNT / 2);
		mNpLeft.postInvalidate();
	}
	private void updateMiddleValue(int value) {
		if (showDatasMiddle == null || showDatasMiddle.length == 0) {
			return;
		}
		
		// 数据范围长度，用于循环滚动
		int testLength = showDatasMiddle[mMiddleDataLength - 1] - showDatasMiddle[0] + 1;
		
		for (int i = 0; i < ONE_TIME_SHOW_COUNT; i++) {
			// Same recentring and wrap as updateLeftValue, using the middle data and padding flag.
			mShowingDataMiddle[i] = value - (ONE_TIME_SHOW_COUNT / 2 - i);
			
			if (mShowingDataMiddle[i] > showDatasMiddle[mMiddleDataLength - 1]) {
				mShowingDataMiddle[i] -= testLength;
			}
			if (mShowingDataMiddle[i] < showDatasMiddle[0]) {
				mShowingDataMiddle[i] += testLength;
			}
			
			if (mIsMiddleShowZero) {
				mShowStrMiddle[i] = mShowingDataMiddle[i] < 10 ? "0" + mShowingDataMiddle[i] : "" + mShowingDataMiddle[i];
			}else {
				mShowStrMiddle[i] = "" + mShowingDataMiddle[i];
			}
		}
		Log.e(TAG, "Middle:"+Arrays.toString(mShowingDataMiddle));
		mNpMiddle.setDisplayedValues(mShowStrMiddle);
		mNpMiddle.setValue(ONE_TIME_SHOW_COUNT / 2);
		mNpMiddle.postInvalidate();
	}
	private void updateRightValue(int value) {
		if (showDatasRight == null || showDatasRight.length == 0) {
			return;
		}
		
		// 数据范围长度，用于循环滚动
		int testLength = showDatasRight[mRightDataLength - 1] - showDatasRight[0] + 1;
		
		for (int i = 0; i < ONE_TIME_SHOW_COUNT; i++) {
			// Same recentring and wrap as updateLeftValue, using the right data and padding flag.
			mShowingDataRight[i] = value - (ONE_TIME_SHOW_COUNT / 2 - i);
			
			if (mShowingDataRight[i] > showDatasRight[mRightDataLength - 1]) {
				mShowingDataRight[i] -= testLength;
			}
			if (mShowingDataRight[i] < showDatasRight[0]) {
				mShowingDataRight[i] += testLength;
			}
			
			if (mIsRightShowZero) {
				mShowStrRight[i] = mShowingDataRight[i] < 10 ? "0" + mShowingDataRight[i] : "" + mShowingDataRight[i];
			}else {
				mShowStrRight[i] = "" + mShowingDataRight[i];
			}
		}
		Log.e(TAG, "right:"+Arrays.toString(mShowingDataRight));
		mNpRight.setDisplayedValues(mShowStrRight);
		mNpRight.setValue(ONE_TIME_SHOW_COUNT / 2);
		mNpRight.postInvalidate();
	}
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
		if (picker == mNpLeft) {
			// newVal is a slot index 0..4, mapped back to the number shown there; the wheel is
			// then rebuilt around it. With data 1..12 and labels 11, 12, 1, 2, 3, scrolling to
			// slot 3 selects 2 and the new labels are 12, 1, 2, 3, 4.
			leftSelected = mShowingDataLeft[newVal];
			updateLeftValue(leftSelected);
		}else if (picker == mNpMiddle){
			middleSelected = mShowingDataMiddle[newVal];
			updateMiddleValue(middleSelected);
		}else if (picker == mNpRight){
			rightSelected = mShowingDataRight[newVal];
			updateRightValue(rightSelected);
		}
	}
	
	/**
	 * 设置整数默认值
	 * 
	 * @param defaultLeftValue
	 */
	public void setDefaultLeftValue(int defaultLeftValue) {
		// Only stores the value; initWindow has already run in the constructor, so the wheel moves
		// to it only when a later call such as setmIsLeftShowZero rebuilds around this default.
		this.defaultLeftValue = defaultLeftValue;
	}
	public void setDefaultMiddleValue(int defaultMiddleValue) {
		this.defaultMiddleValue = defaultMiddleValue;
	}
	public void setDefaultRightValue(int defaultRightValue) {
		this.defaultRightValue = defaultRightValue;
	}
	public void setmUnitLeft(String mUnitLeft) {
		// Null or empty units are ignored, and the view keeps its current text.
		if (mUnitLeft == null || "".equals(mUnitLeft)) {
			return;
		}
		this.mUnitLeft = mUnitLeft;
		mTvUnitLeft.setText(mUnitLeft);
	}
	public void setmUnitMiddle(String mUnitMiddle) {
		if (mUnitMiddle == null || "".equals(mUnitMiddle)) {
			return;
		}
		this.mUnitMiddle = mUnitMiddle;
		mTvUnitMiddle.setText(mUnitMiddle);
	}
	public void setmUnitRight(String mUnitRight) {
		if (mUnitRight == null || "".equals(mUnitRight)) {
			return;
		}
		this.mUnitRight = mUnitRight;
		mTvUnitRight.setText(mUnitRight);
	}
	public void setmIsLeftShowZero(boolean mIsLeftShowZero) {
		this.mIsLeftShowZero = mIsLeftShowZero;
		// Rebuilds the labels around defaultLeftValue rather than leftSelected, recentring the
		// wheel on the default.
		updateLeftValue(defaultLeftValue);
	}
	public void setmIsMiddleShowZero(boolean mIsMiddleShowZero) {
		this.mIsMiddleShowZero = mIsMiddleShowZero;
		updateMiddleValue(defaultMiddleValue);
	}
	public void setmIsRightShowZero(boolean mIsRightShowZero) {
		this.mIsRightShowZero = mIsRightShowZero;
		updateRightValue(defaultRightValue);
	}
	/**
	 * 设置标题
	 * 
	 * @param leftTitle
	 * @param middleTitle
	 * @param rightTitle
	 */
	public void setTitle(String leftTitle, String middleTitle, String rightTitle) {
		// Each title shows only for non-empty text and is hidden otherwise, so passing null for an
		// unused column removes its title.
		if (leftTitle != null && !"".equals(leftTitle)) {
			mTvTitleLeft.setVisibility(View.VISIBLE);
			mTvTitleLeft.setText(leftTitle);
		}else {
			mTvTitleLeft.setVisibility(View.GONE);
		}
		if (middleTitle != null && !"".equals(middleTitle)) {
			mTvTitleMiddle.setVisibility(View.VISIBLE);
			mTvTitleMiddle.setText(middleTitle);
		}else {
			mTvTitleMiddle.setVisibility(View.GONE);
		}
		if (rightTitle != null && !"".equals(rightTitle)) {
			mTvTitleRight.setVisibility(View.VISIBLE);
			mTvTitleRight.setText(rightTitle);
		}else {
			mTvTitleRight.setVisibility(View.GONE);
		}
	}
	
}
