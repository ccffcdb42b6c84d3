/*
 * Shows a popup with one, two or three five-slot NumberPicker wheels whose values cycle through
 * integer ranges given as arrays. The constructor used fixes mode (1, 2 or 3), which decides which
 * wheels createView hides and which setupPickers and initView fill. As in the date window, each
 * fill method rewrites five labels around a centre value and resets the cursor to slot 2, and
 * onValueChange stores the picked value into the inherited selectedLeft, selectedMiddle or
 * selectedRight that the Save button reports. Constructors must set mode, ranges and preselections
 * before calling initView, since initView reads them all.
 */
package com.lorletor.user.record.view;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.lorletor.user.R;

import java.util.Arrays;

public class NumberPickerWindow extends PickerPopupWindow implements NumberPicker.OnValueChangeListener {

    private TextView leftUnit;
    private TextView middleUnit;
    private TextView rightUnit;

    private String leftUnitText;
    private String middleUnitText;
    private String rightUnitText;

    private NumberPicker leftPicker;
    private NumberPicker middlePicker;
    private NumberPicker rightPicker;

    private TextView leftTitle;
    private TextView middleTitle;
    private TextView rightTitle;

    /**
     * 1 uses only the left wheel, 2 the left and right, 3 all three.
     */
    private int mode = 1;

    /**
     * When set, values below 10 get a leading "0", so 5 is shown as "05".
     */
    private boolean leftZeroPad = true;
    private boolean middleZeroPad = true;
    private boolean rightZeroPad = true;

    // 总共显示如下5个位置
    private final int visibleCount = 5;
    /**
     * Values behind the five slots of each wheel, read by onValueChange to turn a slot index into
     * a value.
     */
    private int[] leftValues = new int[visibleCount];
    private int[] middleValues = new int[visibleCount];
    private int[] rightValues = new int[visibleCount];

    /**
     * Label arrays reused on every fill and handed to setDisplayedValues.
     */
    private String[] leftLabels = new String[visibleCount];
    private String[] middleLabels = new String[visibleCount];
    private String[] rightLabels = new String[visibleCount];

    /**
     * Preselected values, not indices; -1 means none, so -1 itself cannot be preselected.
     */
    private int leftSelected = -1;
    private int middleSelected = -1;
    private int rightSelected = -1;

    /**
     * Each range is read as ascending: the fill methods use the first element as minimum and the
     * last as maximum.
     */
    private int[] leftRange;
    private int[] middleRange;
    private int[] rightRange;

    /**
     * Lengths cached by the constructors; they stay 0 when the range is null.
     */
    private int leftRangeLength;
    private int middleRangeLength;
    private int rightRangeLength;

    /**
     * Single-wheel form; preSelected is a value inside leftRange, not a slot index.
     */
    public NumberPickerWindow(Context context, int[] leftRange, int preSelected) {
        super(context);
        this.mode = 1;

        this.leftRange = leftRange;
        this.rightRange = null;

        this.leftSelected = preSelected;

        // rightRange was just set to null, so rightRangeLength stays 0.
        if (this.leftRange != null)
            leftRangeLength = this.leftRange.length;

        if (this.rightRange != null)
            rightRangeLength = this.rightRange.length;

        initView(context);
    }

    public NumberPickerWindow(Context context, int[] leftRange, int[] rightRange, int preSelectedLeft, int preSelectedRight) {
        super(context);
        this.mode = 2;

        this.leftRange = leftRange;
        this.rightRange = rightRange;

        this.leftSelected = preSelectedLeft;
        this.rightSelected = preSelectedRight;

        if (this.leftRange != null)
            leftRangeLength = this.leftRange.length;

        if (this.rightRange != null)
            rightRangeLength = this.rightRange.length;

        initView(context);
    }

