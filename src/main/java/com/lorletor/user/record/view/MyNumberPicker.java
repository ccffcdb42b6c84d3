/*
 * A NumberPicker whose text size is given in sp. The size is converted to pixels, applied to the
 * wheel on API 29 and later, and applied to every child EditText on any version.
 */
package com.lorletor.user.record.view;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * 可指定文字大小(sp)的滚轮选择器
 */
public class MyNumberPicker extends NumberPicker {

    public MyNumberPicker(Context context, int textSize) {
        super(context);
        // Both setters below take pixels, so the sp value is converted once with the display
        // metrics.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                context.getResources().getDisplayMetrics());
        // 滚轮上的数字由系统绘制，API 29 起才能直接设置其大小
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextSize(size);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        }
    }
}
