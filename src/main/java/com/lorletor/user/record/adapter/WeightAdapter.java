/*
 * Lists weight records, one row per WeightBean, showing the date part of testTime, the weight and
 * the BMI. Both numbers turn red when alertGrade is "3". The adapter keeps its own ArrayList: the
 * constructor and setWeights copy the given items into it. Changes to the caller's list therefore
 * appear only after setWeights is called again.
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

public class WeightAdapter extends BaseAdapter {
    private Context context;
    /**
     * Internal list filled with addAll, so it holds the same bean objects, but adding or removing
     * items in the caller's list does not affect it.
     */
    private List<WeightBean> weights = new ArrayList<>();

    public WeightAdapter(Context context,List<WeightBean> weights){
        this.context = context;
        this.weights.addAll(weights);
    }

    public void setWeights(List<WeightBean> weights) {
        // Clearing before adding replaces the contents instead of appending to them.
        this.weights.clear();
        this.weights.addAll(weights);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return weights.size();
    }

    @Override
    public Object getItem(int position) {
        return weights.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not used.
        View view = LayoutInflater.from(context).inflate(R.layout.weight_list_item,null);
        WeightBean weightBean = weights.get(position);
        // Only the part before the first space is shown, so "A B" becomes "A"; a value with no
        // space is shown whole.
        if(weightBean.testTime.contains(" ")){
            String[] strs = weightBean.testTime.split(" ");
            ((TextView)view.findViewById(R.id.tv_time)).setText(strs[0]);
        } else {
            ((TextView)view.findViewById(R.id.tv_time)).setText(weightBean.testTime);
        }
        ((TextView)view.findViewById(R.id.tv_weight_value)).setText(weightBean.userWeight + "");
        ((TextView)view.findViewById(R.id.tv_bmi_value)).setText(weightBean.userBmi+"");
        // A null alertGrade is treated as normal, and both values fall back to gray.
        if(weightBean.alertGrade != null && weightBean.alertGrade.equals("3")){
            ((TextView)view.findViewById(R.id.tv_weight_value)).setTextColor(context.getResources().getColor(R.color.red));
            ((TextView)view.findViewById(R.id.tv_bmi_value)).setTextColor(context.getResources().getColor(R.color.red));
        } else {
            ((TextView)view.findViewById(R.id.tv_weight_value)).setTextColor(context.getResources().getColor(R.color.gray_3));
            ((TextView)view.findViewById(R.id.tv_bmi_value)).setTextColor(context.getResources().getColor(R.color.gray_3));
        }
        return view;
    }
}
