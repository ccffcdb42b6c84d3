/*
 * Stand-in for the flexible divider library's horizontal divider (com.yqritc:recyclerview-
 * flexibledivider, not served by any registry here): the item decoration that draws a line of one
 * colour and size below each row of a vertical list (the last one left bare), inset by a left and
 * right margin. Its Builder sets color(...), margin(left, right) and size(...); build() makes it.
 */
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int left, right, size;

    HorizontalDividerItemDecoration(Builder builder) {
        paint.setColor(builder.color);
        left = builder.left;
        right = builder.right;
        size = builder.size;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        boolean last = position == state.getItemCount() - 1;
        outRect.set(0, 0, 0, last ? 0 : size);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1) {
                continue;
            }
            int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin
                    + Math.round(child.getTranslationY());
            c.drawRect(parent.getPaddingLeft() + left, top, parent.getWidth() - parent.getPaddingRight() - right, top + size, paint);
        }
    }

    public static class Builder {

        private int color;
        private int left, right;
        private int size = 1;

        public Builder(Context context) {
        }

        /** The line's colour. */
        public Builder color(int color) {
            this.color = color;
            return this;
        }

        /** The line's left and right margins, in pixels. */
        public Builder margin(int left, int right) {
            this.left = left;
            this.right = right;
            return this;
        }

        /** The line's height, in pixels. */
        public Builder size(int size) {
            this.size = size;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
