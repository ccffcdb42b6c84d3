/*
 * Shows urine records, one row per NLBean, with its test date, testTimeName, unit and urineVal.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.NLBean;

import java.util.List;

public class NLListAdapter extends BAdapter<NLBean> {

	public NLListAdapter(List<NLBean> datas, Context context) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NLBean nlBean = datas.get(position);
		convertView = View.inflate(mContext, R.layout.list_item_nl, null);
		TextView tv_testtime = (TextView) convertView.findViewById(R.id.tv_testtime);
		TextView tv_testtime_name = (TextView) convertView.findViewById(R.id.tv_testtime_name);
		TextView tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
		TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
		// testTime must be non-null. If it holds a date and a time separated by a space, only the
		// part before the first space is shown; with no space, the whole string is shown.
		if (nlBean.testTime.contains(" ")) {
			tv_testtime.setText(nlBean.testTime.split(" ")[0]);
		} else {
			tv_testtime.setText(nlBean.testTime);
		}
		tv_testtime_name.setText(nlBean.testTimeName);
		tv_unit.setText(nlBean.unit);
		tv_value.setText(nlBean.urineVal);
		return convertView;
	}

}
