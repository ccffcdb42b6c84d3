/*
 * Draws a yellow ruler strip: ten ticks per step, 10 dp apart, with a labelled long tick every
 * tenth, a middle tick every fifth and short ticks otherwise. init derives every size from
 * maxValue and step and sets its own layout params, so both the constructor and setRange call it.
 * The width adds a whole screen to the tick run, leaving half a screen before the first tick and
 * after the last.
 */
package com.lorletor.user.groupsport.rule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lorletor.user.record.util.DensityUtil;
import com.ixrelor.imkit.util.TTDensityUtil;

public class RuleView extends View {

  /**
   * 刻度画笔
   */
  private Paint paint;

  /**
   * 数值最大量值
   */
  private int maxValue = 60;

  /**
   * 步长
   */
  private int step = 1;

  /**
   * 背景色
   */
  private int backgroundColor;

  /**
   * 控制视图宽度控制
   */
  private int contentWidth;

  /**
   * 视图高度
   */
  private int viewHeight;

  /**
   * 刻度数量
   */
  private int tickCount;

  /**
   * 刻度间隔
   */
  private int tickSpacing;

  /**
   * Height of ticks on a multiple of five that is not a multiple of ten.
   */
  private int midTickHeight;

  /**
   * 长刻度高度
   */
  private int longTickHeight;

  /**
   * 短刻度高度
   */
  private int shortTickHeight;

  /**
   * 文字大小
   */
  private int textSize;

  /**
   * 笔触大小
   */
  private int strokeWidth;

  /**
   * 起始点x坐标
   */
  private int startX;

  private Context context;

  private int screenWidth;

  private Rect textBounds = new Rect();

  public RuleView(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    backgroundColor = Color.parseColor("#FFDB0C");

    init();
  }

  public void setRange(int max, int step) {
    this.maxValue = max;
    this.step = step;
    init();
  }

  private void init() {
    // Ten ticks per step, truncated: max 60 and step 1 give 600 ticks, max 55 and step 3 give 183.
    tickCount = (int) (maxValue / (step / (float) 10));
    screenWidth = DensityUtil.getScreenWidth(context);
    tickSpacing = dipToPx(10);
    contentWidth = tickCount * tickSpacing + screenWidth;
    startX = screenWidth / 2;
    midTickHeight = dipToPx(30);
    longTickHeight = dipToPx(40);
    shortTickHeight = dipToPx(20);
    viewHeight = dipToPx(85);
    textSize = dipToPx(17);
    strokeWidth = dipToPx(1);

    // Fixed at contentWidth by viewHeight, the same size onMeasure returns whatever the parent's
    // spec.
    setLayoutParams(new FrameLayout.LayoutParams(contentWidth, viewHeight));

    paint = new Paint();
    paint.setAntiAlias(true);
    paint.setColor(Color.WHITE);
    paint.setStrokeWidth(strokeWidth);
    paint.setTextSize(textSize);
  }

  @Override protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    canvas.drawColor(backgroundColor);

    for (int i = 0; i <= tickCount; i++) {
      int x = startX + tickSpacing * i;
      if (i % 10 == 0) {
        canvas.drawLine(x, 0, x, longTickHeight, paint);

        String
            text =
            i / 10 * step + "";
        paint.getTextBounds(text, 0, text.length(), textBounds);

        // Centres the text on the tick using its measured bounds, with the baseline 10 dp above
        // the bottom.
        canvas.drawText(text, x - (textBounds.right - textBounds.left) / 2, getMeasuredHeight() -
            dipToPx(10), paint);

      } else if (i % 5 == 0) {
        canvas.drawLine(x, 0, x, midTickHeight, paint);
      } else {
        canvas.drawLine(x, 0, x, shortTickHeight, paint);
      }
    }
  }

  @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    setMeasuredDimension(contentWidth, viewHeight);
  }

  private int dipToPx(int dip) {
    return TTDensityUtil.dip2px(context, dip);
  }
}
