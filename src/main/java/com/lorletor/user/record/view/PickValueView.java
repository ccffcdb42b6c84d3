/*
 * Shows one, two or three NumberPicker-style wheels side by side that scroll endlessly over a
 * caller-supplied list, with an optional label row above them. A set*Data call stores the lists
 * and the starting selections and then calls refreshPickers, which shows the right columns and
 * centers each wheel through updatePicker. Each wheel only ever holds three entries at indices
 * 0..2, kept in that column's display array with the selection in the middle. A scroll comes back
 * through onValueChange, which re-centers on the entry the user moved to and reports the three
 * middle entries to the listener. Integer lists are stepped arithmetically and wrap from the ends;
 * other lists wrap by index and are cast to String.
 */
package com.lorletor.user.record.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

/**
 * Vertical container whose first child is the label row and whose second is the row of pickers
 * with their unit texts. It is also the value-change listener of all three pickers.
 */
public class PickValueView extends LinearLayout implements NumberPicker.OnValueChangeListener {

    private Context context;

    /**
     * Each picker is given the range 0..2 by refreshPickers, so its value is a slot in the
     * matching display array and not the data value itself.
     */
    private MyNumberPicker leftPicker, middlePicker, rightPicker;

    private TextView labelLeft, labelMiddle, labelRight;
    private LinearLayout labelRow;
    private TextView unitLeft, unitMiddle, unitRight;

    private int mode = 1; // 1 - 1位联动 2 - 2位联动 3 - 3位联动

    private final int visibleCount = 3; // 最少3个备选数据

    /**
     * The values arrays are the full caller lists. Each display array holds the three entries
     * currently on its wheel, and index 1 is the selection. Display slots that are never filled
     * stay null, so in mode 1 the listener gets null for the middle and right columns until data
     * has been set for them.
     */
    private Object[] leftValues, middleValues, rightValues;
    private Object[] leftDisplay = new Object[visibleCount], middleDisplay = new Object[visibleCount], rightDisplay = new Object[visibleCount];
    /**
     * Starting selections as passed to the set*Data methods. A scroll does not update them, so any
     * later refreshPickers call re-centers each wheel on these values.
     */
    private Object leftSelected, middleSelected, rightSelected;

    /**
     * Distance between neighbouring wheel entries; it is only used when a column's list is an
     * Integer[].
     */
    private int leftStep = 1, middleStep = 1, rightStep = 1;
    /**
     * When true, the middle column's centered text gets a leading "." (for example "5" shows as
     * ".5"). It is on by default.
     */
    private boolean pointEnabled = true;
    /**
     * Zero-pads Integer values below 10 in the middle column only, so 7 shows as "07", or ".07"
     * with the point.
     */
    private boolean showZero=false;

    private OnSelectedChangeListener listener;