    public NumberPickerWindow(Context context, int[] leftRange, int[] middleRange, int[] rightRange, int preSelectedLeft, int preSelectedMiddle, int preSelectedRight) {
        super(context);
        this.mode = 3;

        this.leftRange = leftRange;
        this.middleRange = middleRange;
        this.rightRange = rightRange;

        this.leftSelected = preSelectedLeft;
        this.middleSelected = preSelectedMiddle;
        this.rightSelected = preSelectedRight;

        if (this.leftRange != null)
            leftRangeLength = this.leftRange.length;

        if (this.middleRange != null)
            middleRangeLength = this.middleRange.length;

        if (this.rightRange != null)
            rightRangeLength = this.rightRange.length;

        initView(context);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        setupPickers();

        // A preselection outside [first, last] of its range is ignored and the wheel keeps the
        // centre chosen by setupPickers.
        if (leftSelected != -1)
            if (leftSelected >= leftRange[0] && leftSelected <= leftRange[leftRangeLength - 1]) {
                fillLeft(leftSelected);
                selectedLeft = leftSelected;
            }
        // A right preselection is applied only in modes 2 and 3.
        if ((mode == 2 || mode == 3) && rightSelected != -1)

            if (rightSelected >= rightRange[0] && rightSelected <= rightRange[rightRangeLength - 1]) {
                fillRight(rightSelected);
                selectedRight = rightSelected;
            }

        // The middle preselection is used only in mode 3.
        if (mode == 3 && middleSelected != -1) {
            if (middleSelected >= middleRange[0] && middleSelected <= middleRange[middleRangeLength - 1]) {
                fillMiddle(middleSelected);
                selectedMiddle = middleSelected;
            }
        }
    }

    @Override
    public void createView(Context context) {
        //初始化View
        contentView = View.inflate(context, R.layout.view_pick_num, null);
        cancelView = (TextView) contentView.findViewById(R.id.PickTimeView_tvCancel);
        titleView = (TextView) contentView.findViewById(R.id.PickTimeView_tvTitle);
        saveView = (TextView) contentView.findViewById(R.id.PickTimeView_tvSave);
        leftPicker = (NumberPicker) contentView.findViewById(R.id.PickNumView_npLeft);
        middlePicker = (NumberPicker) contentView.findViewById(R.id.PickNumView_npMiddle);
        rightPicker = (NumberPicker) contentView.findViewById(R.id.PickNumView_npRight);
        leftUnit = (TextView) contentView.findViewById(R.id.PickNumView_tvUnitLeft);
        middleUnit = (TextView) contentView.findViewById(R.id.PickNumView_tvUnitMiddle);
        rightUnit = (TextView) contentView.findViewById(R.id.PickNumView_tvUnitRight);

        leftTitle = (TextView) contentView.findViewById(R.id.PickNumView_tvTitleLeft);
        middleTitle = (TextView) contentView.findViewById(R.id.PickNumView_tvTitleMiddle);
        rightTitle = (TextView) contentView.findViewById(R.id.PickNumView_tvTitleRight);

        //设置监听器
        leftPicker.setOnValueChangedListener(this);
        middlePicker.setOnValueChangedListener(this);
        rightPicker.setOnValueChangedListener(this);

        // Mode 1 hides the middle and right wheels with their units, mode 2 only the middle;
        // titles are handled separately by setTitles.
        if (mode == 1) {
            rightPicker.setVisibility(View.GONE);
            rightUnit.setVisibility(View.GONE);

            middlePicker.setVisibility(View.GONE);
            middleUnit.setVisibility(View.GONE);
        } else if (mode == 2) {
            middlePicker.setVisibility(View.GONE);
            middleUnit.setVisibility(View.GONE);
        }


    }

