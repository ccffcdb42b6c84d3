/*
 * Lists meal types as single text rows showing each entry's dietName, inflating a new row on every
 * call instead of reusing convertView.
 */
package com.lorletor.user.healthcenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.healthcenter.bean.MealTypeBean;

import java.util.List;

public class MealTypeAdapter extends BaseListAdapter<MealTypeBean> {

    public MealTypeAdapter(List<MealTypeBean> datas, Context context) {
        super(datas, context);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        MealTypeBean bean = datas.get(i);
        View adapterView = null;
        // Inflating per call means each row's text view is looked up afresh each time, so nothing
        // is cached between rows.
        adapterView = View.inflate(mContext, R.layout.list_item_pop_time, null);
        TextView tv_pop_time = (TextView) adapterView.findViewById(R.id.tv_pop_time);
        tv_pop_time.setText(bean.dietName);
        return adapterView;
    }
}
