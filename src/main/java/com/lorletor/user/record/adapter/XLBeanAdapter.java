/*
 * Lists XLBean readings in the same data_list_item layout as WristbandAdapter. Each row shows the
 * formatted test time, the rate, a fixed unit and a label for the reading's testType. The rate
 * turns red when alertGrade is "3". Incoming items are copied into the adapter's own list, and
 * setItems replaces them and triggers a refresh.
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

public class XLBeanAdapter extends BaseAdapter {
    private Context context;
    private List<XLBean> items = new ArrayList<>();

    public XLBeanAdapter(Context context,List<XLBean> datas){
        this.context = context;
        this.items.addAll(datas);
    }

    public void setItems(List<XLBean> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not used.
        View view = LayoutInflater.from(context).inflate(R.layout.data_list_item, null);
        TextView testtime = (TextView) view.findViewById(R.id.tv_testtime);
        TextView unit = (TextView) view.findViewById(R.id.tv_unit);
        TextView value = (TextView) view.findViewById(R.id.tv_value);
        TextView count = (TextView) view.findViewById(R.id.tv_test_count);
        XLBean xlBean = items.get(position);
        testtime.setText(formateDate(xlBean.testTime));
        // XY and XD each put a fixed label in the count view; any other testType leaves that view
        // as inflated.
        if(xlBean.testType.equals("XY")){
            count.setText("血压计");
        } else if(xlBean.testType.equals("XD")){
            count.setText("心电仪");
        }
        // The unit is always this fixed string, unlike WristbandAdapter, which prefers the bean's
        // own unit when present.
        unit.setText("次/分钟");
        value.setText(xlBean.rate + "");
        // A null alertGrade counts as normal and keeps the value gray.
        if(xlBean.alertGrade != null && xlBean.alertGrade.equals("3")){
            value.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            value.setTextColor(context.getResources().getColor(R.color.gray_3));
        }
        return view;
    }

    /**
     * Same conversion as in WristbandAdapter: full timestamp in, year-to-minute text out, or the
     * empty string if parsing fails.
     */
    private String formateDate(String datetime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat formateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date date = null;
        String formatDate = "";
        try {
            date = dateFormat.parse(datetime);
            formatDate = formateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatDate;

    }

}
