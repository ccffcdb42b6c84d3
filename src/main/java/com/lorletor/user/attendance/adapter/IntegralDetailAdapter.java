/*
 * Flattens a list of months, each with its own point entries, into one RecyclerView list of month
 * headers, entry rows and an optional end footer. computeItemCount rebuilds two structures on
 * every data change: details, indexed by adapter position, and parentPositions, the positions that
 * hold month headers. getItemViewType checks a position against parentPositions and the footer
 * slot, and binding reads the month or entry at that position. Header slots in details hold blank
 * entries so that indices stay aligned with positions.
 */
package com.lorletor.user.attendance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.attendance.pojo.IntegralDetail;
import com.lorletor.user.attendance.pojo.MonthIntegral;
import com.lorletor.user.common.util.AppUtils;

import java.util.ArrayList;

public class IntegralDetailAdapter extends RecyclerView.Adapter {
    public static final int TYPE_PARENT = 2;
    public static final int TYPE_CHILD = 3;
    public static final int TYPE_FOOTER = 4;

    /**
     * Counts headers, entries and the footer together. computeItemCount always sets it first, and
     * setShowFooter then raises it by one.
     */
    private int itemCount;
    private boolean showFooter = false;
    private Context context;
    /**
     * Month index of the header bound last. It matches the header's index in parentPositions
     * because each month adds exactly one header.
     */
    private int parentIndex;
    ArrayList<MonthIntegral> months;
    private ArrayList<Integer> parentPositions;
    private ArrayList<IntegralDetail> details;

    public IntegralDetailAdapter(Context cxt, ArrayList<MonthIntegral> datas, boolean showFooter) {
        this.context = cxt;
        months = new ArrayList<>();
        if (datas != null && datas.size() > 0) months.addAll(datas);
        itemCount = computeItemCount();
        setShowFooter(showFooter);
    }

    private View createFooterView() {
        TextView footerView = new TextView(context);
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(40));
        footerView.setGravity(Gravity.CENTER);
        footerView.setBackgroundColor(context.getResources().getColor(R.color.gray_f0));
        footerView.setText("我是有底线的");
        footerView.setTextColor(context.getResources().getColor(R.color.gray_6));
        footerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        footerView.setLayoutParams(params);
        return footerView;
    }

    /**
     * Must run right after computeItemCount, because it adds the footer slot on top of the count
     * that call just set.
     */
    private void setShowFooter(boolean show) {
        this.showFooter = show;
        if (showFooter) itemCount += 1;
    }

    /**
     * A null list keeps the current months; otherwise they are replaced. Counts and positions are
     * then rebuilt and the whole list is redrawn.
     */
    public void setMonthsAndFooter(ArrayList<MonthIntegral> datas, boolean showFooter) {
        if (datas != null && months != null) {
            months.clear();
            months.addAll(datas);
        } else if (months == null) {
            months = new ArrayList<>();
            if (datas != null) months.addAll(datas);
        }
        itemCount = computeItemCount();
        setShowFooter(showFooter);
        notifyDataSetChanged();
    }

    public void setMonths(ArrayList<MonthIntegral> months) {
        setMonthsAndFooter(months, false);
    }

    /**
     * Example: months with 2 and 1 entries give headers at 0 and 3, entries at 1, 2 and 4, and a
     * count of 5. temp never counts the first header, so the final increment adds it. Empty or
     * null months give 0.
     */
    private int computeItemCount() {
        int ret = 0;
        // Rebuilt on every call, so an empty list leaves no headers of the previous months.
        parentPositions = new ArrayList<>();
        details = new ArrayList<>();
        if (months != null && months.size() > 0) {
            parentPositions.add(0);
            details.add(new IntegralDetail());

            int size = months.size(), temp = 0;
            for (int i = 0; i < size; i++) {
                MonthIntegral curMonth = months.get(i);
                // A month with no entry list still gets its header, followed directly by the next
                // header.
                if (curMonth.userIntegerDetailsVOS != null) {
                    ArrayList<IntegralDetail> userIntegerDetailsVOS = curMonth.userIntegerDetailsVOS;
                    temp += userIntegerDetailsVOS.size();
                    details.addAll(userIntegerDetailsVOS);
                }
                if (i != size - 1) {
                    //不是最后一个月，就需要加上一个表头位置，和一个空位（第一页留的表头空位，第二页就是列表头加上一个空位本次循环只加一个）
                    parentPositions.add(new Integer(
                            ++temp));
                    details.add(new IntegralDetail());
                }
            }
            ret = ++temp;
        }
        return ret;
    }

    @Override
    public int getItemViewType(int position) {
        int ret;
        // With no months and the footer on, the count is 1 and position 0 becomes the footer.
        if (parentPositions != null && parentPositions.contains(new Integer(position))) {
            ret = TYPE_PARENT;
        } else {
            ret = (position == itemCount - 1 && showFooter) ? TYPE_FOOTER : TYPE_CHILD;
        }
        return ret;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public IntegralViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType) {
            case TYPE_PARENT:
                v = View.inflate(context, R.layout.integraldetaillist_parent, null);
                break;
            case TYPE_CHILD:
                v = View.inflate(context, R.layout.integraldetaillist_child, null);
                break;
            case TYPE_FOOTER:
                v = createFooterView();
                break;
            default:
                break;
        }
        return new IntegralViewHolder(v, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
        if (baseHolder instanceof IntegralViewHolder) {
            IntegralViewHolder holder = (IntegralViewHolder) baseHolder;
            switch (getItemViewType(position)) {
                case TYPE_PARENT:
                    // Maps a header position to a month index. In the two-month example, position
                    // 3 is the second entry of parentPositions, so it binds month 1.
                    parentIndex = parentPositions.indexOf(new Integer(position));
                    MonthIntegral m = months.get(parentIndex);
                    holder.bindParent(m.time, m.totalNum, m.useNum);
                    break;
                case TYPE_CHILD:
                    // details is aligned with positions, so the position indexes it directly. The
                    // footer type binds nothing.
                    holder.bindChild(details.get(position));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }
}
