/*
 * Measures views at their natural, unconstrained size: the full content height of a list, or the
 * content width of a single view.
 */
package com.lorletor.user.common.util;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 控件尺寸测量
 */
public class ViewUtil {

    /**
     * listview全部条目的高度(含分割线)
     */
    public static int getListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is built fresh with no recycled view and measured with UNSPECIFIED specs,
            // so every row reports its full height.
            View item = adapter.getView(i, null, listView);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += item.getMeasuredHeight();
        }
        // n items have n-1 dividers between them. For example, 3 rows of 50 with a 2px divider
        // give 150 + 2*2 = 154, and an empty adapter gives 0.
        return totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
    }

    /**
     * 控件内容的宽度
     */
    public static int measureWidth(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }
}
