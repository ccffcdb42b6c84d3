/*
 * Shows breathing measurements, one row per BreathBean. Each row shows its reformatted test time
 * and breatheVal followed by a per-minute unit label.
 */
package com.lorletor.user.record.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.BreathBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 呼吸List的Adapter
 * 
 */
@SuppressLint({"SimpleDateFormat", "ViewHolder"})
public class BreathListAdapter extends BAdapter<BreathBean> {

	public BreathListAdapter(List<BreathBean> datas, Context context) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BreathBean breathBean = datas.get(position);
		convertView = View.inflate(mContext, R.layout.list_item_xyang, null);
		TextView tv_testtime = (TextView) convertView.findViewById(R.id.tv_testtime);
		TextView tv_value = (TextView) convertView.findViewById(R.id.tv_value);
		tv_testtime.setText(getStringDate(breathBean.testTime));
		tv_value.setText(breathBean.breatheVal+"次/分钟");
		return convertView;
	}

	// Parses the "yyyy-MM-dd HH:mm:ss" form and re-formats it as year, month, day, hours and
	// minutes with Chinese date markers, so seconds are dropped. Input that cannot be parsed
	// yields an empty string and a printed stack trace instead of a thrown exception.
	private String getStringDate(String time){
		String s = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(time);
			SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
			s = sdf1.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return s ;
	}
}
