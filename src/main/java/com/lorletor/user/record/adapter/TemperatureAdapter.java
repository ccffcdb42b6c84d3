/*
 * Renders each TemperatureBean as a new tem_list_item row. The row shows the test time, formatted
 * by DateUtils3 with the pattern yyyy-MM-dd HH:mm, and the temperature value. The value is drawn
 * red when alertGrade equals "3" and gray otherwise, including when alertGrade is null.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.record.bean.TemperatureBean;

import java.util.List;

public class TemperatureAdapter extends BaseListAdapter<TemperatureBean> {

	public TemperatureAdapter(List<TemperatureBean> datas, Context mContext) {
		super(datas, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is not reused.
		View v = LayoutInflater.from(mContext).inflate(R.layout.tem_list_item,
				null);

		TemperatureBean bean = datas.get(position);

		TextView dateText = (TextView) v.findViewById(R.id.tv_time);
		dateText.setText(DateUtils3.formatWithPattern(bean.testTime,
				"yyyy-MM-dd HH:mm"));

		TextView tv = (TextView) v.findViewById(R.id.tv_tem_value);
		// Joining with an empty string turns the temperature into text, whatever its type.
		tv.setText(bean.temperature + "");
		// The null check comes first, so a missing grade falls to the gray branch instead of
		// throwing; each branch sets a colour.
		if (bean.alertGrade != null && bean.alertGrade.equals("3")) {
			((TextView) v.findViewById(R.id.tv_tem_value))
					.setTextColor(mContext.getResources().getColor(R.color.red));
		} else {
			((TextView) v.findViewById(R.id.tv_tem_value))
					.setTextColor(mContext.getResources().getColor(
							R.color.gray_3));
		}
		return v;
	}

}
