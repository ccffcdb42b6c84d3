/*
 * Builds each blood-oxygen row from the datas list and mContext inherited from BAdapter. The test
 * time is reformatted to year-month-day and hour:minute, and the oxygen value is shown with a
 * percent sign. A new row is inflated for every position and convertView is ignored.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.XYangBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 血氧适配器
 */
public class XYangListAdapter extends BAdapter<XYangBean> {

    public XYangListAdapter(List<XYangBean> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        XYangBean bean = datas.get(position);

        View view = View.inflate(mContext, R.layout.list_item_xyang, null);

        TextView tv_testtime = (TextView) view.findViewById(R.id.tv_testtime);

        TextView tv_value = (TextView) view.findViewById(R.id.tv_value);


        tv_testtime.setText(getStringDate(bean.testTime));
        // The value is joined to "%" as text, so a null value shows as "null%".
        tv_value.setText(bean.bloodOxygenVal + "%");

        return view;
    }

    // 将测试时间字符串转换成年月日时分格式，解析失败返回空串
    private String getStringDate(String time) {
        String s = "";
        try {
            // Input must be yyyy-MM-dd HH:mm:ss; the output keeps the year and drops the seconds.
            // On failure the empty string leaves the field blank.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(time);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
            s = sdf1.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return s;
    }

}