    /**
     * 设置三个wheelPicker
     */
    private void setupPickers() {
        // A range shorter than five leaves the wheel unconfigured, and the early return also skips
        // every wheel after it.
        if (leftRange == null || leftRange.length < visibleCount)
            return;
        leftPicker.setMinValue(0);
        leftPicker.setMaxValue(visibleCount - 1);
        // Starts on the range's third element: for 0..59 the centre is 2 and the labels are 00 to
        // 04.
        fillLeft(leftRange[visibleCount / 2]);

        // Mode 1 stops after the left wheel.
        if (mode == 1)
            return;
        if (rightRange == null || rightRange.length < visibleCount)
            return;
        rightPicker.setMinValue(0);
        rightPicker.setMaxValue(visibleCount - 1);
        fillRight(rightRange[visibleCount / 2]);

        // The middle wheel is set up after the right one, so a short right range also leaves the
        // middle wheel unset.
        if (mode == 3) {
            if (middleRange == null || middleRange.length < visibleCount)
                return;
            middlePicker.setMinValue(0);
            middlePicker.setMaxValue(visibleCount - 1);
            fillMiddle(middleRange[visibleCount / 2]);
        }
    }

    /**
     * 填充数字
     *
     * @param number
     */
    private void fillLeft(int number) {
        if (leftRange == null || leftRange.length == 0)
            return;
        // span is the count of values from min to max; for 0..59 it is 60, and one wrap per value
        // is enough for offsets of at most 2, so centre 0 shows 58, 59, 00, 01, 02.
        int span = leftRange[leftRangeLength - 1] - leftRange[0] + 1;
        for (int i = 0; i < visibleCount; i++) {
            leftValues[i] = number - (visibleCount / 2 - i);

            if (leftValues[i] > leftRange[leftRangeLength - 1]) {
                leftValues[i] = leftValues[i] - span;
            }

            if (leftValues[i] < leftRange[0]) {
                leftValues[i] = leftValues[i] + span;
            }

            if (leftZeroPad) {
                leftLabels[i] = leftValues[i] < 10 ? "0" + leftValues[i] : "" + leftValues[i];
            } else {
                leftLabels[i] = "" + leftValues[i];
            }
        }


        // Five labels match the wheel's 0..4 value range set in setupPickers.
        leftPicker.setDisplayedValues(leftLabels);
        //光标设置在中间
        leftPicker.setValue(visibleCount / 2);
        //刷新
        leftPicker.postInvalidate();
    }

    /**
     * 填充数字
     *
     * @param number
     */
    private void fillMiddle(int number) {
        // Same wrapping and padding as fillLeft, for the middle range.
        if (middleRange == null || middleRange.length == 0)
            return;
        int span = middleRange[middleRangeLength - 1] - middleRange[0] + 1;
        for (int i = 0; i < visibleCount; i++) {
            middleValues[i] = number - (visibleCount / 2 - i);

            if (middleValues[i] > middleRange[middleRangeLength - 1]) {
                middleValues[i] = middleValues[i] - span;
            }

            if (middleValues[i] < middleRange[0]) {
                middleValues[i] = middleValues[i] + span;
            }

            if (middleZeroPad) {
                middleLabels[i] = middleValues[i] < 10 ? "0" + middleValues[i] : "" + middleValues[i];
            } else {
                middleLabels[i] = "" + middleValues[i];
            }
        }

        Log.e(tag, "Middle:" + Arrays.toString(middleValues));
        middlePicker.setDisplayedValues(middleLabels);
        //光标设置在中间
        middlePicker.setValue(visibleCount / 2);
        //刷新
        middlePicker.postInvalidate();
    }

