/*
 * Horizontal range bar. setRange stores the scale and target bounds and setValue stores the
 * measured point, and each triggers a redraw. onDraw maps values to x through xOf and paints the
 * grey bar, the green target segment and the value dot.
 */
package com.lorletor.user.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 指标范围条：整条为 start 到 end，目标范围 targetMin 到 targetMax 用绿色标出，测量值处画一个圆点，
 * 在目标范围内为绿色，否则为红色
 */
public class RangeView extends View {

    private float start, end, targetMin, targetMax, value;
    private boolean hasRange, hasValue;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeView(Context context) {
        this(context, null);
    }

    public RangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRange(float start, float end, float targetMin, float targetMax) {
        this.start = start;
        this.end = end;
        this.targetMin = targetMin;
        this.targetMax = targetMax;
        // When end <= start, only the grey bar is drawn, which also keeps xOf from dividing by
        // zero.
        hasRange = end > start;
        invalidate();
    }

    public void setValue(float value) {
        this.value = value;
        hasValue = true;
        invalidate();
    }

    private float xOf(float v) {
        float r = getHeight() / 2f;
        float ratio = Math.max(0, Math.min(1, (v - start) / (end - start)));
        // Values are clamped to the bar, which is inset by the dot radius at each end. With height
        // 20 and width 220, r is 10, so start maps to x 10 and end to x 210, and a value beyond
        // end also lands at 210.
        return r + ratio * (getWidth() - 2 * r);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = getHeight() / 2f;
        float barHalf = r / 2;
        paint.setColor(0xFFDDDDDD);
        canvas.drawRect(r, r - barHalf, getWidth() - r, r + barHalf, paint);
        if (!hasRange) {
            return;
        }
        paint.setColor(0xFF4CAF50);
        canvas.drawRect(xOf(targetMin), r - barHalf, xOf(targetMax), r + barHalf, paint);
        if (hasValue) {
            // The target bounds are inclusive here, as in the green segment.
            paint.setColor(value >= targetMin && value <= targetMax ? 0xFF4CAF50 : 0xFFF44336);
            canvas.drawCircle(xOf(value), r, r, paint);
        }
    }
}
