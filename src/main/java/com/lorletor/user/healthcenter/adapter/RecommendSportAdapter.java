/*
 * Lists recommended sports, showing only each item's name in one text view.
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

public class RecommendSportAdapter extends BAdapter<SportBean> {

    public RecommendSportAdapter(List<SportBean> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SportBean bean = datas.get(position);
        // A new row is inflated on every call and convertView is never reused, so nothing from a
        // previous item can carry over.
        View view = LayoutInflater.from(mContext).inflate(R.layout.list_item_recommend_sport, null);
        TextView tv = (TextView) view.findViewById(R.id.tv_sport);
        tv.setText(bean.sportsName);
        return view;
    }
}
