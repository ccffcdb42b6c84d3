/*
 * Ruler control that inflates a scroll view wrapping a RuleView and maps its horizontal scroll
 * offset to a value, reported through OnRuleChangedListener. setRange must come before scrolling,
 * because both the offset-to-value and value-to-offset conversions use step and max. RuleView
 * places ticks 10 dp apart with ten ticks per step, which these conversions mirror.
 */
package com.lorletor.user.groupsport.rule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

import com.lorletor.user.R;
import com.ixrelor.imkit.util.TTDensityUtil;

import java.math.BigDecimal;

public class Rule extends RelativeLayout implements HorizontalScrollViewListener {

  private MyHorizontalScrollView scrollView;

  private RuleView ruleView;

  private int step;

  private int max;

  private float accuracy = 0.1f;

  public Rule(Context context, AttributeSet attrs) {
    super(context, attrs);

    View bg = LayoutInflater.from(context).inflate(R.layout.view_rule, this);

    scrollView = (MyHorizontalScrollView) bg.findViewById(R.id.horizontalScrollView);
    ruleView = (RuleView) bg.findViewById(R.id.view_rule);

    scrollView.setHorizontalScrollViewListener(this);
  }

  @Override
  public void onHorizontalScroll(HorizontalScrollView scrollView, float x_fl, int y, int oldx,
      int oldy) {
    // Pixels to dp, 10 dp per tick, step/10 per tick, then cut down to a multiple of accuracy:
    // with step 1 and accuracy 0.1, 253 dp gives 2.53, cut to 2.5.
    float rate = TTDensityUtil.px2dip(getContext(), x_fl) / 10.0f * step / 10 / accuracy;
    rate = (int) rate;
    rate = rate * accuracy;
    BigDecimal bigDecimal = new BigDecimal(rate);
    bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
    // Values outside 0..max are dropped, not clamped.
    if (this.ruleChangedListener != null && bigDecimal.floatValue() >= 0 &&
        bigDecimal.floatValue() <= max) {
      ruleChangedListener.onRuleChanged(bigDecimal.floatValue());
    }
  }

  /**
   * 滑动到固定的位置
   *
   * @param position 位置
   */
  public void scrollToValue(float position) {
    // Inverse of the scroll mapping: value / step * 100 dp, so 2.5 with step 1 is 250 dp.
    float x_fl = position / step * 10 * 10;

    final int px = TTDensityUtil.dip2px(getContext(), x_fl);

    // The scroll runs 100 ms later, and its onScrollChanged reports the value back through the
    // listener.
    postDelayed(new Runnable() {
      @Override public void run() {
        scrollView.scrollTo(px, 0);
      }
    }, 100);
  }

  public void setRange(int max, int step) {
    ruleView.setRange(max, step);
    this.step = step;
    this.max = max;
  }

  private OnRuleChangedListener ruleChangedListener;

  public void setOnRuleChangedListener(OnRuleChangedListener ruleChangedListener) {
    this.ruleChangedListener = ruleChangedListener;
  }

  public interface OnRuleChangedListener {

    void onRuleChanged(float i);
  }

  public void setAccuracy(float accuracy) {
    this.accuracy = accuracy;
  }
}
