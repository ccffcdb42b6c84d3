/*
 * Supplies list rows for a sports picker, each showing only the sportsName of the SportBean at its
 * position, read from the datas list held by BAdapter.
 */
package com.lorletor.user.healthcenter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;
import com.lorletor.user.healthcenter.bean.SportBean;

import java.util.List;

public class AllSportsAdapter extends BAdapter<SportBean>
{

    public AllSportsAdapter(List<SportBean> datas, Context context)
    {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        SportBean bean = datas.get(position);
        // convertView is never reused, so every call inflates a new row; a null parent means the
        // row root's layout parameters are not applied.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_pop_all_sport,null);
        TextView tv_sport_name = (TextView) convertView.findViewById(R.id.tv_sport_name);
        tv_sport_name.setText(bean.sportsName);
        return convertView;
    }

}
