/*
 * Draws a round gauge: a grey track ring, a coloured arc for progress/maxProgress starting at the
 * bottom and running clockwise, a small filled mark at the top, and optionally a top and a centre
 * caption each shrunk until it fits. Styled attributes read in the constructor set the colours,
 * texts, stroke width and showText. onMeasure makes the view as tall as it is wide, and onDraw
 * lays everything out from the smaller side. Only setProgress and setProgressNotInUiThread request
 * a redraw; the other setters take effect at the next draw.
 */
package com.lorletor.user.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.StyleableRes;
import com.lorletor.user.common.util.AppUtils;

public class CircleProgressView extends View {
    private static final String TAG = "CircleProgressBar";
    private Paint paint;
    private int maxProgress = 100;
    // 默认为0
    private int progress = 0;
    // 中心圆环 线宽
    private float strokeWidth = 8;
    // 中心圆环 线条颜色
    private int centerColor;
    // 中心圆心 文本
    private String centerTxt;
    private float ovalCenterTxtSize;
    // 顶部 文本
    private String topTxt;
    // 顶部文本颜色
    private int topColor;
    private float ovalTopTxtSize;
    private Context context;
    /**
     * Allocated once and refilled at the start of each onDraw.
     */
    private RectF arcBounds;

    private boolean showText;
    private final float centerRatio = 0.5f;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        arcBounds = new RectF();
        paint = new Paint();
        try {
            // Attributes are read by index: 0 centre colour, 1 top colour, 2 centre text, 3 top
            // text, 4 showText, 5 stroke width, 6 and 7 text sizes. The stroke width defaults to 1
            // when absent, so the field's 8 remains only if reading fails before that point.
            TypedArray ta = context.obtainStyledAttributes(attrs, StyleableRes.styleable.oval);
            centerTxt = ta.getString(2);
            topTxt = ta.getString(3);
            // −1 marks "no colour", making onDraw fall back to R.color.red_f6; opaque white is
            // also −1 as an int and so takes the same path.
            centerColor = ta.getInteger(0, -1);
            topColor = ta.getInteger(1, -1);

            strokeWidth = ta.getDimension(5, 1);
            ovalCenterTxtSize = ta.getDimension(6, 1);
            ovalTopTxtSize = ta.getDimension(7, -1);

            showText = ta.getBoolean(4, true);

            ta.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Passing the width spec for both dimensions measures the height under the same constraints as
     * the width, normally giving a square.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度与宽度一致
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = this.getWidth();
        int height = this.getHeight();

        int measuredHeight = 0;
        int measuredWidth = 0;
        int minunm = 0;
        // Layout can still hand over a non-square size, so drawing uses a square of the smaller
        // side anchored at the top-left.
        if (width != height) {
            minunm = Math.min(width, height);
            measuredWidth = minunm;
            measuredHeight = minunm;
        } else {
            measuredHeight = height;
            measuredWidth = width;
        }
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.gray_d));
        // 清空画布
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(strokeWidth);

        paint.setStyle(Paint.Style.STROKE);
        // Insetting by half the stroke keeps the whole stroke inside the view: a 200px side with
        // stroke 8 gives bounds from 4 to 196.
        arcBounds.left = strokeWidth / 2;
        arcBounds.top = strokeWidth / 2;
        arcBounds.right = measuredWidth - strokeWidth / 2;
        arcBounds.bottom = measuredHeight - strokeWidth / 2;
        // 绘制弧形
        canvas.drawArc(arcBounds, 90, 360, false, paint);

        // Angle 90 is the bottom of the circle in Android's clockwise-from-3-o'clock system, so
        // both the grey ring and the progress arc start there; e.g. progress 25 of 100 sweeps 90
        // degrees.
        if (centerColor == -1) {
            paint.setColor(context.getResources().getColor(R.color.red_f6));
        } else {
            paint.setColor(centerColor);
        }
        // 绘制进度
        canvas.drawArc(arcBounds, 90, ((float) progress / maxProgress) * 360, false, paint);

        // The top mark is half the stroke wide, centred horizontally, running from the view's top
        // edge down 25px, filled in the progress colour still set on the paint.
        float radius = strokeWidth / 2;
        // 上方中心 矩形
        RectF sRect = new RectF();
        sRect.top = arcBounds.top - strokeWidth / 2;
        sRect.left = measuredWidth / 2 - radius / 2;
        sRect.right = (radius / 2) + measuredWidth / 2;

        sRect.bottom = sRect.top + AppUtils.dpToPx(11);

        sRect.bottom = sRect.top + 25;

        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(sRect.left, sRect.top, sRect.right, sRect.bottom, paint);

        // 绘制文本
        if (showText) {
            if (!TextUtils.isEmpty(topTxt)) {
                int mTotalWidth = measuredWidth;

                boolean canCut = true;
                // 设置宽度
                int maxTopTxtWidth = mTotalWidth * 60 / 100;
                float mTxtSize2 = 0;
                float mTxtWidth2 = 0;
                int cutWidth2 = 8;
                paint.setStrokeWidth(0.5f);

                if (topColor == -1) {
                    paint.setColor(context.getResources().getColor(R.color.red_f6));
                } else {
                    paint.setColor(topColor);
                }

                // 缩小字号直到文本宽度不超过上限
                while (canCut) {
                    // Size is the side divided by an increasing integer using integer division: a
                    // 200px side tries 25, 22, 20… until the measured width is at most 60% of the
                    // side. The loop ends because the size eventually reaches 0, where the width
                    // is 0.
                    mTxtSize2 = measuredHeight / cutWidth2;
                    paint.setTextSize(mTxtSize2);
                    mTxtWidth2 = (int) paint.measureText(topTxt, 0, topTxt.length());
                    if (mTxtWidth2 > maxTopTxtWidth) {
                        cutWidth2 = cutWidth2 + 1;
                    } else {
                        canCut = false;
                    }
                }

                paint.setStyle(Paint.Style.FILL);
                // Centred on the measured width; the baseline sits half a text size below a
                // quarter of the side, in the upper part of the ring.
                canvas.drawText(topTxt, mTotalWidth / 2 - mTxtWidth2 / 2, mTxtSize2 / 2 + measuredHeight / 4,
                        paint);
            }

            if (!TextUtils.isEmpty(centerTxt)) {
                int mTotalWidth = measuredWidth;

                boolean canCut = true;
                // 设置宽度
                int maxCenterTxtWidth = mTotalWidth * 80 / 100;
                float mTxtSize3 = 0;
                float mTxtWidth3 = 0;
                // Starts from a third of the side and allows 80% of the width, so the centre
                // caption is larger than the top one; e.g. a 200px side tries 66, 50, 40…
                int cutWidth3 = 3;
                paint.setStrokeWidth(0.5f);

                paint.setTypeface(Typeface.SANS_SERIF);

                if (centerColor == -1) {
                    paint.setColor(context.getResources().getColor(R.color.red_f6));
                } else {
                    paint.setColor(centerColor);
                }
                // 缩小字号直到文本宽度不超过上限
                while (canCut) {
                    mTxtSize3 = measuredHeight / cutWidth3;
                    paint.setTextSize(mTxtSize3);
                    mTxtWidth3 = (int) paint.measureText(centerTxt, 0, centerTxt.length());
                    if (mTxtWidth3 > maxCenterTxtWidth) {
                        cutWidth3 = cutWidth3 + 1;
                    } else {
                        canCut = false;
                    }
                }

                paint.setStyle(Paint.Style.FILL);
                centerTxt = "" + centerTxt;
                // Baseline at half the text size below 17/32 of the side, just under the vertical
                // middle.
                canvas.drawText(centerTxt, mTotalWidth / 2 - mTxtWidth3 / 2, mTxtSize3 / 2 + measuredHeight * 17 / 32,
                        paint);
            }
        }
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    /**
     * invalidate must run on the UI thread; setProgressNotInUiThread uses postInvalidate for calls
     * from other threads.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * 在非UI线程中设置进度
     *
     * @param progress
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    public String getTopTxt() {
        return topTxt;
    }

    public void setTopTxt(String topTxt) {
        this.topTxt = topTxt;
    }

    public int getTopColor() {
        return topColor;
    }

    public void setTopColor(int topColor) {
        this.topColor = topColor;
    }

    public int getCenterColor() {
        return centerColor;
    }

    public void setCenterColor(int centerColor) {
        this.centerColor = centerColor;
    }

    public String getCenterTxt() {
        return centerTxt;
    }

    public void setCenterTxt(String centerTxt) {
        this.centerTxt = centerTxt;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getOvalTopTxtSize() {
        return ovalTopTxtSize;
    }

    public void setOvalTopTxtSize(float ovalTopTxtSize) {
        this.ovalTopTxtSize = ovalTopTxtSize;
    }

    public float getOvalCenterTxtSize() {
        return ovalCenterTxtSize;
    }

    public void setOvalCenterTxtSize(float ovalCenterTxtSize) {
        this.ovalCenterTxtSize = ovalCenterTxtSize;
    }

}
