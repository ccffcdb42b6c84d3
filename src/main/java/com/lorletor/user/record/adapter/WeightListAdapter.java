/*
 * Lists weight records, each row showing the date part of testTime, the weight and the BMI. The
 * adapter keeps its own ArrayList; the constructor and setList copy the caller's elements into it.
 * Changes the caller later makes to its list therefore show only after setList is called again.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.record.bean.WeightBean;

import java.util.ArrayList;
import java.util.List;

public class WeightListAdapter extends BaseAdapter {
    /**
     * Private copy filled by the constructor and setList; the caller's list object is never kept.
     */
    private List<WeightBean> list = new ArrayList<>();

    private Context context;

    public WeightListAdapter(Context context, List<WeightBean> list) {
        this.context = context;
        this.list.addAll(list);
    }

    public void setList(List<WeightBean> list) {
        // The old rows are cleared before the new elements are copied in, and notifyDataSetChanged
        // then redraws.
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
        View view = LayoutInflater.from(context).inflate(R.layout.weight_list_item, null);

        WeightBean bean = list.get(position);
        // When testTime has a space, only the text before the first space is shown; e.g. "D T"
        // shows "D". Otherwise the whole testTime is shown.
        if (bean.testTime.contains(" ")) {
            String[] strings = bean.testTime.split(" ");
            ((TextView) view.findViewById(R.id.tv_time)).setText(strings[0]);
        } else {
            if (bean.testTime.contains(" ")) {
                bean.testTime = bean.testTime.split(" ")[0];
            }
            ((TextView) view.findViewById(R.id.tv_time)).setText(bean.testTime);
        }


        ((TextView) view.findViewById(R.id.tv_weight_value)).setText(bean.userWeight + "");
        ((TextView) view.findViewById(R.id.tv_bmi_value)).setText(bean.userBmi + "");

        return view;
    }

}
