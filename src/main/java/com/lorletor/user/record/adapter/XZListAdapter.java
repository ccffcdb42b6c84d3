/*
 * Builds each blood lipid row from the datas list and mContext inherited from BAdapter. The row
 * shows the test day and time taken from testTime, and TG, TC, HDL-C and LDL-C values, each
 * prefixed by its own symbol string. A new row is inflated for every position and convertView is
 * ignored.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.XZBean;

import java.util.List;

/**
 * 血脂
 */
public class XZListAdapter extends BAdapter<XZBean> {

    public XZListAdapter(List<XZBean> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        XZBean bean = datas.get(position);

        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_xz, null);
        // Split at spaces: day and time are set only when there are at least two pieces; otherwise
        // both keep their layout text.
        String[] date = bean.testTime.split(" ");
        if (date != null && date.length > 1) {
            TextView day = (TextView) view.findViewById(R.id.tv_day);
            day.setText(date[0]);
            TextView time = (TextView) view.findViewById(R.id.tv_time);
            // Keeps the first five characters, e.g. HH:mm out of HH:mm:ss; a time piece shorter
            // than five characters throws StringIndexOutOfBoundsException.
            time.setText(date[1].substring(0,5));
        }
        TextView tg = (TextView) view.findViewById(R.id.tv_tg);
        // Each symbol is joined to its value as text, so a null symbol or value shows as "null".
        tg.setText(bean.tgSymbol + bean.tg);
        TextView tc = (TextView) view.findViewById(R.id.tv_tc);
        tc.setText(bean.tcSymbol + bean.tc);
        TextView hdl_c = (TextView) view.findViewById(R.id.tv_hdl_c);
        hdl_c.setText(bean.hdlCSymbol + bean.hdlC);
        TextView ldl_c = (TextView) view.findViewById(R.id.tv_ldl_c);
        ldl_c.setText(bean.ldlCSymbol + bean.ldlC);
        return view;
    }
}
