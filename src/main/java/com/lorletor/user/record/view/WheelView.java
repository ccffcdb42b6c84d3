/*
 * A vertical scroll list of text rows that settles on the row in the middle. setItems pads offset
 * blank rows above and below, sizes the view to 2 × offset + 1 rows, and highlights the middle
 * one. When a touch lifts, scrollChecker checks the scroll position every 50 ms until it stops.
 * settle then snaps to the nearest row, updates selectedIndex and notifies the listener. Call
 * setOffset before setItems.
 */
package com.lorletor.user.record.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮：上下各留 offset 个空位，停下时选中正中一项。
 * 选中序号包含上方的空位，即 setItems 中第 i 项的序号为 i + offset。
 */
public class WheelView extends ScrollView {

    private LinearLayout itemsLayout;
    private List<String> items = new ArrayList<String>();
    /**
     * Number of blank rows on each side; it also sets the visible height.
     */
    private int offset = 1;
    private int textSize = 18;
    /**
     * Measured once from the first row built and reused by later setItems calls; 0 before then,
     * which makes settle do nothing.
     */
    private int itemHeight;
    /** 选中项在补齐后列表中的序号 */
    private int selectedIndex = 1;
    private OnWheelViewListener listener;

    private int lastScrollY;
    /**
     * Posts itself every 50 ms for as long as the scroll position keeps changing, and settles once
     * two checks in a row match.
     */
    private final Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            if (lastScrollY != getScrollY()) {
                lastScrollY = getScrollY();
                postDelayed(this, 50);
            } else {
                settle();
            }
        }
    };

    public WheelView(Context context) {
        super(context);
        initViews(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public WheelView(Context context, int textSize) {
        super(context);
        this.textSize = textSize;
        initViews(context);
    }

    private void initViews(Context context) {
        setVerticalScrollBarEnabled(false);
        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        addView(itemsLayout);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Uses the current offset and textSize, so later offset changes do not affect rows that are
     * already built.
     */
    public void setItems(List<String> list) {
        items = new ArrayList<String>();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        itemsLayout.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setTextSize(textSize);
            tv.setText(item);
            tv.setGravity(Gravity.CENTER);
            // 8 dp of vertical padding and 16 dp of horizontal padding, in pixels for this screen
            // density.
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            tv.setPadding(padding * 2, padding, padding * 2, padding);
            if (itemHeight == 0) {
                tv.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = tv.getMeasuredHeight();
            }
            itemsLayout.addView(tv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        // For example, offset 1 with rows 40 px high gives a view 120 px tall, showing three rows.
        int height = itemHeight * (offset * 2 + 1);
        if (lp == null) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height));
        } else {
            lp.height = height;
            setLayoutParams(lp);
        }
        // Highlights the first real item but fires no listener call.
        selectedIndex = offset;
        refreshItems();
    }

    /** 选中 setItems 中的第 position 项 */
    public void setSeletion(final int position) {
        selectedIndex = position + offset;
        refreshItems();
        // Posted so the scroll runs after layout; scrolling by position rows brings that item to
        // the middle, below the offset blank rows.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, position * itemHeight);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the lift starts the check; a fling keeps scrolling afterwards, and the polling
        // waits for it to stop.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            lastScrollY = getScrollY();
            postDelayed(scrollChecker, 50);
        }
        return super.onTouchEvent(ev);
    }

    /** 停下后对齐到最近的一项并通知选中项 */
    private void settle() {
        if (itemHeight == 0) {
            return;
        }
        // For example, with rows 40 px high and offset 1, a scroll of 95 px rounds to 2, snaps to
        // 80 px and selects padded index 3.
        int position = Math.round(getScrollY() / (float) itemHeight);
        // Keeps the choice on real items; the upper bound is the number of real items minus one.
        position = Math.max(0, Math.min(position, items.size() - offset * 2 - 1));
        smoothScrollTo(0, position * itemHeight);
        selectedIndex = position + offset;
        refreshItems();
        if (listener != null) {
            // The listener gets the padded index, so subtract offset to find the position in the
            // list given to setItems.
            listener.onWheelChanged(selectedIndex, items.get(selectedIndex));
        }
    }

    private void refreshItems() {
        for (int i = 0; i < itemsLayout.getChildCount(); i++) {
            TextView tv = (TextView) itemsLayout.getChildAt(i);
            // The selected row gets the highlight colour and every other row the grey one; this
            // runs again each time the selection changes.
            tv.setTextColor(i == selectedIndex ? Color.parseColor("#0288CE") : Color.parseColor("#BBBBBB"));
        }
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    public interface OnWheelViewListener {
        void onWheelChanged(int selectedIndex, String item);
    }
}
