/*
 * A horizontal tab strip that draws an indicator bar under the selected tab. setTabData builds one
 * equal-width, centred TextView per entry inside an inner LinearLayout. onDraw then paints an
 * optional bottom underline and the indicator bar. A tap on another tab recolours the titles and
 * reports onTabSelected. It also animates the indicator from the previous tab's bounds to the new
 * tab's bounds, with a slight overshoot. A tap on the current tab reports onTabReselected instead.
 * The drawn horizontal bounds live in indicatorRect. initIndicatorRect sets them on the first draw
 * after new data or a size change, and each animation frame sets them after that. The styling
 * setters only store values. None of them invalidates the view, so a new value shows on the next
 * tab build, recolour or draw.
 */
package com.lorletor.user.widget;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class CommonTabLayout extends FrameLayout implements ValueAnimator.AnimatorUpdateListener {

    /**
     * May stay null; every click checks it before calling back.
     */
    private OnTabSelectListener tabSelectListener;

    public interface OnTabSelectListener {
        void onTabSelected(int position);

        void onTabReselected(int position);
    }

    /**
     * Holds a copy of the caller's list and is cleared and refilled on every setTabData.
     */
    private ArrayList<TabEntity> tabEntities = new ArrayList<>();
    private LinearLayout tabContainer;

    /**
     * Equals tabEntities.size() after addTabs; while it is 0, onDraw draws nothing.
     */
    private int tabCount;

    /**
     * Index of the selected tab; it starts at 0, and setTabData does not reset it.
     */
    private int currentTab;
    /**
     * 0 means the indicator spans the whole tab width; any other value is a fixed pixel width
     * centred in the tab.
     */
    private float indicatorWidth;
    private float indicatorHeight;
    private float underlineHeight;

    private int indicatorColor;
    private int underlineColor;
    /**
     * Passed to TextView.setTextSize without a unit, so it is read as sp.
     */
    private float textSize;
    private int textSelectColor;
    private int textUnselectColor;

    /**
     * Target bounds for the indicator animation; these objects are reused by every updateIndicator
     * call.
     */
    private IndicatorBounds currentIndicator;
    /**
     * Start bounds for the animation, taken from the tab that was selected before.
     */
    private IndicatorBounds prevIndicator;

    /**
     * Tension 0.5 makes the indicator run slightly past its target and settle back.
     */
    private OvershootInterpolator interpolator = new OvershootInterpolator(0.5f);

    private ValueAnimator animator;

    private Rect indicatorRect = new Rect();
    private GradientDrawable indicatorDrawable = new GradientDrawable();

    private Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Set whenever tab positions may have changed, so the next onDraw snaps the indicator into
     * place after layout.
     */
    private boolean firstDraw = true;
    private boolean textBold;
    /**
     * The previously selected index, recorded by setCurrentTab as the animation's starting tab.
     */
    private int lastTab;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentIndicator = new IndicatorBounds();
        prevIndicator = new IndicatorBounds();

        // A FrameLayout skips onDraw unless this flag is cleared, and the underline and indicator
        // are drawn there.
        setWillNotDraw(false);
        setClipChildren(false);
        setClipToPadding(false);
        tabContainer = new LinearLayout(context);
        this.addView(tabContainer);

        indicatorColor = Color.parseColor("#4B6A87");
        indicatorHeight = dp2px(1);
        underlineColor = Color.parseColor("#ffffff");
        textSize = 13;
        textSelectColor = Color.parseColor("#000000");
        textUnselectColor = Color.parseColor("#AA000000");
        // The animator is created once; updateIndicator replaces its start and end values before
        // each run.
        animator = ValueAnimator.ofObject(new BoundsEvaluator(), prevIndicator, currentIndicator);
        animator.addUpdateListener(this);
    }

    /**
     * Throws IllegalStateException on a null or empty list; otherwise it copies the entries and
     * rebuilds every tab view.
     */
    public void setTabData(ArrayList<TabEntity> entities) {
        if (entities == null || entities.size() == 0) {
            throw new IllegalStateException("TabEntitys can not be NULL or EMPTY !");
        }
        tabEntities.clear();
        tabEntities.addAll(entities);
        addTabs();
    }

    private void addTabs() {
        tabContainer.removeAllViews();
        // New views have no positions yet, so the indicator is placed again on the next draw.
        firstDraw = true;
        this.tabCount = tabEntities.size();
        TextView tabButton;
        for (int i = 0; i < tabCount; i++) {
            tabButton = new TextView(getContext());
            tabButton.setGravity(Gravity.CENTER);
            tabButton.setTextColor(i == currentTab ? textSelectColor : textUnselectColor);
            tabButton.setTextSize(textSize);
            tabButton.setText(tabEntities.get(i).getTabTitle());
            if (textBold) {
                tabButton.getPaint().setFakeBoldText(textBold);
            }
            // The tag holds the tab index that the click listener reads back.
            tabButton.setTag(i);
            addTabView(i, tabButton);
        }
    }

    /**
     * Width 0 with weight 1 makes all tabs share the container width equally.
     */
    private void addTabView(int position, TextView tabView) {
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (int) v.getTag();
                // Only a change of tab moves the indicator; tapping the selected tab just reports
                // a reselect.
                if (currentTab != position) {
                    setCurrentTab(position);
                    if (tabSelectListener != null) {
                        tabSelectListener.onTabSelected(position);
                    }
                } else {
                    if (tabSelectListener != null) {
                        tabSelectListener.onTabReselected(position);
                    }
                }
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        tabContainer.addView(tabView, position, lp);
    }

    /**
     * Stores the old index before overwriting it, because updateIndicator animates from lastTab to
     * currentTab.
     */
    public void setCurrentTab(int currentTab) {
        lastTab = this.currentTab;
        this.currentTab = currentTab;
        updateTabColors(currentTab);
        updateIndicator();
    }

    private void updateTabColors(int currentTab) {
        for (int i = 0; i < tabCount; i++) {
            TextView tabView = (TextView) tabContainer.getChildAt(i);
            boolean isSelect = i == currentTab;
            tabView.setTextColor(isSelect ? textSelectColor : textUnselectColor);
        }
    }


    /**
     * Computes the target bounds from the new tab and the start bounds from the previous tab. With
     * a fixed width the indicator is centred in the tab. For example, a tab from 100 to 300 with
     * indicatorWidth 40 gives left = 100 + (200 - 40) / 2 = 180 and right = 220.
     */
    private void updateIndicator() {
        View currentTabView = tabContainer.getChildAt(currentTab);
        float left;
        float right;

        if (indicatorWidth == 0) {
            left = currentTabView.getLeft();
            right = currentTabView.getRight();
            currentIndicator.left = left;
            currentIndicator.right = right;
        } else {
            currentIndicator.left = (int) (currentTabView.getLeft() + (currentTabView.getRight() - currentTabView.getLeft() - indicatorWidth) / 2);
            currentIndicator.right = (int) (currentIndicator.left + indicatorWidth);
        }

        View previousTabView = tabContainer.getChildAt(lastTab);
        if (indicatorWidth == 0) {
            left = previousTabView.getLeft();
            right = previousTabView.getRight();
            prevIndicator.left = left;
            prevIndicator.right = right;
        } else {
            prevIndicator.left = (int) (previousTabView.getLeft() + (previousTabView.getRight() - previousTabView.getLeft() - indicatorWidth) / 2);
            prevIndicator.right = (int) (prevIndicator.left + indicatorWidth);
        }

        // Equal bounds, for example when setCurrentTab is called with the tab already selected,
        // need no animation, only a redraw.
        if (this.prevIndicator.left == this.currentIndicator.left && this.prevIndicator.right == this.currentIndicator.right) {
            invalidate();
        } else {
            this.animator.setObjectValues(this.prevIndicator, this.currentIndicator);
            this.animator.setInterpolator(this.interpolator);
            // Each change of tab runs a 500 ms animation; onAnimationUpdate copies each frame into
            // indicatorRect.
            this.animator.setDuration(500L);
            this.animator.start();
        }

    }

    /**
     * Draws in a fixed order, underline first and then the indicator, both aligned to the bottom
     * edge of the view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount <= 0) {
            return;
        }

        int height = getHeight();
        int paddingLeft = getPaddingLeft();
        // draw underline
        if (underlineHeight > 0) {
            underlinePaint.setColor(underlineColor);
            // The underline spans the tab container's width, shifted right by the left padding.
            canvas.drawRect(paddingLeft, height - underlineHeight, tabContainer.getWidth() + paddingLeft, height, underlinePaint);
        }

        // draw indicator line
        if (firstDraw) {
            firstDraw = false;
            initIndicatorRect();
        }

        if (indicatorHeight > 0) {
            indicatorDrawable.setColor(indicatorColor);
            // indicatorRect holds positions relative to the tab container, so the left padding is
            // added here. The bar's height is truncated to whole pixels.
            indicatorDrawable.setBounds(paddingLeft + indicatorRect.left, height - (int) indicatorHeight, paddingLeft + indicatorRect.right, height);
            indicatorDrawable.draw(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Tab positions change with the size, so the indicator is placed again on the next draw.
        firstDraw = true;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Each frame gets a new IndicatorBounds from BoundsEvaluator; the edges are truncated to
        // int pixels.
        IndicatorBounds indicatorBounds = (IndicatorBounds) valueAnimator.getAnimatedValue();
        indicatorRect.left = (int) indicatorBounds.left;
        indicatorRect.right = (int) indicatorBounds.right;
        invalidate();
    }

    /**
     * Places the indicator under the current tab with no animation, using the same full-width or
     * centred rule as updateIndicator.
     */
    private void initIndicatorRect() {
        View currentTabView = tabContainer.getChildAt(this.currentTab);
        float left = currentTabView.getLeft();
        float right = currentTabView.getRight();
        if (indicatorWidth == 0) {
            indicatorRect.left = (int) left;
            indicatorRect.right = (int) right;
        } else {
            indicatorRect.left = (int) (left + ((right - left - indicatorWidth) / 2));
            indicatorRect.right = (int) (indicatorRect.left + indicatorWidth);
        }
        invalidate();
    }

    /**
     * Rounds to the nearest pixel; for example, 1 dp at density 2.75 gives 2.75 + 0.5 = 3.25,
     * which becomes 3.
     */
    protected int dp2px(float dp) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Uses scaledDensity, which includes the user's font scale, with the same rounding as dp2px.
     */
    protected int sp2px(float sp) {
        final float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (sp * scale + 0.5f);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.tabSelectListener = listener;
    }

    public void setUnderlineColor(int underlineColor) {
        this.underlineColor = underlineColor;
    }

    public void setUnderlineHeight(float underlineHeight) {
        this.underlineHeight = underlineHeight;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    public void setIndicatorHeight(float indicatorHeight) {
        this.indicatorHeight = indicatorHeight;
    }

    public void setIndicatorWidth(float indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
    }

    /**
     * Applied only to tab views built by a later setTabData call.
     */
    public void setTextsize(float textsize) {
        this.textSize = textsize;
    }

    public void setTextSelectColor(int textSelectColor) {
        this.textSelectColor = textSelectColor;
    }

    public void setTextUnselectColor(int textUnselectColor) {
        this.textUnselectColor = textUnselectColor;
    }

    /**
     * Applied only to tab views built by a later setTabData call.
     */
    public void setTextBold(boolean textBold) {
        this.textBold = textBold;
    }

    /**
     * Supplies the title text for each tab.
     */
    public interface TabEntity {

        String getTabTitle();

    }

    /**
     * Horizontal edges of the indicator in container coordinates, kept as floats for smooth
     * interpolation.
     */
    class IndicatorBounds {
        public float left;
        public float right;
    }

    /**
     * Interpolates both edges linearly and returns a new object, so the start and end bounds are
     * never changed. For example, left going from 0 to 200 at fraction 0.25 gives 50. The
     * overshoot interpolator briefly passes fractions above 1, which moves the bar past its
     * target.
     */
    class BoundsEvaluator implements TypeEvaluator {

        @Override
        public Object evaluate(float fraction, Object startValue, Object endValue) {
            return interpolate(fraction, (IndicatorBounds) startValue, (IndicatorBounds) endValue);
        }

        public IndicatorBounds interpolate(float fraction, IndicatorBounds start,
                                           IndicatorBounds end) {
            float left = start.left + (end.left - start.left) * fraction;
            float right = start.right + (end.right - start.right) * fraction;
            IndicatorBounds b = new IndicatorBounds();
            b.left = left;
            b.right = right;
            return b;
        }
    }
}
