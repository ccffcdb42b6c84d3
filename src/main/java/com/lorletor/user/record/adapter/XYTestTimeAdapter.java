/*
 * Turns each XYTestTimeBean into a one-line row showing its name, using the same
 * list_item_pop_time layout as XYStatusAdapter. The datas list and mContext come from
 * BaseListAdapter.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.XYTestTimeBean;

import java.util.List;

public class XYTestTimeAdapter extends BaseListAdapter<XYTestTimeBean> {

	public XYTestTimeAdapter(List<XYTestTimeBean> datas, Context context) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取到当前条目对应的数据
		XYTestTimeBean myOrder = datas.get(position);

		// A fresh row is inflated on every call; convertView is not used.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.list_item_pop_time, null);

		TextView tv_pop_time = (TextView) view.findViewById(R.id.tv_pop_time);

		tv_pop_time.setText(myOrder.name);
		return view;
	}

}
