/*
 * Drives an ExpandableListView of month groups, each holding a list of assessment entries. Each
 * group's isShow flag decides whether it is expanded. A header click flips the flag and calls
 * notifyDataSetChanged, and getGroupView then expands or collapses the group in the list view to
 * match. Opening a group whose list is empty calls the subclass's loadChildren instead. Tapping an
 * entry opens a web detail page or a record screen, depending on its itemType.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.CreateHealtyRecordActivity;
import com.lorletor.user.record.bean.AssessBean;
import com.lorletor.user.record.bean.AssessMothBean;

import java.util.List;

public abstract class AssessExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private String patientId;
    private List<AssessMothBean> groups;
    /**
     * Held so that getGroupView can expand or collapse groups itself, instead of leaving this to
     * the list view's own click handling.
     */
    private ExpandableListView listView;

    public AssessExpandableAdapter(Context context, List<AssessMothBean> groups, ExpandableListView listView, String patientId) {
        this.context = context;
        this.groups = groups;
        this.listView = listView;
        this.patientId = patientId;
    }

    /**
     * Replaces the list reference and redraws; expansion state then comes from the isShow flags in
     * the new list.
     */
    public void setData(List<AssessMothBean> groups) {
        this.groups = groups;
        this.notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group's list must be non-null; a group that has not been loaded reports zero
        // children until loadChildren fills it.
        return groups.get(groupPosition).list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).list.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are unique only within a group, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        //得到父类布局
        convertView = View.inflate(context, R.layout.history_list_item_first, null);
        LinearLayout ll_title = (LinearLayout) convertView.findViewById(R.id.ll_year);
        ImageView iv_year = (ImageView) convertView.findViewById(R.id.iv_year);
        // A fresh header is inflated on every call, ignoring convertView. The list view is synced
        // to the flag each time the header is drawn, so setting isShow and calling
        // notifyDataSetChanged is enough to expand or collapse a group.
        if (groups.get(groupPosition).isShow) {
            iv_year.setBackgroundResource(R.drawable.icon_up);
            listView.expandGroup(groupPosition);
        } else {
            iv_year.setBackgroundResource(R.drawable.icon_down);
            listView.collapseGroup(groupPosition);
        }
        TextView tv_year = (TextView) convertView.findViewById(R.id.tv_year);
        // Concatenating with an empty string turns month into text whatever its type; for example,
        // 3 becomes "3".
        tv_year.setText("" + groups.get(groupPosition).month);
        ll_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (groups.get(groupPosition).isShow) {
                    groups.get(groupPosition).isShow = false;
                    AssessExpandableAdapter.this.notifyDataSetChanged();
                } else {
                    // A group that already holds entries just expands. An empty group is marked as
                    // shown and asks the subclass to load its entries. This branch does not
                    // redraw, so the refresh is left to loadChildren.
                    if (groups.get(groupPosition).list.size() > 0) {
                        groups.get(groupPosition).isShow = true;
                        AssessExpandableAdapter.this.notifyDataSetChanged();
                    } else {
                        groups.get(groupPosition).isShow = true;
                        loadChildren(groupPosition);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Called with the group index when an empty group is opened; implementations fill that group's
     * list.
     */
    public abstract void loadChildren(int groupPosition);

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        //得到子类布局
        ChildViewHolder holder = new ChildViewHolder();
        AssessMothBean monthBean = groups.get(groupPosition);
        final AssessBean assessBean = monthBean.list.get(childPosition);
        // Only the final entry of the final group gets its own layout; for example, with 2 groups
        // of 3 entries, only group 1, child 2 matches.
        if ((groupPosition + 1) == groups.size() && monthBean.list.size() == (childPosition + 1)) {
            convertView = View.inflate(context, R.layout.item_assess_child_last, null);
        } else {
            convertView = View.inflate(context, R.layout.item_assess_child, null);
        }
        holder.statusIcon = (ImageView) convertView.findViewById(R.id.itemAssess_iv_status);
        holder.dialogBox = (LinearLayout) convertView.findViewById(R.id.itemAssess_ll_dialog_box);
        holder.assessNameView = (TextView) convertView.findViewById(R.id.itemAssess_tv_assess_name);
        holder.resultView = (TextView) convertView.findViewById(R.id.itemAssess_tv_assess_result);
        holder.dateView = (TextView) convertView.findViewById(R.id.itemAssess_tv_date);
        holder.depView = (TextView) convertView.findViewById(R.id.itemAssess_tv_dep);
        holder.doctorView = (TextView) convertView.findViewById(R.id.itemAssess_tv_doctor);
        holder.orgNameView = (TextView) convertView.findViewById(R.id.itemAssess_tv_org_name);

        holder.assessNameView.setText("评估项目： "+assessBean.itemName);
        holder.dateView.setText(DateUtils3.getMonthDay(assessBean.time));
        holder.orgNameView.setText(assessBean.orgName);
        // itemType picks the tag icon; any value other than "1", "2" or "3" keeps the layout's
        // default image.
        switch (assessBean.itemType) {
            case "1":
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.biaoqian_08));
                break;
            case "2":
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.biaoqian_07));
                break;
            case "3":
                // 健康记录表
                holder.statusIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.biaoqian_09));
                break;
            default:
                break;
        }
        holder.dialogBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (assessBean.itemType) {
                    case "1":
                        // Types "1" and "2" open the same detail page with the item id as recordId
                        // and the item name as title; they differ only in the type parameter, 3
                        // and 1 respectively.
                        String url1 = ApiConfig.WEB_BASE_URL + "newc/pingg/danxpg_detail.htm?vType=YS&recordId="  + assessBean.itemId + "&type=3";
                        Navigator.openWebView(context, url1, assessBean.itemName);
                        break;
                    case "2":
                        String url2 = ApiConfig.WEB_BASE_URL + "newc/pingg/danxpg_detail.htm?vType=YS&recordId="  + assessBean.itemId + "&type=1";
                        Navigator.openWebView(context, url2, assessBean.itemName);

                        break;
                    case "3":
                        // 健康记录表
                        Intent intent = new Intent(context, CreateHealtyRecordActivity.class);
                        // Type "3" opens the record screen with this report id and the adapter's
                        // patient id, instead of a web page.
                        intent.putExtra("assessmentReportId", assessBean.itemId);
                        intent.putExtra("patientId", patientId);
                        context.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false leaves taps on a child to the dialogBox listener set in getChildView.
        return false;
    }

    /**
     * A plain field holder: getChildView creates one per call and never stores it as a tag, so it
     * is not reused.
     */
    public class ChildViewHolder {
        public ImageView statusIcon;
        public LinearLayout dialogBox;
        public TextView assessNameView;
        public TextView resultView;
        public TextView dateView;
        public TextView depView;
        public TextView doctorView;
        public TextView orgNameView;
    }
}
