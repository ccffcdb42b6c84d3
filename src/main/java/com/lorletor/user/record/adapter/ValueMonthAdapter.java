/*
 * Backs an ExpandableListView whose groups are ValueMonthBean months and whose children are the
 * ValueBean records in each month's list. Each month's isShow flag decides expansion. getGroupView
 * expands or collapses the group on the list view to match it. A header tap flips the flag and
 * then either refreshes or, when the month has no records yet, calls the subclass's loadMonth.
 * Child rows show or hide sections by the record's kpiCode. Tapping a row opens a result activity
 * chosen by kpiCode and testType, passing the record's testId and the writable flag. Subclasses
 * decide how loadMonth and loadMore fetch data, and setMonths swaps in a new list.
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
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.BreathResultActivity;
import com.lorletor.user.record.EcgResultActivity;
import com.lorletor.user.record.FlszResultActivity;
import com.lorletor.user.record.TemperatureResultActivity;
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

/**
 * Abstract because fetching a month's records and fetching further records are left to subclasses
 * through loadMonth and loadMore.
 */
public abstract class ValueMonthAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<ValueMonthBean> months;
    private ExpandableListView listView;
    /**
     * Defaults to true, and only the four-argument constructor can clear it. It is forwarded as
     * the "isWrite" extra and also picks between the editing and non-editing XT screens.
     */
    private boolean writable = true;

    /**
     * The list is stored by reference, not copied, so changes the caller makes to it appear after
     * the next notifyDataSetChanged.
     */
    public ValueMonthAdapter(Context context, List<ValueMonthBean> months, ExpandableListView listView) {
        this.context = context;
        this.months = months;
        this.listView = listView;
    }

    public ValueMonthAdapter(Context context, List<ValueMonthBean> months, ExpandableListView listView,boolean writable) {
        this.context = context;
        this.months = months;
        this.listView = listView;
        this.writable = writable;
    }

    @Override
    public int getGroupCount() {
        return months.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A month whose records have not been fetched has an empty list and reports zero children;
        // the header click relies on that to decide whether to call loadMonth.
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
        // Ids are plain positions; since hasStableIds returns false, the list does not rely on
        // them across data changes, and child ids repeat in every group.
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
        // Each call inflates a fresh header; convertView is not used.
        View view = View.inflate(context, R.layout.history_list_item_first, null);
        final LinearLayout llYear = (LinearLayout) view.findViewById(R.id.ll_year);
        final ImageView imageView = (ImageView) view.findViewById(R.id.iv_year);
        // The bean's isShow flag, not the list view's own state, is the source of truth: every
        // time a header is bound, its group is forced open or closed to match.
        if (months.get(groupPosition).isShow) {
            imageView.setBackgroundResource(R.drawable.icon_up);
            listView.expandGroup(groupPosition);
        } else {
            imageView.setBackgroundResource(R.drawable.icon_down);
            listView.collapseGroup(groupPosition);
        }
        TextView year = (TextView) view.findViewById(R.id.tv_year);
        year.setText(months.get(groupPosition).month + "");

        llYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An open month is closed by clearing the flag and refreshing, which makes
                // getGroupView collapse it. A closed month that already has records opens the same
                // way. A closed month with no records sets the flag and asks loadMonth to fetch.
                // No refresh happens at this point, so the group opens the next time its header is
                // bound.
                if (months.get(groupPosition).isShow) {
                    months.get(groupPosition).isShow = false;
                    notifyDataSetChanged();
                } else {
                    if (months.get(groupPosition).list.size() > 0) {
                        months.get(groupPosition).isShow = true;
                        notifyDataSetChanged();
                    } else {
                        months.get(groupPosition).isShow = true;
                        loadMonth(groupPosition);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ValueMonthBean valueMonthBean = months.get(groupPosition);
        final ValueBean valueBean = valueMonthBean.list.get(childPosition);
        View view;
        // Only the very last record of the last month uses the separate last-item layout. For
        // example, with 3 months and 4 records in the third, only group 2, child 3 matches.
        if (groupPosition + 1 == months.size() && valueMonthBean.list.size() == (childPosition + 1)) {
            view = View.inflate(context, R.layout.value_child_last_list_item, null);
        } else {
            view = View.inflate(context, R.layout.value_child_list_item, null);
        }
        TextView tv_date = (TextView) view.findViewById(R.id.tv_date);
        TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
        // testTime must match "yyyy-MM-dd HH:mm:ss". It is reformatted to month, day, hour and
        // minute, then split at the space into the date and time views. If parsing fails, the
        // stack trace is printed and both views keep the layout's text.
        SimpleDateFormat formatMonth = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = formatMonth.parse(valueBean.testTime);
            String time = new SimpleDateFormat("MM月dd日 HH:mm").format(date);
            if (time != null && time.contains(" ")) {
                tv_date.setText(time.split(" ")[0]);
                // NL records show no time of day; instead their label carries testTimeName.
                if(!valueBean.kpiCode.equals("NL"))
                    tv_time.setText(time.split(" ")[1]);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
        tv_type.setText(valueBean.testName);
        // For XL, testType picks a fixed suffix appended to testName, XY and XD each having their
        // own, and any other type keeps the plain name. NL appends testTimeName in parentheses,
        // and every other kind keeps the name set just above.
        if (valueBean.kpiCode.equals("XL")) {
            if(valueBean.testType.equals("XY")){
                tv_type.setText(valueBean.testName+"（血压计）");
            } else if(valueBean.testType.equals("XD")){
                tv_type.setText(valueBean.testName+"（心电仪）");
            } else {
                tv_type.setText(valueBean.testName);
            }
        } else if(valueBean.kpiCode.equals("NL")) {
            tv_type.setText(valueBean.testName+"("+valueBean.testTimeName+")");
        }
        TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
        tv_value.setText(valueBean.resultValue);
        // An alertGrade of "3" turns the value red, except for NL, which stays gray like every
        // other grade. A null alertGrade counts as not alerting.
        if (valueBean.alertGrade != null && valueBean.alertGrade.equals("3")) {
            if(!valueBean.kpiCode.equals("NL"))
                tv_value.setTextColor(context.getResources().getColor(R.color.red));
            else
                tv_value.setTextColor(context.getResources().getColor(R.color.gray_3));
        } else {
            tv_value.setTextColor(context.getResources().getColor(R.color.gray_3));
        }
        TextView tv_unit = (TextView) view.findViewById(R.id.tv_value_unit);
        tv_unit.setText(valueBean.testItemUnit);
        TextView tv_result = (TextView) view.findViewById(R.id.tv_result);
        // FLSZ rows show testTimeName on the result line unless it equals the fixed string
        // compared here, in which case the line is hidden. Other kinds prefix a non-empty
        // testResult with a fixed label; an empty one leaves the view as inflated.
        if(valueBean.kpiCode.equals("FLSZ")) {
            if(!"无".equals(valueBean.testTimeName)) {
                tv_result.setVisibility(View.VISIBLE);
                tv_result.setText(valueBean.testTimeName);
            } else {
                tv_result.setVisibility(View.GONE);
            }
        } else {
            if (!valueBean.testResult.equals(""))
                tv_result.setText("测试结果：" + valueBean.testResult);
        }
        RelativeLayout rlbmi = (RelativeLayout) view.findViewById(R.id.rl_bmi);
        // TZ rows reveal the BMI block, coloured by the same alertGrade rule as the main value,
        // and hide the time of day.
        if(valueBean.kpiCode.equals("TZ")) {
            TextView tvBmiValue = (TextView) view.findViewById(R.id.tv_bmi_value);
            if (valueBean.alertGrade != null && valueBean.alertGrade.equals("3")) {
                tvBmiValue.setTextColor(context.getResources().getColor(R.color.red));
            } else {
                tvBmiValue.setTextColor(context.getResources().getColor(R.color.gray_3));
            }
            tvBmiValue.setText(valueBean.userBmi);
            rlbmi.setVisibility(View.VISIBLE);
            tv_time.setVisibility(View.GONE);
        } else {
            rlbmi.setVisibility(View.GONE);
        }
        LinearLayout llXz = (LinearLayout) view.findViewById(R.id.ll_xz);
        // XZ rows reveal a block of five readings and hide the result line. The first four each
        // show their symbol field in front of the value, and the fifth shows tcDivisionHdlC alone.
        if (valueBean.kpiCode.equals("XZ")) {
            llXz.setVisibility(View.VISIBLE);
            tv_result.setVisibility(View.GONE);
            TextView tcText = (TextView) view.findViewById(R.id.tv_tc);
            tcText.setText(valueBean.tcSymbol + valueBean.tc);
            ImageView tcImg = (ImageView) view.findViewById(R.id.iv_tc);
            TextView tgText = (TextView) view.findViewById(R.id.tv_tg);
            tgText.setText(valueBean.tgSymbol + valueBean.tg);
            ImageView tgImg = (ImageView) view.findViewById(R.id.iv_tg);
            TextView hdlcText = (TextView) view.findViewById(R.id.tv_hdl_c);
            hdlcText.setText(valueBean.hdlCSymbol + valueBean.hdlC);
            ImageView hdlcImg = (ImageView) view.findViewById(R.id.iv_hdl_c);
            TextView ldlcText = (TextView) view.findViewById(R.id.tv_ldl_c);
            ldlcText.setText(valueBean.ldlCSymbol + valueBean.ldlC);
            ImageView ldlcImg = (ImageView) view.findViewById(R.id.iv_ldl_c);
            TextView tchdlText = (TextView) view.findViewById(R.id.tv_tc_hdl);
            tchdlText.setText(valueBean.tcDivisionHdlC);
            ImageView tchdlImg = (ImageView) view.findViewById(R.id.iv_tc_hdl);
        } else {
            llXz.setVisibility(View.GONE);
        }

        LinearLayout llMore = (LinearLayout) view.findViewById(R.id.ll_more);
        // The load-more footer appears only under the last loaded record of a month whose
        // isShowMore is set. Tapping it hands the group position to loadMore.
        if (valueMonthBean.isShowMore && (valueMonthBean.list.size() == (childPosition + 1))) {
            llMore.setVisibility(View.VISIBLE);
            llMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadMore(groupPosition);
                }
            });
        } else {
            llMore.setVisibility(View.GONE);
        }

        LinearLayout ll_dialog_box = (LinearLayout) view.findViewById(R.id.ll_dialog_box);
        // Tapping the row body dispatches on kpiCode. Most kinds send testId under "testId" and
        // writable under "isWrite"; NL opens nothing, and an unmatched code does nothing.
        ll_dialog_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (valueBean.kpiCode.equals("XY")) {
                    Intent intent = new Intent(context, XYResultActivity.class);
                    intent.putExtra("testId", valueBean.testId);
                    intent.putExtra("isWrite", writable);
                    context.startActivity(intent);
                } else if (valueBean.kpiCode.equals("XL")) {
                    // XL dispatches further on testType: XY shares the XY screen, XD opens the ECG
                    // screen, and anything else goes through Navigator.openXlResult with only the
                    // testId. Calling equals on the constant here tolerates a null testType.
                    if("XY".equals(valueBean.testType)) {
                        Intent intent = new Intent(context, XYResultActivity.class);
                        intent.putExtra("testId", valueBean.testId);
                        intent.putExtra("isWrite", writable);
                        context.startActivity(intent);
                    } else if("XD".equals(valueBean.testType)) {
                        Intent intent = new Intent(context, EcgResultActivity.class);
                        intent.putExtra("testId", valueBean.testId);
                        intent.putExtra("isWrite", writable);
                        context.startActivity(intent);
                    } else {
                        Navigator.openXlResult(context, valueBean.testId);
                    }
                } else if (valueBean.kpiCode.equals("XT")) {
                    // XT chooses the editing screen when writable and the non-editing one
                    // otherwise; both still receive the isWrite extra.
                    if(writable) {
                        Intent intent = new Intent(context, XTResultActivity.class);
                        intent.putExtra("testId", valueBean.testId);
                        intent.putExtra("isWrite", writable);
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, XTNoEditResultActivity.class);
                        intent.putExtra("testId", valueBean.testId);
                        intent.putExtra("isWrite", writable);
                        context.startActivity(intent);
                    }
                } else if (valueBean.kpiCode.equals("XZ")) {
                    Intent intent = new Intent(context, XZResultActivity.class);
                    intent.putExtra("testId", valueBean.testId);
                    intent.putExtra("isWrite", writable);
                    context.startActivity(intent);
                } else if (valueBean.kpiCode.equals("TZ")) {
                    Intent intent = new Intent(context, WeightResultActivity.class);
                    intent.putExtra("testId", valueBean.testId);
                    intent.putExtra("isWrite", writable);
                    context.startActivity(intent);
                } else if (valueBean.kpiCode.equals("NL")) {
                    // NL records open no detail page
                } else if (valueBean.kpiCode.equals("OXY")) {
                    Intent intent = new Intent(context, XYangResultActivity.class);
                    intent.putExtra("testId", valueBean.testId);
                    intent.putExtra("isWrite", writable);
                    context.startActivity(intent);
                } else if (valueBean.kpiCode.equals("HX")) {
                    Intent intent = new Intent(context, BreathResultActivity.class);
                    intent.putExtra("testId", valueBean.testId);
                    intent.putExtra("isWrite", writable);
                    context.startActivity(intent);
                }else if (valueBean.kpiCode.equals("TEM")) {
                    Intent intent = new Intent(context, TemperatureResultActivity.class);
                    intent.putExtra("testId", valueBean.testId);
                    intent.putExtra("isWrite", writable);
                    context.startActivity(intent);
                }else if (valueBean.kpiCode.equals("FLSZ")) {
                    // FLSZ sends the id under a different key, "testDataId", and sends no isWrite
                    // extra.
                    Intent intent = new Intent(context, FlszResultActivity.class);
                    intent.putExtra("testDataId", valueBean.testId);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    /**
     * Called with the group position when a month's load-more footer is tapped.
     */
    public abstract void loadMore(int position);

    /**
     * Called when a closed month with no records is opened; isShow is already true by then.
     */
    public abstract void loadMonth(int position);

    /**
     * Replaces the list reference and redraws; expansion then follows the new beans' isShow flags.
     */
    public void setMonths(List<ValueMonthBean> months) {
        this.months = months;
        notifyDataSetChanged();
    }
}