    /**
     * 填充数字
     *
     * @param number
     */
    private void fillRight(int number) {
        // Same wrapping and padding as fillLeft, for the right range.
        if (rightRange == null || rightRange.length == 0)
            return;
        int span = rightRange[rightRangeLength - 1] - rightRange[0] + 1;
        for (int i = 0; i < visibleCount; i++) {
            rightValues[i] = number - (visibleCount / 2 - i);

            if (rightValues[i] > rightRange[rightRangeLength - 1]) {
                rightValues[i] = rightValues[i] - span;
            }

            if (rightValues[i] < rightRange[0]) {
                rightValues[i] = rightValues[i] + span;
            }

            if (rightZeroPad) {
                rightLabels[i] = rightValues[i] < 10 ? "0" + rightValues[i] : "" + rightValues[i];
            } else {
                rightLabels[i] = "" + rightValues[i];
            }
        }

        Log.e(tag, "right:" + Arrays.toString(rightValues));
        rightPicker.setDisplayedValues(rightLabels);
        //光标设置在中间
        rightPicker.setValue(visibleCount / 2);
        //刷新
        rightPicker.postInvalidate();
    }


    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // newVal is a slot index: it is mapped to its value, stored as the result, then used as
        // the new centre.
        if (picker == leftPicker) {
            selectedLeft = leftValues[newVal];
            fillLeft(selectedLeft);
        } else if (picker == middlePicker) {
            selectedMiddle = middleValues[newVal];
            fillMiddle(selectedMiddle);
        } else if (picker == rightPicker) {
            selectedRight = rightValues[newVal];
            fillRight(selectedRight);
        }
    }

    /**
     * Only stores the value; the wheel moves to it only when initView or setLeftZeroPad refills
     * it.
     */
    public void setLeftSelected(int leftSelected) {
        this.leftSelected = leftSelected;
    }

    public void setMiddleSelected(int middleSelected) {
        this.middleSelected = middleSelected;
    }

    public void setRightSelected(int rightSelected) {
        this.rightSelected = rightSelected;
    }

    /**
     * A null or empty unit is ignored and the previous text stays.
     */
    public void setLeftUnit(String unit) {
        if (unit != null && !unit.equals("")) {
            this.leftUnitText = unit;
            leftUnit.setText(unit);
        }
    }

    public void setMiddleUnit(String unit) {
        if (unit != null && !unit.equals("")) {
            this.middleUnitText = unit;
            middleUnit.setText(unit);
        }
    }

    public void setRightUnit(String unit) {
        if (unit != null && !unit.equals("")) {
            this.rightUnitText = unit;
            rightUnit.setText(unit);
        }
    }

    public void setLeftZeroPad(boolean leftZeroPad) {
        // Recentres on leftSelected (the preselection), not on the scrolled selectedLeft; without a
        // preselection the current centre is kept.
        this.leftZeroPad = leftZeroPad;
        fillLeft(leftSelected != -1 ? leftSelected : leftValues[visibleCount / 2]);
    }

    /**
     * Same as setLeftZeroPad for the middle wheel: recentres on the preselection if there is one.
     */
    public void setMiddleZeroPad(boolean middleZeroPad) {
        this.middleZeroPad = middleZeroPad;
        fillMiddle(middleSelected != -1 ? middleSelected : middleValues[visibleCount / 2]);
    }

    /**
     * Same as setLeftZeroPad for the right wheel.
     */
    public void setRightZeroPad(boolean rightZeroPad) {
        this.rightZeroPad = rightZeroPad;
        fillRight(rightSelected != -1 ? rightSelected : rightValues[visibleCount / 2]);
    }

    /**
     * Each title is shown with its text or hidden when null or empty, independent of mode.
     */
    public void setTitles(String left, String middle, String right) {
        if (left != null && !"".equals(left)) {
            leftTitle.setVisibility(View.VISIBLE);
            leftTitle.setText(left);
        } else {
            leftTitle.setVisibility(View.GONE);
        }

        if (middle != null && !"".equals(middle)) {
            middleTitle.setVisibility(View.VISIBLE);
            middleTitle.setText(middle);
        } else {
            middleTitle.setVisibility(View.GONE);
        }

        if (right != null && !"".equals(right)) {
            rightTitle.setVisibility(View.VISIBLE);
            rightTitle.setText(right);
        } else {
            rightTitle.setVisibility(View.GONE);
        }
    }
}
