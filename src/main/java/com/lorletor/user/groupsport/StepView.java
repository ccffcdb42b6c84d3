/*
 * Draws one rounded vertical bar standing on the bottom edge, whose height grows with the step
 * count. setData stores the count, getBarLength turns it into pixels during onDraw, and the color
 * follows the view's selected state.
 */
package com.lorletor.user.groupsport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.ixrelor.imkit.util.TTDensityUtil;

public class StepView extends View
{
    private Paint paint;

    private int stepCount;

    /**
     * Counts above this are clamped, so 30000 steps or more draw the tallest bar.
     */
    private final float maxSteps = 30000f;
    private final int minLength;
    private int barWidth;

    private int selectedColor = Color.parseColor("#ffffff");
    private int unselectedColor = Color.parseColor("#50ffffff");

    private DecelerateInterpolator interpolator;

    public StepView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        interpolator = new DecelerateInterpolator();

        barWidth = TTDensityUtil.dip2px(context, 1);
        // Shortest bar is 20dp, so even small counts stay visible.
        minLength = barWidth * 20;
    }

    private RectF barRect = new RectF();

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (isSelected())
        {
            paint.setColor(selectedColor);
        }
        else
        {
            paint.setColor(unselectedColor);
        }

        int x = getMeasuredWidth() / 2;
        int bottomY = getMeasuredHeight();
        // Caps have an 8dp radius, so the bar is 16dp wide.
        int semicircleRadius = 8 * barWidth;
        int topY = bottomY - getBarLength();

        barRect.left = x - semicircleRadius;
        barRect.right = x + semicircleRadius;
        barRect.top = bottomY - 2 * semicircleRadius;
        barRect.bottom = bottomY;
        // Drawn in three parts: the lower half-circle, a body from topY down to the lower cap's
        // center, and an upper half-circle centered on topY.
        canvas.drawArc(barRect, 0, 180, true, paint);

        barRect.top = topY;
        barRect.bottom = bottomY - semicircleRadius;
        canvas.drawRect(barRect, paint);

        barRect.top = topY - semicircleRadius;
        barRect.bottom = topY + semicircleRadius;
        canvas.drawArc(barRect, 180, 180, true, paint);
    }

    public void setData(int stepCount)
    {
        this.stepCount = stepCount;
    }

    private int getBarLength()
    {
        if (stepCount > maxSteps)
        {
            // Clamping rewrites the stored count itself.
            stepCount = 30 * 1000;
        }

        // DecelerateInterpolator curve 1 - (1 - t)^2: 15000 steps give t 0.5 and curve 0.75, so
        // with height 330 the bar is 0.75 * 300 = 225 px.
        int barHeightLength = (int)(interpolator.getInterpolation(stepCount / maxSteps) * (getMeasuredHeight() - 30));

        return Math.max(barHeightLength, minLength);
    }
}
