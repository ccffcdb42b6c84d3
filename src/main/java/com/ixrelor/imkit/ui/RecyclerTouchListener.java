package com.ixrelor.imkit.ui;

import android.app.Activity;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 列表条目的点击和侧滑: 点击条目回调 onRowClicked; 可侧滑时, 左滑条目的前景(fgViewId)露出背景(bgViewId)中的选项,
 * 点击选项回调 onSwipeOptionClicked. 一次只打开一条, 点别处先关闭它.
 */
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    public interface OnRowClickListener {
        void onRowClicked(int position);

        void onIndependentViewClicked(int independentViewID, int position);
    }

    public interface OnSwipeOptionsClickListener {
        void onSwipeOptionClicked(int viewID, int position);
    }

    private final RecyclerView recyclerView;
    private final int touchSlop;
    private OnRowClickListener rowClickListener;
    private OnSwipeOptionsClickListener swipeOptionsClickListener;
    private boolean swipeable;
    private int fgViewId;
    private int bgViewId;
    private List<Integer> optionViews = new ArrayList<>();
    private List<Integer> unSwipeableRows = new ArrayList<>();

    private float downX;
    private float downY;
    private int touchedPosition = RecyclerView.NO_POSITION;
    private View touchedView;
    private boolean swiping;
    private int openPosition = RecyclerView.NO_POSITION;
    private View openFgView;

    public RecyclerTouchListener(Activity activity, RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
    }

    public RecyclerTouchListener setClickable(OnRowClickListener listener) {
        rowClickListener = listener;
        return this;
    }

    public RecyclerTouchListener setSwipeOptionViews(Integer... viewIds) {
        optionViews = Arrays.asList(viewIds);
        return this;
    }

    public RecyclerTouchListener setSwipeable(int fgViewId, int bgViewId, OnSwipeOptionsClickListener listener) {
        swipeable = true;
        this.fgViewId = fgViewId;
        this.bgViewId = bgViewId;
        swipeOptionsClickListener = listener;
        return this;
    }

    public RecyclerTouchListener setUnSwipeableRows(Integer... rows) {
        unSwipeableRows = Arrays.asList(rows);
        return this;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        return handleTouch(e);
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        handleTouch(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    /**
     * @return 是否由本监听处理(不再交给条目)
     */
    private boolean handleTouch(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = e.getX();
                downY = e.getY();
                swiping = false;
                touchedView = recyclerView.findChildViewUnder(e.getX(), e.getY());
                touchedPosition = touchedView == null ? RecyclerView.NO_POSITION : recyclerView.getChildAdapterPosition(touchedView);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = e.getX() - downX;
                if (!swiping && canSwipe() && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(e.getY() - downY)) {
                    swiping = true;
                    if (openPosition != touchedPosition) {
                        closeOpenRow();
                    }
                    recyclerView.getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (swiping) {
                    int width = touchedView.findViewById(bgViewId).getWidth();
                    float start = openPosition == touchedPosition ? -width : 0;
                    touchedView.findViewById(fgViewId).setTranslationX(Math.max(-width, Math.min(0, start + dx)));
                }
                return swiping;
            case MotionEvent.ACTION_UP:
                if (swiping) {
                    swiping = false;
                    View fg = touchedView.findViewById(fgViewId);
                    int width = touchedView.findViewById(bgViewId).getWidth();
                    if (fg.getTranslationX() < -width / 2f) {
                        fg.animate().translationX(-width);
                        openPosition = touchedPosition;
                        openFgView = fg;
                    } else {
                        fg.animate().translationX(0);
                        if (openPosition == touchedPosition) {
                            openPosition = RecyclerView.NO_POSITION;
                            openFgView = null;
                        }
                    }
                    return true;
                }
                if (touchedPosition == RecyclerView.NO_POSITION
                        || Math.abs(e.getX() - downX) > touchSlop || Math.abs(e.getY() - downY) > touchSlop) {
                    return false;
                }
                if (openPosition != RecyclerView.NO_POSITION) {
                    int position = openPosition;
                    int optionId = position == touchedPosition ? findOptionView(e) : View.NO_ID;
                    closeOpenRow();
                    if (optionId != View.NO_ID && swipeOptionsClickListener != null) {
                        swipeOptionsClickListener.onSwipeOptionClicked(optionId, position);
                    }
                    return true;
                }
                if (rowClickListener != null) {
                    rowClickListener.onRowClicked(touchedPosition);
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    touchedView.findViewById(fgViewId).animate().translationX(openPosition == touchedPosition
                            ? -touchedView.findViewById(bgViewId).getWidth() : 0);
                }
                return false;
        }
        return false;
    }

    private boolean canSwipe() {
        return swipeable && touchedView != null && touchedPosition != RecyclerView.NO_POSITION
                && !unSwipeableRows.contains(touchedPosition)
                && touchedView.findViewById(fgViewId) != null && touchedView.findViewById(bgViewId) != null;
    }

    private int findOptionView(MotionEvent e) {
        Rect rect = new Rect();
        for (int id : optionViews) {
            View option = touchedView.findViewById(id);
            if (option != null && option.getGlobalVisibleRect(rect) && rect.contains((int) e.getRawX(), (int) e.getRawY())) {
                return id;
            }
        }
        return View.NO_ID;
    }

    private void closeOpenRow() {
        if (openFgView != null) {
            openFgView.animate().translationX(0);
        }
        openFgView = null;
        openPosition = RecyclerView.NO_POSITION;
    }
}
