/*
 * Shows urine volume records, inflating list_item_nl afresh for each row and filling the date,
 * period name, unit and value straight from the NLBean.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.NLBean;

import java.util.List;

public class UrineAdapter extends BaseListAdapter<NLBean> {

	public UrineAdapter(List<NLBean> datas, Context mContext) {
		super(datas, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		NLBean bean = datas.get(position);
		View urineView = View.inflate(mContext, R.layout.list_item_nl, null);
		TextView tvTestTime = (TextView) urineView.findViewById(R.id.tv_testtime);
		TextView tcTestTimeName = (TextView) urineView.findViewById(R.id.tv_testtime_name);
		TextView tvUnit = (TextView) urineView.findViewById(R.id.tv_unit);
		TextView tvUrineVal = (TextView) urineView.findViewById(R.id.tv_value);
		// Only the part before the first space is kept, so a date-time string shows as its date; a
		// value with no space is shown whole.
		if (bean.testTime.contains(" ")) {
			tvTestTime.setText(bean.testTime.split(" ")[0]);
		} else {
			tvTestTime.setText(bean.testTime);
		}
		tcTestTimeName.setText(bean.testTimeName);
		tvUnit.setText(bean.unit);
		tvUrineVal.setText(bean.urineVal);
		return urineView;
	}

}
