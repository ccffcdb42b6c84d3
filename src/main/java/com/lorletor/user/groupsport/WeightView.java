/*
 * Draws a narrow vertical gauge for one weight reading: a dashed centre line, a dot whose height
 * is proportional to the value, and, while the view is selected, a rounded bubble with the value
 * text and a pointer toward the dot. setData must run before drawing, since it sets the scale, the
 * value and the text bounds that onDraw and drawBubble read. linePaint is shared, and drawBubble
 * depends on the fill style and dot colour that onDraw leaves on it.
 */
package com.lorletor.user.groupsport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.healthcenter.bean.DiagramDataBean;
import com.ixrelor.imkit.util.TTDensityUtil;

public class WeightView extends View {

  private Paint linePaint;
  private Paint textPaint;

  private Path path = new Path();

  /**
   * 数值点与虚线颜色
   */
  private int pointColor = Color.parseColor("#ffffff");
  private int lineColor = Color.parseColor("#50ffffff");

  private PathEffect dashEffect = new DashPathEffect(new float[] {
      5, 5, 5, 5
  }, 1);

  /**
   * Pixels per dp; scales the width, the bubble geometry and the text size.
   */
  private int dpUnit;

  private RectF bubbleRect = new RectF();
  private String valueText;
  private Rect textBounds = new Rect();
  private float currentValue;
  private int maxScale;

  public WeightView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);

    dpUnit = TTDensityUtil.dip2px(getContext(), 1);

    linePaint = new Paint();
    linePaint.setStrokeWidth(2);
    linePaint.setAntiAlias(true);
    linePaint.setPathEffect(dashEffect);

    textPaint = new Paint();
    textPaint.setAntiAlias(true);
    textPaint.setColor(getResources().getColor(R.color.main_color));
    textPaint.setTextSize(dpUnit * 12);
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int h = MeasureSpec.getSize(heightMeasureSpec);

    // Width is fixed at 45 dp whatever the parent allows; height takes the size from the spec.
    setMeasuredDimension(dpUnit * 45, h);
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    linePaint.setStyle(Paint.Style.STROKE);
    //虚线路径
    linePaint.setColor(lineColor);
    int startX = getMeasuredWidth() / 2;
    path.reset();
    path.moveTo(startX, 0);
    path.lineTo(startX, getMeasuredHeight());
    canvas.drawPath(path, linePaint);

    linePaint.setStyle(Paint.Style.FILL);
    linePaint.setColor(pointColor);
    canvas.drawCircle(startX, getValueY(), 5 * 2, linePaint);

    if (isSelected()) drawBubble(canvas);
  }

  private void drawBubble(Canvas canvas) {

    updateBubbleRect();

    // No style or colour is set here, so the bubble takes the fill style and dot colour onDraw
    // just left on linePaint.
    canvas.drawRoundRect(bubbleRect, 5, 5, linePaint);

    linePaint.setStyle(Paint.Style.FILL);
    int startX = getMeasuredWidth() / 2;
    path.reset();
    // Dot in the upper half: bubble below it with a 3 dp tall, 4 dp wide pointer rising from its
    // top; otherwise bubble above with the pointer dropping from its bottom.
    if (getValueY() < getMeasuredHeight() / 2) {
      path.moveTo(startX, bubbleRect.top - dpUnit * 3);
      path.lineTo(startX - dpUnit * 2, bubbleRect.top);
      path.lineTo(startX + dpUnit * 2, bubbleRect.top);
    } else {
      path.moveTo(startX, bubbleRect.bottom + dpUnit * 3);
      path.lineTo(startX - dpUnit * 2, bubbleRect.bottom);
      path.lineTo(startX + dpUnit * 2, bubbleRect.bottom);
    }
    path.close();
    canvas.drawPath(path, linePaint);

    if (valueText != null) {
      // Half the text width measured in setData centres the text; the baseline sits 5 dp above the
      // bubble bottom.
      float tx = (textBounds.right - textBounds.left) / 2;
      float ty = bubbleRect.bottom - dpUnit * 5;
      canvas.drawText(valueText, getMeasuredWidth() / 2 - tx, ty, textPaint);
    }
  }

  private int getValueY() {
    // Maps 0..maxScale onto bottom..top; 66 on a 110 scale in a 330 px view gives 330 - 198 = 132.
    return (int) (getMeasuredHeight() - currentValue / maxScale * getMeasuredHeight());
  }

  private void updateBubbleRect() {
    int h = 20;
    int padding = dpUnit * 1;
    bubbleRect.left = 0 + padding;
    bubbleRect.right = getMeasuredWidth() - padding;
    // Top is 8 dp below the dot or 28 dp above it, so the 20 dp bubble leaves 8 dp clear either
    // way.
    if (getValueY() < getMeasuredHeight() / 2) {
      bubbleRect.top = getValueY() + dpUnit * 8;
    } else {
      bubbleRect.top = getValueY() - dpUnit * 28;
    }
    bubbleRect.bottom = bubbleRect.top + dpUnit * (h);
  }

  public void setData(DiagramDataBean diagramDataBean, int position) {
    // Integer steps give a multiple of 110: max 72.5 gives 72/11 = 6, /10 = 0, *10 = 0, +10 = 10,
    // *11 = 110; max 150 gives 13, 1, 10, 20, 220.
    maxScale = ((int) diagramDataBean.getMax() / 11 / 10 * 10 + 10) * 11;
    DiagramDataBean.DiagramData data = diagramDataBean.getData().get(position);
    // Only the first point of the entry at position is shown; get throws if either list is too
    // short.
    DiagramDataBean.PointData pointData = data.getDataList().get(0);
    currentValue = pointData.getTestValue();
    valueText = currentValue + "kg";
    textPaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
  }
}
