/*
 * Hosts a full-size ViewPager of banner pages with a row of indicator images at the bottom centre,
 * and advances the pages on a timer. A java.util.Timer runs AutoScrollTask off the UI thread. When
 * the view is shown and has been untouched for a full delay, the task messages RotationHandler,
 * which moves to the next page and wraps to 0 after the last. Each page change redraws the
 * indicators and restarts the timer with that page's play time from ADPagerAdapter. The task
 * reaches the pager through a weak reference and cancels itself once the pager is gone.
 */
package com.lorletor.user.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lorletor.uimodule.UiResources;
import com.lorletor.user.adapter.ADPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 可变广告条
 * @description 支持自定义指示器
 * @see ViewPager
 */
public class DamnRotationPager extends RelativeLayout implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    /**
     * One image per page in page order, filled only when the adapter has more than one page;
     * onPageSelected matches list index to page position.
     */
    private List<ImageView>indicators = new ArrayList<>();
    private LinearLayout indicatorLayout;
    /**
     * Set on every touch dispatched to this view; AutoScrollTask compares it against delay to hold
     * off auto-advance after user interaction.
     */
    private long lastTouchTime;

    private Timer timer;
    /**
     * Milliseconds; starts from attribute index 2 (default 3000), but each start or reset replaces
     * it with the current page's play time × 1000, so it is both the timer period and the idle
     * threshold.
     */
    private long delay = 3000;

    /**
     * Created with the field initialisers, so it dispatches on the looper of the thread that
     * constructs the view.
     */
    private RotationHandler handler = new RotationHandler(this);
    private ADPagerAdapter adapter;
    private Context context;

    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;

    public DamnRotationPager(Context context) {
        this(context, null);
    }

    public DamnRotationPager(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DamnRotationPager(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Index 0 is the selected indicator drawable, 1 the unselected one and 2 the delay; an
        // absent drawable stays null and its indicators show nothing.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, UiResources.styleable.rotationPager);
        delay = typedArray.getInt(2, 3000);
        selectedDrawable = typedArray.getDrawable(0);
        unselectedDrawable = typedArray.getDrawable(1);
        typedArray.recycle();
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // ViewPager
        viewPager = new ViewPager(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(params);
        viewPager.addOnPageChangeListener(this);
        addView(viewPager);
        // indicators
        indicatorLayout = new LinearLayout(getContext());
        indicatorLayout.setGravity(13);
        // The strip is 15dp high, wraps its width and is pinned to bottom centre; the pager is
        // added first, so the strip draws on top of it.
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(context, 15));
        indicatorParams.addRule(ALIGN_PARENT_BOTTOM);
        indicatorParams.addRule(CENTER_HORIZONTAL);
        indicatorLayout.setLayoutParams(indicatorParams);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicatorLayout);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Marks only the indicator whose index equals the new page, then restarts the timer so the
        // new page gets its own play time counted from zero.
        int count = 0;
        for (ImageView imgView: indicators) {
            if (count == position) {
                imgView.setImageDrawable(selectedDrawable);
            }else {
                imgView.setImageDrawable(unselectedDrawable);
            }
            count ++;
        }
        startAutoScroll();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 将dp值转换为px值
     * @param context 上下文
     * @param dp dp值
     * @return px值
     */
    private static int dpToPx(Context context, int dp) {
        return (int)(dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 设置适配器
     * @param adapter ADPagerAdapter
     */
    public void setAdapter(ADPagerAdapter adapter) {
        // Indicators are rebuilt from scratch for the new adapter, with the first one selected;
        // this method doesn't start auto-scroll itself.
        this.adapter = adapter;
        if (viewPager != null)
            viewPager.setAdapter(adapter);
        indicators.clear();
        indicatorLayout.removeAllViews();
        // 有多页则创建indicators
        if (viewPager.getAdapter().getCount() > 1) {
            // Dots end up 5dp apart because each gets half of that on either side.
            int space = dpToPx(context, 5);
            for (int i = 0; i < adapter.getCount(); i++) {
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.leftMargin = space / 2;
                params.rightMargin = space / 2;
                imageView.setLayoutParams(params);
                if (i == 0) {
                    imageView.setImageDrawable(selectedDrawable);
                }else {
                    imageView.setImageDrawable(unselectedDrawable);
                }
                indicators.add(imageView);
                indicatorLayout.addView(imageView);
            }
        }

    }

    /**
     * Same rebuild as setAdapter, but the count is read from the adapter the pager holds now;
     * nothing happens if it has none.
     */
    public void rebuildIndicators() {
        if (viewPager.getAdapter() == null)
            return;
        int space = dpToPx(context, 5);
        indicators.clear();
        indicatorLayout.removeAllViews();
        // 有多页则创建indicators
        if (viewPager.getAdapter().getCount() > 1) {
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                ImageView imageView = new ImageView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER;
                params.leftMargin = space / 2;
                params.rightMargin = space / 2;
                imageView.setLayoutParams(params);
                if (i == 0) {
                    imageView.setImageDrawable(selectedDrawable);
                }else {
                    imageView.setImageDrawable(unselectedDrawable);
                }
                indicators.add(imageView);
                indicatorLayout.addView(imageView);
            }
        }
    }

    private final class RotationHandler extends Handler {
        private WeakReference<DamnRotationPager> pagerRef;
        public RotationHandler(DamnRotationPager pager) {
            pagerRef = new WeakReference<DamnRotationPager>(pager);
        }

        @Override
        public void handleMessage(Message msg) {
            DamnRotationPager pager = pagerRef.get();
            // Next page, wrapping to the first: with 3 pages, page 2 goes to 0. When the page
            // changes, setCurrentItem triggers onPageSelected, which restarts the timer.
            int set = pager.viewPager.getCurrentItem() + 1;
            if (set >= pager.viewPager.getAdapter().getCount()) {
                set = 0;
            }
            pager.viewPager.setCurrentItem(set);
        }
    }

    /**
     * 设置延时
     * @param time
     */
    public void setDelay(int time) {
            // Only the guard in startAutoScroll and resetAutoScroll reads this value before both
            // replace it with the page's play time, so a value of 0 or less stops the next start.
            delay = time;
    }

    /**
     * 开始自动滚动
     */
    public void startAutoScroll() {
        // The previous Timer is cancelled before a new one is made, so one task runs at a time.
        // The period becomes the current page's play time in seconds × 1000, e.g. 5 → first tick
        // after 5000ms, then every 5000ms.
        if (delay <= 0 || viewPager.getAdapter() == null ||
                viewPager.getAdapter().getCount() <= 1) {
            return;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        delay = adapter.getPlayTime(viewPager.getCurrentItem()) * 1000;
        timer.schedule(new AutoScrollTask(this), delay, delay);
    }

    /**
     * 重置自动滚动的时间
     */
    public void resetAutoScroll() {
        // Same steps as startAutoScroll, restarting the countdown for the current page.
        if (delay <= 0 || viewPager.getAdapter() == null ||
                viewPager.getAdapter().getCount() <= 1) {
            return;
        }
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        delay = adapter.getPlayTime(viewPager.getCurrentItem()) * 1000;
        timer.schedule(new AutoScrollTask(this), delay, delay);
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        // A cancelled Timer can't schedule again, so clearing the field leaves the next start to
        // create a fresh one.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 记录最后一次触摸的时间
     * @param ev
     * @return
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Stamped before dispatch for every event reaching this view or its children, including
        // moves, so an ongoing swipe keeps postponing auto-advance.
        lastTouchTime = System.currentTimeMillis();
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 自动滚动任务
     * @description 滚动时检测是否可见, 不可见则不滚动
     *              且如无滑动操作后超过指定时间则开始滚动
     */
    private static class AutoScrollTask extends TimerTask {
        private WeakReference<DamnRotationPager> pagerRef;
        public AutoScrollTask(DamnRotationPager pager) {
            pagerRef = new WeakReference<DamnRotationPager>(pager);
        }

        @Override
        public void run() {
            DamnRotationPager pager = pagerRef.get();
            if (pager != null) {
                // Runs on the Timer's thread, so it only posts a message and RotationHandler
                // changes the page. Because the idle threshold equals the period, a touch inside a
                // period skips that tick: with delay 3000 and a touch 500ms before a tick, the
                // next advance comes one tick later, 3500ms after the touch.
                if (pager.isShown() && System.currentTimeMillis() - pager.lastTouchTime > pager.delay) {
                    pager.handler.sendEmptyMessage(0);
                }
            }else {
                //pager被回收
                cancel();
            }
        }
    }
}
