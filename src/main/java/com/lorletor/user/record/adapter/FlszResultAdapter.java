/*
 * Shows peak flow results as recycled list_item_flsz_result rows, caching the value, period and
 * time TextViews in a FlszResultHolder tag. Unlike FlszAdapter, it reads the uppercase TEST_*
 * fields of FlszBean and prints the time exactly as stored, without reformatting.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.FlszBean;

import java.util.List;

public class FlszResultAdapter extends BaseListAdapter<FlszBean> {
    public FlszResultAdapter(List<FlszBean> datas, Context mContext) {
        super(datas, mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FlszBean F=datas.get(position);
        FlszResultHolder holder;
        if(convertView==null){
            convertView=View.inflate(mContext, R.layout.list_item_flsz_result, null);
            holder=new FlszResultHolder();
            holder.flsz=(TextView)convertView.findViewById(R.id.tv_flsz);
            holder.period=(TextView)convertView.findViewById(R.id.tv_period);
            holder.time=(TextView)convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        }else{
            holder=(FlszResultHolder) convertView.getTag();
        }
        // All three fields are set on every bind, so nothing from a recycled row's previous item
        // remains.
        holder.flsz.setText(F.TEST_VALUE);
        holder.time.setText(F.TEST_TIME);
        holder.period.setText(F.TEST_TIME_NAME);
        return convertView;
    }

    public class FlszResultHolder {
        public  TextView flsz,period,time;
    }

}
