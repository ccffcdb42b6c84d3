/*
 * Feeds an ExpandableListView with one group per ValueMonthBean, each holding a list of ValueBean
 * records, and drives which groups are open from each group's isShow flag rather than from the
 * list view's own state. Clicking a group header flips isShow. It then either redraws at once or,
 * when the group has no records yet, hands the group index to the subclass's getCount. The "more"
 * row on a group's last child hands the index to getData. Each child row formats its test time,
 * picks labels and visible sections by kpiCode, and on click opens a detail screen chosen by
 * kpiCode (plus testType or isWrite), passing testId and isWrite.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.record.BreathResultActivity;
import com.lorletor.user.record.EcgResultActivity;
import com.lorletor.user.record.WeightResultActivity;
import com.lorletor.user.record.XTNoEditResultActivity;
import com.lorletor.user.record.XTResultActivity;
import com.lorletor.user.record.XYResultActivity;
import com.lorletor.user.record.XYangResultActivity;
import com.lorletor.user.record.XZResultActivity;
import com.lorletor.user.record.bean.ValueBean;
import com.lorletor.user.record.bean.ValueMonthBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class ValueListAdapter extends BaseExpandableListAdapter {
    /**
     * Backing data read directly by every callback: group positions index this list and child
     * positions index the chosen group's own list; setData swaps the reference without copying.
     */
    private List<ValueMonthBean> list;

    private Context context;

    /**
     * getGroupView calls expandGroup and collapseGroup on this view, so the isShow flags decide
     * which groups are open each time a header is drawn.
     */
    private ExpandableListView listView;
    /**
     * Defaults to true when the three-argument constructor is used; it is sent to every detail
     * screen and chooses between the editable and read-only blood sugar screens.
     */
    private boolean isWrite = true;// 是否允许修改

    public ValueListAdapter(Context context,
            List<ValueMonthBean> list, ExpandableListView listView) {
        this.context = context;
        this.list = list;
        this.listView = listView;
    }

    public ValueListAdapter(Context context,
            List<ValueMonthBean> list, ExpandableListView listView, boolean isWrite) {
        this.context = context;
        this.list = list;
        this.listView = listView;
        this.isWrite = isWrite;
    }

    @Override
    public int getGroupCount() {
        return list.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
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
    public View getGroupView(final int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        // A fresh header is inflated on every call and convertView is ignored, so nothing from an
        // earlier row carries over.
        View view = View.inflate(context, R.layout.history_list_item_first,
                null);
        LinearLayout ll_year = (LinearLayout) view.findViewById(R.id.ll_year);

        ImageView iv_year = (ImageView) view.findViewById(R.id.iv_year);

        // Expansion is re-applied from isShow on each draw; a group opened or closed any other way
        // is reset here on the next refresh.
        if (list.get(groupPosition).isShow) {

            iv_year.setBackgroundResource(R.drawable.icon_up);
            listView.expandGroup(groupPosition);
        } else {
            iv_year.setBackgroundResource(R.drawable.icon_down);
            listView.collapseGroup(groupPosition);
        }

        TextView tv_year = (TextView) view.findViewById(R.id.tv_year);

        tv_year.setText(list.get(groupPosition).month + "");

        ll_year.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (list.get(groupPosition).isShow) {
                    // Collapsing only clears the flag; notifyDataSetChanged redraws the headers,
                    // and getGroupView then collapses the group.
                    list.get(groupPosition).isShow = false;
                    notifyDataSetChanged();
                } else {
                    if (list.get(groupPosition).list.size() > 0) {// 已有数据则直接展开，否则调用 getCount 获取
                        list.get(groupPosition).isShow = true;
                        notifyDataSetChanged();
                    } else {
                        // The flag is set before getCount so that the group opens on the next
                        // refresh once records have been loaded into it.
                        list.get(groupPosition).isShow = true;
                        getCount(groupPosition);
                    }
                }

            }
        });

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        // Captured as finals so the click listeners below read the same beans that were drawn.
        final ValueMonthBean monthBean = list.get(groupPosition);
        final ValueBean valueBean = monthBean.list.get(childPosition);
        View view;

        // Only the very last row of the whole list uses the separate layout; e.g. with 3 groups
        // and 5 records in the third, only group 2, child 4 matches.
        if (groupPosition + 1 == list.size()
                && monthBean.list.size() == childPosition + 1) {// 最后一项
            view = View.inflate(context, R.layout.value_child_last_list_item,
                    null);
        } else {
            view = View.inflate(context, R.layout.value_child_list_item, null);
        }

        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);

        // testTime must be in yyyy-MM-dd HH:mm:ss form; it is reformatted to month-day and
        // hour:minute, and the space splits it into the date and time fields. A ParseException
        // leaves both fields as the layout set them.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = sdf.parse(valueBean.testTime);
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM月dd日 HH:mm");
            String str = sdf1.format(date);
            if (str != null && str.contains(" ")) {
                tv_date.setText(str.split(" ")[0]);
                if (!valueBean.kpiCode.equals("NL")) {// NL 项目不显示时间
                    tv_time.setText(str.split(" ")[1]);
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
        // kpiCode and testType must not be null, since equals is called on them below.
        tv_type.setText(valueBean.testName);

        if (valueBean.kpiCode.equals("XL")) {// 心率项目，根据不同项目，做字段改变
            // A heart-rate row gets a device label from testType; any testType other than XY or XD
            // keeps the plain test name.
            if (valueBean.testType.equals("XY")) {
                tv_type.setText(valueBean.testName + "（血压计）");
            } else if (valueBean.testType.equals("XD")) {
                tv_type.setText(valueBean.testName + "（心电仪）");
            }
        } else if (valueBean.kpiCode.equals("NL")) {// NL 项目附加测试时段名称
            tv_type.setText(valueBean.testName + "(" + valueBean.testTimeName + ")");
        }

        TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
        tv_value.setText(valueBean.resultValue);

        TextView tv_value_unit = (TextView) view.findViewById(R.id.tv_value_unit);
        tv_value_unit.setText(valueBean.testItemUnit);

        TextView tv_result = (TextView) view.findViewById(R.id.tv_result);

        // testResult must not be null; an empty value leaves the result line as the layout set it.
        if (!valueBean.testResult.equals("")) {
            tv_result.setText("测试结果：" + valueBean.testResult);
        }

        RelativeLayout rl_bmi = (RelativeLayout) view.findViewById(R.id.rl_bmi);
        // Weight rows show BMI in place of the time of day.
        if (valueBean.kpiCode.equals("TZ")) {
            TextView tv_bmi_value = (TextView) view.findViewById(R.id.tv_bmi_value);// 显示bmi的值
            tv_bmi_value.setText(valueBean.userBmi);
            rl_bmi.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.GONE);
        } else {
            rl_bmi.setVisibility(View.GONE);
        }

        LinearLayout ll_xz = (LinearLayout) view.findViewById(R.id.ll_xz);

        // Lipid rows hide the result line and instead show each lipid value prefixed by its symbol
        // string, plus the TC/HDL-C ratio as given.
        if (valueBean.kpiCode.equals("XZ")) {// 显示血脂
            ll_xz.setVisibility(View.VISIBLE);
            tv_result.setVisibility(View.GONE);

            TextView tv_tc = (TextView) view.findViewById(R.id.tv_tc);
            tv_tc.setText(valueBean.tcSymbol + valueBean.tc);
            ImageView view1 = (ImageView) view.findViewById(R.id.iv_tc);

            TextView tv_tg = (TextView) view.findViewById(R.id.tv_tg);
            tv_tg.setText(valueBean.tgSymbol + valueBean.tg);
            ImageView view2 = (ImageView) view.findViewById(R.id.iv_tg);

            TextView tv_hdl_c = (TextView) view.findViewById(R.id.tv_hdl_c);
            tv_hdl_c.setText(valueBean.hdlCSymbol + valueBean.hdlC);
            ImageView view3 = (ImageView) view.findViewById(R.id.iv_hdl_c);

            TextView tv_ldl_c = (TextView) view.findViewById(R.id.tv_ldl_c);
            tv_ldl_c.setText(valueBean.ldlCSymbol + valueBean.ldlC);
            ImageView view4 = (ImageView) view.findViewById(R.id.iv_ldl_c);

            TextView tv_tc_hdl = (TextView) view.findViewById(R.id.tv_tc_hdl);
            tv_tc_hdl.setText(valueBean.tcDivisionHdlC);

            ImageView view5 = (ImageView) view.findViewById(R.id.iv_tc_hdl);
        } else {
            ll_xz.setVisibility(View.GONE);
        }

        LinearLayout ll_more = (LinearLayout) view.findViewById(R.id.ll_more);

        // The "more" row appears only under the last record of a group flagged isShowMore; its
        // click passes the group index to getData.
        if (monthBean.isShowMore && monthBean.list.size() == childPosition + 1) {
            ll_more.setVisibility(View.VISIBLE);
            ll_more.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    getData(groupPosition);

                }
            });

        } else {
            ll_more.setVisibility(View.GONE);
        }

        LinearLayout ll_dialog_box = (LinearLayout) view
                .findViewById(R.id.ll_dialog_box);

        // Every branch passes the record's testId and the adapter's isWrite. An NL row, an
        // unmatched kpiCode, or a heart-rate row whose testType is neither XY nor XD opens
        // nothing.
        ll_dialog_box.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (valueBean.kpiCode.equals("XY")) {// 血压
                    Intent intent = new Intent(context, XYResultActivity.class);
                    intent.putExtra("testId", valueBean.testId);
                    intent.putExtra("isWrite", isWrite);
                    context.startActivity(intent);

                } else if (valueBean.kpiCode.equals("XL")) {// 心率
                    if (valueBean.testType.equals("XY")) {
                        Intent intent = new Intent(context, XYResultActivity.class);
                        intent.putExtra("testId", valueBean.testId);
                        intent.putExtra("isWrite", isWrite);
                        context.startActivity(intent);
                    } else if (valueBean.testType.equals("XD")) {
                        Intent intent = new Intent(context, EcgResultActivity.class);
                        intent.putExtra("testId", valueBean.testId);
                        intent.putExtra("isWrite", isWrite);
                        context.startActivity(intent);
                    }

                } else if (valueBean.kpiCode.equals("XT")) {// 血糖
                    // With editing allowed the editable blood sugar screen opens; otherwise the
                    // read-only one does.
                    if(isWrite){
                        Intent intent = new Intent(context, XTResultActivity.class);
                        intent.putExtra("testId", valueBean.testId);
                        intent.putExtra("isWrite", isWrite);
                        context.startActivity(intent);
                    }else{//无法修改的历史详情界面
                        Intent intent = new Intent(context, XTNoEditResultActivity.class);
                        intent.putExtra("testId", valueBean.testId);
                        intent.putExtra("isWrite", isWrite);
                        context.startActivity(intent);
                    }


                }else if(valueBean.kpiCode.equals("XZ")){//血脂
                    Intent intent = new Intent(context, XZResultActivity.class);
                    intent.putExtra("testId", valueBean.testId);
                    intent.putExtra("isWrite", isWrite);
                    context.startActivity(intent);
                } else if (valueBean.kpiCode.equals("TZ")) {// 体重
                    Intent intent = new Intent(context, WeightResultActivity.class);
                    intent.putExtra("testId", valueBean.testId);
                    intent.putExtra("isWrite", isWrite);
                    context.startActivity(intent);
                } else if (valueBean.kpiCode.equals("NL")) {// NL 项目不跳转详情
                } else if (valueBean.kpiCode.equals("OXY")) {
                    Intent intent = new Intent(context, XYangResultActivity.class);
                    intent.putExtra("testId", valueBean.testId);
                    intent.putExtra("isWrite", isWrite);
                    context.startActivity(intent);
                } else if (valueBean.kpiCode.equals("HX")) {
                    Intent intent = new Intent(context, BreathResultActivity.class);
                    intent.putExtra("testId", valueBean.testId);
                    intent.putExtra("isWrite", isWrite);
                    context.startActivity(intent);
                }
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable, so taps are handled only by the ll_dialog_box listener in
        // getChildView.
        return false;
    }

    /**
     * Replaces the backing list by reference; the isShow flags in the new beans decide which
     * groups open on the redraw.
     */
    public void setData(List<ValueMonthBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Called when a collapsed group with no records is opened, after its isShow flag has already
     * been set to true.
     */
    public abstract void getCount(int groupPosition);

    /**
     * Called from the "more" row under a group's last record, with that group's index.
     */
    public abstract void getData(int groupPosition);

}
