/*
 * Feeds an ExpandableListView with ward-round records grouped by month. Each month's open or
 * closed state is kept in its RoundsMonthBean.isShow flag, and getGroupView applies that flag by
 * expanding or collapsing the group while it draws the header. Tapping a header toggles the flag.
 * Opening a month that has no records calls the abstract loadChildren, which a subclass
 * implements. Child rows show a record's content, date, department and organisation, and open the
 * assessment screen for that record.
 */
package com.lorletor.user.rounds.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.rounds.bean.RoundsBean;
import com.lorletor.user.rounds.bean.RoundsMonthBean;

import java.util.List;

/**
 * 查房调查Adapter
 */
public abstract class RoundsAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * 每月查房数据集合
     */
    private List<RoundsMonthBean> months;

    /**
     * 控制view
     */
    private ExpandableListView listView;

    /**
     * Passed on to the assessment screen when a child row is tapped.
     */
    private String userId;

    /**
     * 构造器
     * 
     * @param context
     *            上下文对象
     * @param months
     *            数据
     * @param listView
     *            控制view
     */
    public RoundsAdapter(Context context, List<RoundsMonthBean> months, ExpandableListView listView, String userId) {
        super();
        this.context = context;
        this.months = months;
        this.listView = listView;
        this.userId = userId;
    }

    /**
     * 修改数据集合
     * 
     * @param months
     *            每月查房数据
     */
    public void setMonths(List<RoundsMonthBean> months) {
        // Replaces the whole data set and redraws, which also reapplies every group's isShow
        // state.
        this.months = months;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return months.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each month's list must be non-null, because its size is read directly.
        return months.get(groupPosition).list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return months.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return months.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions double as ids; child ids repeat across groups, which hasStableIds returning
        // false allows.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // 展开按钮
        View v = View.inflate(context, R.layout.history_list_item_first, null);
        LinearLayout ll_y = (LinearLayout) v.findViewById(R.id.ll_year);
        ImageView view = (ImageView) v.findViewById(R.id.iv_year);
        // Drawing a header also syncs the list view with isShow, so flipping the flag and calling
        // notifyDataSetChanged is how groups open and close.
        if (months.get(groupPosition).isShow) {
            view.setBackgroundResource(R.drawable.icon_up);
            listView.expandGroup(groupPosition);
        } else {
            view.setBackgroundResource(R.drawable.icon_down);
            listView.collapseGroup(groupPosition);
        }
        TextView tv_year = (TextView) v.findViewById(R.id.tv_year);
        tv_year.setText(months.get(groupPosition).month + "");
        // The listener captures groupPosition at bind time, and a later redraw binds a new one.
        ll_y.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (months.get(groupPosition).isShow) {
                    months.get(groupPosition).isShow = false;
                    notifyDataSetChanged();
                } else {
                    // A month that already has records just expands. An empty month sets isShow
                    // before loadChildren, so the next redraw expands it.
                    if (months.get(groupPosition).list.size() > 0) {
                        months.get(groupPosition).isShow = true;
                        notifyDataSetChanged();
                    } else {
                        months.get(groupPosition).isShow = true;
                        // Unlike the other branches, no redraw is requested here.
                        loadChildren(groupPosition);
                    }
                }
            }
        });
        return v;
    }

    /**
     * 加载下级数据
     * 
     * @param groupPosition
     */
    public abstract void loadChildren(int groupPosition);

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        // The holder is built fresh on every call and is not stored as a tag, so no views are
        // reused.
        ViewHolder holder = new ViewHolder();

        final RoundsMonthBean monthBean = months.get(groupPosition);

        final RoundsBean rounds = monthBean.list.get(childPosition);

        View child_view;

        // 判断是否是最后
        if (groupPosition + 1 == months.size() && monthBean.list.size() == (childPosition + 1)) {
            child_view = View.inflate(context, R.layout.item_rounds_child_last, null);
        } else {
            child_view = View.inflate(context, R.layout.item_rounds_child, null);
        }

        holder.statusView = (ImageView) child_view.findViewById(R.id.itemRounds_iv_status);
        holder.layoutDialogBox = (LinearLayout) child_view.findViewById(R.id.itemRounds_ll_dialog_box);
        holder.itemNameView = (TextView) child_view.findViewById(R.id.itemRounds_tv_rounds_name);
        holder.resultView = (TextView) child_view.findViewById(R.id.itemRounds_tv_rounds_result);
        holder.dateView = (TextView) child_view.findViewById(R.id.itemRounds_tv_date);
        holder.depView = (TextView) child_view.findViewById(R.id.itemRounds_tv_dep);
        holder.doctorView = (TextView) child_view.findViewById(R.id.itemRounds_tv_doctor);
        holder.orgNameView = (TextView) child_view.findViewById(R.id.itemRounds_tv_org_name);

        holder.itemNameView.setText("查房内容： " + rounds.itemName);

        // 查房日期
        holder.dateView.setText(DateUtils3.getMonthDay(rounds.time));

        // 科室
        holder.depView.setText("科室： " + rounds.depName);

        // 医生
        holder.doctorView.setText("查房医生： " + rounds.staffName);

        // 隐藏图标

        holder.statusView.setVisibility(View.GONE);

        holder.doctorView.setVisibility(View.GONE);

        holder.orgNameView.setText(rounds.orgName);

        holder.layoutDialogBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 跳转
                Navigator.openRoomAssessment(context, rounds.itemId,rounds.status, userId, "");
            }
        });
        return child_view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; taps are handled only by the dialog-box click listener.
        return false;
    }

    /**
     * 查房前内嵌项
     */
    public class ViewHolder {
        public TextView dateView, itemNameView, resultView, orgNameView, depView, doctorView;

        public LinearLayout layoutDialogBox;

        public ImageView statusView;
    }
}
