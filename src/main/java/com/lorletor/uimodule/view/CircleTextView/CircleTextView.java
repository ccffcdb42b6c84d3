/*
 * Draws a filled circle behind normal TextView text. The constructor takes the circle colour from
 * a resource and centres the text, and onDraw paints the circle before the text so the text sits
 * on top.
 */
package com.lorletor.uimodule.view.CircleTextView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.lorletor.uimodule.R;

/**
 * 圆形背景的文字按钮
 */
public class CircleTextView extends TextView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(context.getResources().getColor(R.color.core_circle_text_bg));
        setGravity(Gravity.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the shorter side, so a 120x80 view gets a circle of radius 40 centred
        // at (60, 40).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        super.onDraw(canvas);
    }
}
