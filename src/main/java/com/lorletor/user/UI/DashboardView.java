/*
 * Gauge view driven by setData. The strings are parsed to floats, the test value's share of a
 * derived scale sets the arc length, and whether the value is within the target range sets the
 * colour. onDraw draws a grey 240-degree track, the coloured progress arc over it, and the value,
 * unit, name and time stacked in the centre.
 */
package com.lorletor.user.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * 指标仪表盘：圆弧表示测量值占刻度的比例，目标范围内为绿色，超出为橙色；
 * 弧中间显示测量值和单位，上方为指标名，下方为测量时间
 */
public class DashboardView extends View {

    private String name, time, unit, testValue;
    private float progress;
    private boolean inTarget;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(String name, String time, String unit, String targetValue, String targetMaxValue, String testValue) {
        this.name = name;
        this.time = time;
        this.unit = unit;
        // Shows -- when there is no value; the raw string is still parsed below and comes out as
        // 0.
        this.testValue = TextUtils.isEmpty(testValue) ? "--" : testValue;
        float test = parse(testValue), min = parse(targetValue), max = parse(targetMaxValue);
        // 刻度取目标上限的 1.5 倍，测量值更大时取测量值
        float scale = Math.max(max * 1.5f, test);
        // For example, a target max of 100 and a test of 120 give a scale of 150 and progress 0.8,
        // while a test of 200 gives a scale of 200 and progress 1. A scale of 0 gives progress 0
        // instead of a division by zero.
        progress = scale > 0 ? test / scale : 0;
        // Both bounds are inclusive. A target min that cannot be parsed becomes 0, so only the
        // upper bound then limits the range.
        inTarget = test >= min && test <= max;
        invalidate();
    }

    /**
     * Null, empty or non-numeric text gives 0 instead of an exception.
     */
    private static float parse(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        // The stroke is one twelfth of the shorter side, and the radius is reduced by one stroke
        // width so the thick arc stays inside the view.
        float stroke = Math.min(w, h) / 12;
        float r = Math.min(w, h) / 2 - stroke;
        oval.set(w / 2 - r, h / 2 - r, w / 2 + r, h / 2 + r);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFE0E0E0);
        // drawArc measures clockwise from 3 o'clock, so starting at 150 and sweeping 240 degrees
        // ends at 30 and leaves a 120-degree gap centred at the bottom.
        canvas.drawArc(oval, 150, 240, false, paint);
        paint.setColor(inTarget ? 0xFF4CAF50 : 0xFFFF9800);
        canvas.drawArc(oval, 150, 240 * progress, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF333333);
        paint.setTextSize(r / 2);
        // The value is drawn slightly below centre, the unit further down, the name above and the
        // time at the bottom edge of the circle.
        canvas.drawText(testValue == null ? "--" : testValue, w / 2, h / 2 + r / 6, paint);
        paint.setTextSize(r / 5);
        drawText(canvas, unit, h / 2 + r / 2);
        drawText(canvas, name, h / 2 - r / 2);
        paint.setColor(0xFF999999);
        drawText(canvas, time, h / 2 + r);
    }

    private void drawText(Canvas canvas, String text, float y) {
        if (!TextUtils.isEmpty(text)) {
            canvas.drawText(text, getWidth() / 2f, y, paint);
        }
    }
}
