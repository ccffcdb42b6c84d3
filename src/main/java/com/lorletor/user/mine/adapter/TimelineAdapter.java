/*
 * Draws a fixed timeline of 20 rows and reads no item data. Only the position decides the top
 * line, the date label and the row background.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;

import java.util.List;

/**
 * 朋友圈详情界面适配器
 */
public class TimelineAdapter extends BaseListAdapter<Object> {
	
	public TimelineAdapter(List<Object> datas, Context context) {
		super(datas, context);
	}

	@Override
	public int getCount() {
		// Fixed at 20 whatever the size of datas.
		return 20;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.listview_friend_detail, null);
		View viewTop = view.findViewById(R.id.ListViewFriendDetail_viewTop);
		View llTime = view.findViewById(R.id.ListViewFriendDetail_llTime);
		TextView tvDate = (TextView) view.findViewById(R.id.ListViewFriendDetail_tvDate);
		
		//顶部线条
		if (position == 0) {
			viewTop.setVisibility(View.VISIBLE);
		} else {
			viewTop.setVisibility(View.GONE);
		}
		
		//日期
		if (position % 5 == 0) {
			tvDate.setVisibility(View.VISIBLE);
		} else {
			tvDate.setVisibility(View.GONE);
		}

		// Only the last row, position 19, gets the end-of-line background.
		if (position == getCount() - 1) {
			llTime.setBackgroundResource(R.drawable.time_line_friend_detail_left_end);
		} else {
			llTime.setBackgroundResource(R.drawable.time_line_friend_detail_left);
		}
		
		return view;
	}

}
