/*
 * Base popup for the picker windows. initView calls the subclass's createView, which must assign
 * contentView, cancelView, titleView and saveView, then wires the two buttons and sets the size
 * and transparent background. Subclasses write their result into selectedTime or selectedLeft,
 * selectedMiddle and selectedRight, and onClick hands it to the PickListener when Save is tapped.
 * show anchors the window to the bottom of the activity's decor view.
 */
package com.lorletor.user.record.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorletor.user.R;

/**
 * 时间选择PopWindow
 *
 */
public abstract class PickerPopupWindow extends PopupWindow implements View.OnClickListener {
    final String tag = getClass().getSimpleName();

    TextView cancelView;
    TextView titleView;
    TextView saveView;
    View contentView;
    PickListener listener;

    /**
     * Epoch milliseconds chosen by the date and time windows.
     */
    long selectedTime;

    /**
     * Values chosen by the number window.
     */
    int selectedLeft;
    int selectedMiddle;
    int selectedRight;

    public PickerPopupWindow(Context context) {
        super(context);
    }

    /**
     * 创建view
     *
     * @param context
     */
    public void initView(Context context) {
        //创建view
        createView(context);

        // createView must have set these views, or these calls fail.
        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(false);

        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    //需要重写
    public abstract void createView(Context context);

    @Override
    public void onClick(View v) {
        // With no listener set, neither button dismisses the popup.
        if (listener != null) {
            switch (v.getId()) {
                case R.id.PickTimeView_tvCancel:
                    // Cancel dismisses before notifying the listener.
                    dismiss();
                    listener.onPickCancel();
                    break;
                case R.id.PickTimeView_tvSave:
                    // Windows other than these two, such as the date window, take the else branch
                    // and also report selectedTime.
                    if (this instanceof TimePickerWindow) {
                        listener.onPickTime(this, selectedTime);
                    } else if (this instanceof NumberPickerWindow) {
                        listener.onPickNumber(this, selectedLeft, selectedMiddle, selectedRight);
                    } else
                        listener.onPickTime(this, selectedTime);
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    public void setListener(PickListener listener) {
        this.listener = listener;
    }

    /**
     * An Activity is needed because the popup is shown over its window's decor view.
     */
    public void show(Activity context) {
        setAnimationStyle(R.style.timeWindowAnimStyle);

        //PopWindow的显示位置
        showAtLocation(context.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

        //设置屏幕透明度
        WindowManager.LayoutParams params = context.getWindow().getAttributes();
        params.alpha = 0.8f;
    }

    public interface PickListener {
        void onPickCancel();

        void onPickTime(PickerPopupWindow pickerView, long time);

        void onPickNumber(PickerPopupWindow pickerView, int left, int middle, int right);
    }
}
