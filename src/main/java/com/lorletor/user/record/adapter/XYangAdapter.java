/*
 * Lists XYangBean readings; each row shows a reformatted test time and the value with a percent
 * sign, coloured red when the alert grade is "3".
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.XYangBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class XYangAdapter extends BaseListAdapter<XYangBean> {

	public XYangAdapter(List<XYangBean> datas, Context context) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		XYangBean item = datas.get(position);
		view = View.inflate(mContext, R.layout.list_item_xyang, null);
		TextView tv_testtime = (TextView) view.findViewById(R.id.tv_testtime);
		TextView tv_value = (TextView) view.findViewById(R.id.tv_value);
		tv_testtime.setText(formatTime(item.testTime));
		// A value of 97 shows as "97%".
		tv_value.setText(item.bloodOxygenVal + "%");
		// A null grade or any other grade falls through to gray; the null check comes first, so
		// equals is never called on null.
		if (item.alertGrade != null && item.alertGrade.equals("3")) {
			tv_value.setTextColor(mContext.getResources().getColor(R.color.red));
		} else {
			tv_value.setTextColor(mContext.getResources().getColor(R.color.gray_3));
		}
		return view;
	}

	/**
	 * Reads testTime as yyyy-MM-dd HH:mm:ss and rewrites it with 年, 月 and 日 after the year, month
	 * and day, without seconds. If parsing fails, the empty string is returned and the row shows
	 * no time.
	 */
	private String formatTime(String testTime) {
		String format = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(testTime);
			sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			format = sdf.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return format;

	}

}
