/*
 * Renders peak flow readings in data_list_item rows using the holder pattern. A row is inflated,
 * and its four TextViews are cached in a FlszHolder tag, only when convertView is null; later
 * binds reuse that tag. Each bind overwrites every field, reformats the time and shows the period
 * name unless it is 无.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.FlszBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FlszAdapter extends BaseListAdapter<FlszBean> {

	public FlszAdapter(List<FlszBean> datas, Context mContext) {
		super(datas, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final FlszBean bean = datas.get(position);
		FlszHolder holder;

		// The else branch casts the tag set here, so any convertView passed in must have come from
		// this method.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.data_list_item, null);
			holder = new FlszHolder();

			holder.testTime = (TextView) convertView.findViewById(R.id.tv_testtime);
			holder.unit = (TextView) convertView.findViewById(R.id.tv_unit);
			holder.value = (TextView) convertView.findViewById(R.id.tv_value);
			holder.testCount = (TextView) convertView.findViewById(R.id.tv_test_count);
			convertView.setTag(holder);
		} else {
			holder = (FlszHolder) convertView.getTag();
		}

		holder.testTime.setText(formatTestTime(bean.testTime));
        // Both branches set testCount because a recycled row still holds the previous item's text;
        // 无 shows as blank.
        if(!"无".equals(bean.testTimeName)){
            holder.testCount.setText(bean.testTimeName);
        }else{
            holder.testCount.setText("");
        }
		holder.unit.setText("L/min");
		holder.value.setText(bean.FLSZ_SUB);

		return convertView;
	}

	/**
	 * 将时间变为指定格式
	 */
	private String formatTestTime(String targetTime) {
		// Returned empty when the time cannot be parsed as yyyy-MM-dd HH:mm:ss.
		String time = "";
		try {
			SimpleDateFormat originFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			Date originDate = originFormat.parse(targetTime);
			time = targetFormat.format(originDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	public class FlszHolder {
		public TextView testTime, unit, value, testCount;
	}

}
