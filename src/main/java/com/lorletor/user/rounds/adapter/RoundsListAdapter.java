/*
 * Backs an ExpandableListView of ward-round records grouped under RoundsMonthBean headers, each
 * holding a list of RoundsBean children and an isShow flag. The flag drives expansion: every
 * header render expands or collapses its group to match it, and header taps only flip the flag.
 * Subclasses must supply getCount, which is called when a group with no children is opened.
 * Tapping a child opens the ward-round screen for that record with the adapter's patientId.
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
import com.lorletor.user.common.utils.IntentUtils;
import com.lorletor.user.common.utils.TimeUtils;
import com.lorletor.user.rounds.bean.RoundsBean;
import com.lorletor.user.rounds.bean.RoundsMonthBean;

import java.util.List;

public abstract class RoundsListAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<RoundsMonthBean> list;
    private ExpandableListView listView;
    private String patientId;

    /**
     * 传入 context、list、listView 和 patientId
     */
    public RoundsListAdapter(Context context, List<RoundsMonthBean> list, ExpandableListView listView, String patientId) {
        this.mContext = context;
        this.list = list;
        this.listView = listView;
        this.patientId = patientId;
    }

    /**
     * Replaces the group list reference and redraws; the list passed in is the one held, so later
     * changes to it show after the next refresh.
     */
    public void setData(List<RoundsMonthBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Reads the group's own child list, so each RoundsMonthBean needs a non-null list.
        return list.get(groupPosition).list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return list.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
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
        View v = View.inflate(mContext, R.layout.history_list_item_first, null);

        LinearLayout ll_year = (LinearLayout) v.findViewById(R.id.ll_year);

        ImageView iv_year = (ImageView) v.findViewById(R.id.iv_year);

        boolean isShow = list.get(groupPosition).isShow;
        // Calling expandGroup or collapseGroup during rendering brings the list view's expansion
        // state in line with isShow after every notifyDataSetChanged.
        if (isShow) {
            iv_year.setBackgroundResource(R.drawable.icon_up);
            listView.expandGroup(groupPosition);
        } else {
            iv_year.setBackgroundResource(R.drawable.icon_down);
            listView.collapseGroup(groupPosition);
        }

        TextView tv_year = (TextView) v.findViewById(R.id.tv_year);
        // Shows the group's month value; the "" prefix turns it into a String.
        tv_year.setText("" + list.get(groupPosition).month);

        ll_year.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (list.get(groupPosition).isShow) {
                    list.get(groupPosition).isShow = false;
                    notifyDataSetChanged();
                } else {
                    // Opening a group that already has children just redraws. Opening an empty one
                    // sets isShow and calls getCount with no redraw here, so the arrow and
                    // expansion change only on the next notifyDataSetChanged or setData.
                    if (list.get(groupPosition).list.size() > 0) {
                        list.get(groupPosition).isShow = true;
                        notifyDataSetChanged();
                    } else {
                        list.get(groupPosition).isShow = true;
                        getCount(groupPosition);
                    }
                }
            }
        });
        return v;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new ViewHolder is built for each call and not stored on the view, and convertView is
        // not reused, so every child row is inflated afresh.
        ViewHolder viewHolder = new ViewHolder();

        RoundsMonthBean monthBean = list.get(groupPosition);
        final RoundsBean roundsBean = monthBean.list.get(childPosition);

        View v = null;
        // Only the last child of the last group uses item_rounds_child_last. For example, with 2
        // groups whose second holds 3 children, only group 1, child 2 gets it.
        if ((groupPosition + 1 == list.size()) && (monthBean.list.size() == (childPosition + 1))) {  // 当前是最后一项
            v = View.inflate(mContext, R.layout.item_rounds_child_last, null);
        } else { // 当前是中间项
            v = View.inflate(mContext, R.layout.item_rounds_child, null);
        }

        viewHolder.ivStatus = (ImageView) v.findViewById(R.id.itemRounds_iv_status);
        viewHolder.llDialogBox = (LinearLayout) v.findViewById(R.id.itemRounds_ll_dialog_box);
        viewHolder.tvRoundsName = (TextView) v.findViewById(R.id.itemRounds_tv_rounds_name);
        viewHolder.tvRoundsResult = (TextView) v.findViewById(R.id.itemRounds_tv_rounds_result);
        viewHolder.tvDate = (TextView) v.findViewById(R.id.itemRounds_tv_date);
        viewHolder.tvDepName = (TextView) v.findViewById(R.id.itemRounds_tv_dep);
        viewHolder.tvDoctorName = (TextView) v.findViewById(R.id.itemRounds_tv_doctor);
        viewHolder.tvOrgName = (TextView) v.findViewById(R.id.itemRounds_tv_org_name);

        viewHolder.tvRoundsName.setText("查房内容： " + roundsBean.itemName);
        viewHolder.tvDate.setText(TimeUtils.getMonthDay(roundsBean.time));
        viewHolder.tvDepName.setText("科室： " + roundsBean.depName);
        viewHolder.tvDoctorName.setText("查房医生： " + roundsBean.staffName);

        // The status icon and doctor name are hidden after the doctor text is set, and
        // tvRoundsResult gets no text here. Rows therefore show the name, date, department and
        // organisation.
        viewHolder.ivStatus.setVisibility(View.GONE);
        viewHolder.tvDoctorName.setVisibility(View.GONE);
        viewHolder.tvOrgName.setText(roundsBean.orgName);

        viewHolder.llDialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.goWardRound(mContext, roundsBean.itemId, roundsBean.status, patientId, "");
            }
        });

        return v;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable, so taps reach the app only through the dialog-box click
        // listener.
        return false;
    }

    /**
     * Called from a header tap when an empty group is being opened; isShow is already true by
     * then.
     */
    public abstract void getCount(int groupPosition);

    public class ViewHolder {
        public ImageView ivStatus;
        public LinearLayout llDialogBox;
        public TextView tvRoundsName;
        public TextView tvRoundsResult;
        public TextView tvDate;
        public TextView tvDepName;
        public TextView tvDoctorName;
        public TextView tvOrgName;
    }
}
