/*
 * Lists sports as single text rows showing each entry's sportsName, inflating a new row per call
 * instead of reusing convertView.
 */
package com.lorletor.user.healthcenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.healthcenter.bean.SportBean;

import java.util.List;

public class SportAdapter extends BaseListAdapter<SportBean> {

    public SportAdapter(List<SportBean> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        SportBean bean = datas.get(i);
        View adapterView = null;
        // A new row per call means the name set below is the only state the row carries.
        adapterView = View.inflate(mContext, R.layout.list_item_pop_all_sport, null);
        TextView tv_sport_name = (TextView) adapterView.findViewById(R.id.tv_sport_name);
        tv_sport_name.setText(bean.sportsName);
        return adapterView;
    }
}
