/*
 * Binds each Records.Record of the base adapter's list to an item_record row, showing its name,
 * its date and a filled or unfilled mark. getView inflates a row only when the list passes no
 * convertView. It then stores the looked-up child views in a ViewHolder set as the row's tag, and
 * later calls read them back from that tag. The record's status field decides which of the write,
 * unwrite and atten views are visible.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.Records;

import java.util.List;

public class RecordAdapter2 extends BaseListAdapter<Records.Record> {

	public RecordAdapter2(List<Records.Record> datas, Context mContext) {
		super(datas, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A null convertView means no row is free for reuse, so the layout is inflated and its
		// children are found once here; a reused row brings the same holder back through getTag.
		if (null == convertView) {
			convertView = View.inflate(mContext, R.layout.item_record, null);
			viewHolder = new ViewHolder();
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.tv_record_name);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.tv_record_time);
			viewHolder.recordLayout = (RelativeLayout) convertView
					.findViewById(R.id.rl_record);
			viewHolder.writeText = (TextView) convertView
					.findViewById(R.id.tv_write);
			viewHolder.unwriteText = (TextView) convertView
					.findViewById(R.id.tv_unwrite);
			viewHolder.attenText = (TextView) convertView
					.findViewById(R.id.tv_atten);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The record is read on every call because a reused row still shows the values of the
		// position it held before.
		Records.Record record = getItem(position);
		viewHolder.nameText
				.setText(TextUtils.isEmpty(record.surveyMoudleName)?"模板":record.surveyMoudleName);
		viewHolder.timeText.setText("填写时间：" + record.sruveyDate);
		// Status "0" marks an unfilled record, and the time text set just above is overwritten;
		// any other value, null included, takes the else branch because "0".equals(null) is false.
		if("0".equals(record.status)){
			viewHolder.writeText.setVisibility(View.GONE);
			viewHolder.unwriteText.setVisibility(View.VISIBLE);
			viewHolder.timeText.setText("填写时间：未填写");
			viewHolder.attenText.setVisibility(View.VISIBLE);
		}else{
			viewHolder.writeText.setVisibility(View.VISIBLE);
			viewHolder.unwriteText.setVisibility(View.GONE);
			viewHolder.attenText.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder {
		public RelativeLayout recordLayout;
		public TextView nameText;
		public TextView timeText;
		public TextView writeText;
		public TextView unwriteText;
		public TextView attenText;
	}
}
