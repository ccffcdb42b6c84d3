/*
 * Lists questionnaire records, showing each one's name, fill time and filled or unfilled state.
 * Row views are reused through a ViewHolder stored in the view's tag.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.Records;

import java.util.List;

/**
 * 问卷记录列表
 * 
 */

public class RecordForOneAdapter extends BAdapter<Records.Record> {
	public RecordForOneAdapter(List<Records.Record> datas, Context context) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up once per inflated row; a recycled row gets them back through
		// getTag.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_record, null);
			viewHolder = new ViewHolder();
			viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_record_name);
			viewHolder.tvTime = (TextView)convertView.findViewById(R.id.tv_record_time);
			viewHolder.rlRecord = (RelativeLayout)convertView.findViewById(R.id.rl_record);
			viewHolder.tvWrite = (TextView)convertView.findViewById(R.id.tv_write);
			viewHolder.tvUnWrite = (TextView)convertView.findViewById(R.id.tv_unwrite);
			viewHolder.tvAtten = (TextView)convertView.findViewById(R.id.tv_atten);
			

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final Records.Record record = getItem(position);
		// An empty or null module name falls back to a generic template label.
		viewHolder.tvName.setText(TextUtils.isEmpty(record.surveyMoudleName) ? "模板" : record.surveyMoudleName);
		viewHolder.tvTime.setText("填写时间：" + record.sruveyDate);
		// Only status "0" counts as unfilled; any other value, null included, takes the filled
		// branch. Both branches set all three badges' visibility because a recycled row still
		// carries the last record's state. The unfilled branch also overwrites the time text set
		// just above.
		if ("0".equals(record.status)) {//未填写
			viewHolder.tvWrite.setVisibility(View.GONE);
			viewHolder.tvUnWrite.setVisibility(View.VISIBLE);
			viewHolder.tvTime.setText("填写时间：未填写");
			viewHolder.tvAtten.setVisibility(View.VISIBLE);
		}else {//已填写
			viewHolder.tvWrite.setVisibility(View.VISIBLE);
			viewHolder.tvUnWrite.setVisibility(View.GONE);
			viewHolder.tvAtten.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the row's child views so a recycled row skips repeated findViewById calls.
	 */
	class ViewHolder {
		public TextView tvName,tvTime, tvWrite, tvUnWrite, tvAtten;
		public RelativeLayout rlRecord;
	}
}