    public PickValueView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PickValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public PickValueView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    /**
     * Builds the child views once from the constructors. Picker ranges and texts are left alone
     * here because they depend on data set later.
     */
    private void initViews() {
        labelRow = new LinearLayout(context);
        LayoutParams rowlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowlp.setMargins(0, 0, 0, dipToPx(12));
        labelRow.setLayoutParams(rowlp);
        labelRow.setOrientation(HORIZONTAL);
        labelRow.setGravity(Gravity.CENTER);
        labelLeft = new TextView(context);
        labelMiddle = new TextView(context);
        labelRight = new TextView(context);
        // The label row stays hidden until setLabels is called.
        labelRow.setVisibility(View.GONE);

        // One weighted LayoutParams instance (width 0, weight 1) is shared by every label and
        // picker, so the visible ones split the row width equally.
        LayoutParams tavlp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        TextView[] tvs = new TextView[] { labelLeft, labelMiddle, labelRight };
        for (int i = 0; i < tvs.length; i++) {
            tvs[i].setLayoutParams(tavlp);
            tvs[i].setPadding(dipToPx(10), 0, dipToPx(10), 0);
            tvs[i].setGravity(Gravity.CENTER);
        }
        labelRow.addView(labelLeft);
        labelRow.addView(labelMiddle);
        labelRow.addView(labelRight);

        LinearLayout valuesRow = new LinearLayout(context);
        LayoutParams rowlp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        valuesRow.setLayoutParams(rowlp2);
        valuesRow.setOrientation(HORIZONTAL);
        valuesRow.setGravity(Gravity.CENTER);
        leftPicker = new MyNumberPicker(context,30);
        middlePicker = new MyNumberPicker(context,30);
        rightPicker = new MyNumberPicker(context,30);
        unitLeft = new TextView(context);
        unitMiddle = new TextView(context);
        unitRight = new TextView(context);
        MyNumberPicker[] nps = new MyNumberPicker[] { leftPicker, middlePicker, rightPicker };
        for (int i = 0; i < nps.length; i++) {
            nps[i].setLayoutParams(tavlp);
            nps[i].setPadding(dipToPx(6), 0, dipToPx(6), 0);
            // Keeps child views of each picker from taking focus, so the value changes by
            // scrolling rather than by typing.
            nps[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            nps[i].setOnValueChangedListener(this);
        }
        valuesRow.addView(leftPicker);
        valuesRow.addView(unitLeft);
        valuesRow.addView(middlePicker);
        valuesRow.addView(unitMiddle);
        valuesRow.addView(rightPicker);
        valuesRow.addView(unitRight);

        this.setPadding(0, dipToPx(12), 0, dipToPx(12));
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(lp);
        this.setOrientation(VERTICAL);
        this.addView(labelRow);
        this.addView(valuesRow);
    }

    /**
     * Applies the visibility for the current mode, then sets up every column that the mode uses
     * and that has a non-empty list. A null or empty list leaves its picker untouched. Any mode
     * other than 1 or 2 shows all three columns.
     */
    private void refreshPickers() {
        if (mode == 1) {
            leftPicker.setVisibility(View.VISIBLE);
            unitLeft.setVisibility(View.VISIBLE);
            middlePicker.setVisibility(View.GONE);
            rightPicker.setVisibility(View.GONE);
            unitMiddle.setVisibility(View.GONE);
            unitRight.setVisibility(View.GONE);
        } else if (mode == 2) {
            leftPicker.setVisibility(View.VISIBLE);
            unitLeft.setVisibility(View.VISIBLE);
            middlePicker.setVisibility(View.VISIBLE);
            unitMiddle.setVisibility(View.VISIBLE);
            rightPicker.setVisibility(View.GONE);
            unitRight.setVisibility(View.GONE);
        } else {
            leftPicker.setVisibility(View.VISIBLE);
            unitLeft.setVisibility(View.VISIBLE);
            middlePicker.setVisibility(View.VISIBLE);
            unitMiddle.setVisibility(View.VISIBLE);
            rightPicker.setVisibility(View.VISIBLE);
            unitRight.setVisibility(View.VISIBLE);
        }
        // Pads the display array to three slots when the list is shorter, so display[0] always
        // holds values[0] as the fallback selection. updatePicker then rewrites all three slots.
        if (leftValues != null && leftValues.length != 0) {
            /*
             * 确保leftValues个数为3个
             */
            if (leftValues.length < visibleCount) {
                for (int i = 0; i < leftValues.length; i++) {
                    leftDisplay[i] = leftValues[i];
                }
                for (int i = leftValues.length; i < visibleCount; i++) {
                    leftDisplay[i] = -9999;
                }
            } else {
                for (int i = 0; i < visibleCount; i++) {
                    leftDisplay[i] = leftValues[i];
                }
            }

            // Three fixed positions (above, center, below) are enough, because every scroll is
            // re-centered in updatePicker.
            leftPicker.setMinValue(0);
            leftPicker.setMaxValue(2);
            if (leftSelected != null) {
                updateLeft(leftSelected);
            } else {
                updateLeft(leftDisplay[0]);
            }
        }
        // The middle column is only filled in modes 2 and 3, and the right column only in mode 3,
        // so data left over from an earlier mode does not show.
        if ((mode == 2 || mode == 3) && middleValues != null && middleValues.length != 0) {
            /*
             * 确保middleValues个数为3个
             */
            if (middleValues.length < visibleCount) {
                for (int i = 0; i < middleValues.length; i++) {
                    middleDisplay[i] = middleValues[i];
                }
                for (int i = middleValues.length; i < visibleCount; i++) {
                    middleDisplay[i] = -9999;
                }
            } else {
                for (int i = 0; i < visibleCount; i++) {
                    middleDisplay[i] = middleValues[i];
                }
            }

            middlePicker.setMinValue(0);
            middlePicker.setMaxValue(2);
            if (middleSelected != null) {
                updateMiddle(middleSelected);
            } else {
                updateMiddle(middleDisplay[0]);
            }
        }
        if (mode == 3 && rightValues != null && rightValues.length != 0) {
            /*
             * 确保rightValues个数为3个
             */
            if (rightValues.length < visibleCount) {
                for (int i = 0; i < rightValues.length; i++) {
                    rightDisplay[i] = rightValues[i];
                }
                for (int i = rightValues.length; i < visibleCount; i++) {
                    rightDisplay[i] = -9999;
                }
            } else {
                for (int i = 0; i < visibleCount; i++) {
                    rightDisplay[i] = rightValues[i];
                }
            }

            rightPicker.setMinValue(0);
            rightPicker.setMaxValue(2);
            if (rightSelected != null) {
                updateRight(rightSelected);
            } else {
                updateRight(rightDisplay[0]);
            }
        }
    }

    private void updateLeft(Object leftSelected) {
        updatePicker(leftSelected, 0);
    }

    private void updateMiddle(Object middleSelected) {
        updatePicker(middleSelected, 1);
    }

    private void updateRight(Object rightSelected) {
        updatePicker(rightSelected, 2);
    }

    /**
     * Rebuilds the three entries of one column (0 left, 1 middle, 2 right) around the selected
     * value, writes them into its display array and the picker's text, and puts the picker back on
     * slot 1.
     */
    private void updatePicker(Object selected, int index) {
        MyNumberPicker picker = null;
        Object[] display = null;
        Object[] values = null;
        int step = 1;
        if (index == 0) {
            picker = leftPicker;
            display = leftDisplay;
            values = leftValues;
            step = leftStep;
        } else if (index == 1) {
            picker = middlePicker;
            display = middleDisplay;
            values = middleValues;
            step = middleStep;
        } else {
            picker = rightPicker;
            display = rightDisplay;
            values = rightValues;
            step = rightStep;
        }

        String[] strings = new String[visibleCount];
        // Any list that is not an Integer[] is searched by equals and cast to String. If the
        // selection is not found, the list's first entry becomes the center.
        if (!(values instanceof Integer[])) {
            /*
             * String[] 不容许递增
             */
            int centerIndex = 0;
            for (int i = 0; i < values.length; i++) {
                if (values[i].equals(selected)) {
                    centerIndex = i;
                    break;
                }
            }
            for (int i = 0; i < visibleCount; i++) {
                // Takes the neighbours at centerIndex-1, centerIndex and centerIndex+1 and wraps
                // them once. With ["a","b","c","d"] and "a" selected, index -1 becomes 3, so the
                // wheel shows d, a, b.
                int idx = centerIndex - (1 - i);
                if (idx < 0) {
                    idx += values.length;
                }
                if (idx >= values.length) {
                    idx -= values.length;
                }
                display[i] = values[idx];
                strings[i] = (String) values[idx];
            }
        } else {
            for (int i = 0; i < visibleCount; i++) {
                // The neighbours are selected minus step and selected plus step. This assumes the
                // list is ascending and evenly spaced by step, because only its first and last
                // entries are read.
                display[i] = ((Integer) selected).intValue() - (1 - i) * step;
                // key is the length of one full cycle. With values 0,5,...,55 and a step of 5, key
                // = 55 - 0 + 5 = 60, so with 55 selected the entry 60 becomes 0, and with 0
                // selected the entry -5 becomes 55.
                int key = ((Integer) values[values.length - 1]).intValue() - ((Integer) values[0]).intValue() + step;
                if (((Integer) display[i]).intValue() < ((Integer) values[0]).intValue()) {
                    display[i] = ((Integer) display[i]).intValue() + key;
                }
                if (((Integer) display[i]).intValue() > ((Integer) values[values.length - 1]).intValue()) {
                    display[i] = ((Integer) display[i]).intValue() - key;
                }
                if(showZero && index==1 && ((Integer)display[i]).intValue()<10){
                		strings[i] = "0"+display[i];
                }else{
                		strings[i] = (display[i] + "");
                }
            }
        }
        // Only the centered middle entry gets the point; the entries above and below it do not.
        if (pointEnabled && index==1) {
            strings[1] = ("." + strings[1]);
        }
        picker.setDisplayedValues(strings);
        // Putting the picker back on the center slot after every change is what makes each wheel
        // scroll without end.
        picker.setValue(1);
        picker.postInvalidate();
    }

    /**
     * newVal is the slot the user scrolled to (0 or 2). Its display entry becomes the new center
     * of that column, and then the current centers of all three columns are reported.
     */
    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == leftPicker) {
            updateLeft(leftDisplay[newVal]);
        } else if (picker == middlePicker) {
            updateMiddle(middleDisplay[newVal]);
        } else if (picker == rightPicker) {
            updateRight(rightDisplay[newVal]);
        }
        if (listener != null) {
            listener.onSelected(this, leftDisplay[1], middleDisplay[1], rightDisplay[1]);
        }
    }

    /**
     * Switches to one column. The set*Data methods overwrite only the arrays they take, so the
     * other columns keep their old lists and display entries.
     */
    public void setSingleData(Object[] values, Object selected) {
        mode = 1;
        leftValues = values;
        leftSelected = selected;
        refreshPickers();
    }

    public void setDoubleData(Object[] leftValues, Object leftSelected, Object[] middleValues, Object middleSelected) {
        mode = 2;
        this.leftValues = leftValues;
        this.leftSelected = leftSelected;
        this.middleValues = middleValues;
        this.middleSelected = middleSelected;
        refreshPickers();
    }

    public void setTripleData(Object[] leftValues, Object leftSelected, Object[] middleValues, Object middleSelected, Object[] rightValues,
            Object rightSelected) {
        mode = 3;
        this.leftValues = leftValues;
        this.leftSelected = leftSelected;
        this.middleValues = middleValues;
        this.middleSelected = middleSelected;
        this.rightValues = rightValues;
        this.rightSelected = rightSelected;
        refreshPickers();
    }

    /**
     * Each step and format setter reruns refreshPickers, which resets the wheels to the stored
     * starting selections, not to the values the user scrolled to.
     */
    public void setLeftStep(int step) {
        leftStep = step;
        refreshPickers();
    }

    public void setMiddleStep(int step) {
        middleStep = step;
        refreshPickers();
    }

    public void setRightStep(int step) {
        rightStep = step;
        refreshPickers();
    }

    /**
     * A null text hides that label, but the row itself is shown whenever this method is called,
     * even when all three texts are null.
     */
    public void setLabels(String left, String middle, String right) {
        if (left != null) {
            labelLeft.setVisibility(View.VISIBLE);
            labelLeft.setText(left);
        } else {
            labelLeft.setVisibility(View.GONE);
        }
        if (middle != null) {
            labelMiddle.setVisibility(View.VISIBLE);
            labelMiddle.setText(middle);
        } else {
            labelMiddle.setVisibility(View.GONE);
        }
        if (right != null) {
            labelRight.setVisibility(View.VISIBLE);
            labelRight.setText(right);
        } else {
            labelRight.setVisibility(View.GONE);
        }
        labelRow.setVisibility(View.VISIBLE);
        postInvalidate();
    }

    public void setUnitLeft(String unit) {
        setUnitText(unit, 0);
    }

    public void setUnitMiddle(String unit) {
        setUnitText(unit, 1);
    }

    public void setUnitRight(String unit) {
        setUnitText(unit, 2);
    }

    // unit texts are not applied
    private void setUnitText(String unit, int index) {
    }

    /**
     * Turning the point on or off redraws the wheels from the stored selections.
     */
    public void setmIsNeedPoint(boolean pointEnabled) {
        this.pointEnabled = pointEnabled;
        refreshPickers();
    }
    
    public void setIsShowZero(boolean showZero){
    		this.showZero = showZero;
    		refreshPickers();
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the middle entry of all three columns after each scroll. The type of each entry
     * matches its column's list.
     */
    public static interface OnSelectedChangeListener {
        public void onSelected(PickValueView view, Object left, Object middle, Object right);
    }

    /**
     * Converts dip to pixels and rounds half up; at a density of 1.5, 7 dip gives 10.5 + 0.5,
     * which is 11 px.
     */
    private int dipToPx(int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
