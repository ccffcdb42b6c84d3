/*
 * RecyclerView divider. getItemOffsets reserves size pixels below each item, and also to its right
 * under a GridLayoutManager, and onDraw fills that reserved space with the paint colour.
 */
package com.lorletor.user.UI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线：每个条目下方画一条 size 像素的线，左边缩进 inset 像素；网格布局时条目右侧也画
 */
public class SizedDividerDecoration extends RecyclerView.ItemDecoration {

    private int inset;
    private int size;
    private Paint paint = new Paint();

    public SizedDividerDecoration(Context context, int inset) {
        // Defaults to a 1-pixel light grey line.
        this(context, inset, 1, 0xFFE5E5E5);
    }

    public SizedDividerDecoration(Context context, int inset, int size, int color) {
        this.inset = inset;
        this.size = size;
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The space reserved here must match what onDraw paints, or the lines would overlap items.
        outRect.set(0, 0, parent.getLayoutManager() instanceof GridLayoutManager ? size : 0, size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        boolean grid = parent.getLayoutManager() instanceof GridLayoutManager;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // In a grid, the bottom line extends size pixels further right to cover the corner
            // below the right-hand line. In a list, it starts inset pixels from the left edge.
            c.drawRect(child.getLeft() + (grid ? 0 : inset), child.getBottom(), child.getRight() + (grid ? size : 0),
                    child.getBottom() + size, paint);
            if (grid) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
        }
    }
}
