/*
 * Lists heart-rate records, each row showing the rate with the fixed unit 次/分钟. The test time is
 * shown as month-day hour:minute, followed by a label for the device named by testType. Like the
 * weight list, it copies the given records into its own list in the constructor and in setList.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.record.bean.XLBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class XLListAdapter extends BaseAdapter {
    private List<XLBean> list = new ArrayList<>();

    private Context context;

    public XLListAdapter(Context context, List<XLBean> list) {
        this.context = context;
        this.list.addAll(list);
    }

    public void setList(List<XLBean> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated for every position and convertView is ignored.
        View view = LayoutInflater.from(context).inflate(R.layout.data_list_item, null);

        TextView tv_testtime = (TextView) view.findViewById(R.id.tv_testtime);

        TextView tv_unit = (TextView) view.findViewById(R.id.tv_unit);
        tv_unit.setText("次/分钟");
        TextView tv_value = (TextView) view.findViewById(R.id.tv_value);

        XLBean bean = list.get(position);

        // Only XY and XD get time text; any other testType leaves the time field as the layout set
        // it. testType must not be null.
        if (bean.testType.equals("XY")) {
            tv_testtime.setText(getStringDate(bean.testTime) + "  血压计");
        } else if (bean.testType.equals("XD")) {
            tv_testtime.setText(getStringDate(bean.testTime) + "  心电仪");
        }

        tv_value.setText(bean.rate + "");

        return view;
    }

    // 将测试时间字符串转换成 月-日 时:分 格式，解析失败返回空串
    private String getStringDate(String time) {
        String s = "";
        try {
            // Input must be yyyy-MM-dd HH:mm:ss; the output drops the year and seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(time);
            SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd HH:mm");
            s = sdf1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

}
