/*
 * Draws a progress ring with a number, a unit and a label in its centre. setData stores the values
 * and measures the number and label text. onAttachedToWindow starts a one-second animator that
 * grows sweepAngle toward the percent of a full turn, and each animator frame repaints through
 * onDraw. onMeasure fits the ring's rectangle to the padded view area. setData has to run before
 * the view is attached, because the animation reads percent only once on attach and onDraw draws
 * unit and label directly.
 */
package com.lorletor.user.groupsport;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.CycleInterpolator;

import com.ixrelor.imkit.util.TTDensityUtil;

public class CircleProgressBar extends View {
    private int trackColor = Color.parseColor("#ececec");
    private int progressColor = Color.parseColor("#31c9ba");
    private int labelColor = Color.parseColor("#999999");
    /**
     * Raw pixels, not scaled by dpUnit; the stroke is centred on arcRect's edge, so padding
     * decides whether its outer half is clipped.
     */
    private float strokeWidth = 15F;

    private Paint arcPaint;
    private Paint textPaint;

    private RectF arcRect = new RectF(); // 画圆弧的矩形

    /**
     * Bounds of the value string at valueTextSize and of the label at unitTextSize, filled by
     * setData and read by onDraw to place the text.
     */
    Rect valueBounds = new Rect();
    Rect labelBounds = new Rect();

    private int valueTextSize;
    private int unitTextSize;
    /**
     * Current arc length in degrees, set by the animator and drawn clockwise from the top.
     */
    private int sweepAngle;
    private int dpUnit;

    double progressValue;
    int percent;
    String unit;
    String label;


    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
        dpUnit = TTDensityUtil.dip2px(getContext(), 1);
    }

    private void initPaints() {
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setStrokeWidth(strokeWidth);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(progressColor);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        arcPaint.setColor(trackColor);
        // The full track is drawn first, then the progress arc on top of it, starting at -90
        // degrees, which is 12 o'clock.
        canvas.drawArc(arcRect, 0, 360, false, arcPaint);

        arcPaint.setColor(progressColor);
// 圆弧
        canvas.drawArc(arcRect, -90, sweepAngle, false, arcPaint);
// 数值
        textPaint.setColor(progressColor);
        textPaint.setTextSize(valueTextSize);

        int textHeight = valueBounds.bottom - valueBounds.top;
        int textWidth = valueBounds.right - valueBounds.left;

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float height = fontMetrics.bottom - fontMetrics.top;
        // offsetY is half the gap between the font's line height and the measured glyph height;
        // bottomTo turns that into a baseline shift that places the glyphs around the view centre.
        float offsetY = (height - textHeight) / 2f;
        float baseTop = fontMetrics.bottom - offsetY;

        // The value starts half its width plus 15 dp left of centre, leaving room for the unit 10
        // dp after its right edge. For example, a 200 px value with dpUnit 3 starts 145 px left of
        // centre, and the unit starts 85 px right of it.
        float rightTo = textWidth / 2 + dpUnit * 15;
        float bottomTo = textHeight / 2 - baseTop;

        int intValue = (int) (this.progressValue);
        // Whole values print without a decimal, so 12.0 shows as "12" and 12.5 as "12.5"; this has
        // to match the string setData measured, or the unit is placed against the wrong width.
        if (this.progressValue == (double) intValue){
            canvas.drawText(String.valueOf(intValue), getMeasuredWidth() / 2 - rightTo, getMeasuredHeight() / 2 + bottomTo, textPaint);   //数值 动态显示数值
        }else {
            canvas.drawText(String.valueOf(progressValue), getMeasuredWidth() / 2 - rightTo, getMeasuredHeight() / 2 + bottomTo, textPaint);   //数值 动态显示数值
        }

// 单位
        textPaint.setTextSize(unitTextSize);
        float unitLeft = textWidth + (getMeasuredWidth() / 2 - rightTo) + dpUnit * 10;
        canvas.drawText(unit, unitLeft, getMeasuredHeight() / 2 + bottomTo, textPaint);


// 标签
        textPaint.setColor(labelColor);
        int labelWidth = labelBounds.right - labelBounds.left;
        canvas.drawText(label, getMeasuredWidth() / 2 - labelWidth / 2, getMeasuredHeight() / 2 - bottomTo - dpUnit * 10, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are used, so the ring fills the whole offered area inside the padding; a
        // non-square area gives an oval.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        arcRect.left = getPaddingLeft();
        arcRect.right = width - getPaddingRight();
        arcRect.top = getPaddingTop();
        arcRect.bottom = height - getPaddingBottom();
    }


    private void startAnimation() {
        // The end angle uses integer maths: percent 75 gives 270 and percent 33 gives 118 (11880 /
        // 100 truncated). A 0.25-cycle CycleInterpolator follows a quarter sine from 0 to 1, so
        // the arc slows as it nears the end.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, 360 * percent / 100);
        valueAnimator.setInterpolator(new CycleInterpolator(0.25F));
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                sweepAngle = (int) animation.getAnimatedValue();
                invalidate();
            }
        });
        valueAnimator.start();
    }

    public void setData(double progress, int percent, String unit, String label) {
        this.progressValue = progress;
        this.percent = percent;
        this.unit = unit;
        this.label = label;
        // Builds the same text onDraw will print, so the measured bounds fit what is drawn.
        String value="";
       int intValue = (int) (progress);
        if (progress == (double) intValue) {
            value = String.valueOf(intValue);
    }else{
            value = String.valueOf(progress);
        }
            valueTextSize = TTDensityUtil.dip2px(getContext(), 72);
            unitTextSize = TTDensityUtil.dip2px(getContext(), 17);
            textPaint.setTextSize(valueTextSize);
            textPaint.getTextBounds(value, 0, value.length(), valueBounds);
            textPaint.setTextSize(unitTextSize);
            // label must be non-null here, since its length is read.
            textPaint.getTextBounds(label, 0, label.length(), labelBounds);
        }

}
