/*
 * Builds a fixed timeline of 20 rows and never reads the supplied list. The first row shows a top
 * spacer, every fifth row shows a date label, and the last row uses an end-of-line background.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;

import java.util.List;

public class FriendDetailAdapter extends BAdapter<Object>{

	public FriendDetailAdapter(List<Object> datas, Context context) {
		super(datas, context);
	}

	@Override
	public int getCount() {
		return 20;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = View.inflate(mContext, R.layout.listview_friend_detail, null);
		View viewTop = view.findViewById(R.id.ListViewFriendDetail_viewTop);
		View llTime = view.findViewById(R.id.ListViewFriendDetail_llTime);
		TextView tvDate = (TextView) view.findViewById(R.id.ListViewFriendDetail_tvDate);
		if(position == 0) {
			viewTop.setVisibility(View.VISIBLE);
		} else {
			viewTop.setVisibility(View.GONE);
		}
		
		// With 20 rows, positions 0, 5, 10 and 15 show the date.
		if(position % 5 == 0) {
			tvDate.setVisibility(View.VISIBLE);
		} else {
			tvDate.setVisibility(View.GONE);
		}
		
		// Compares against getCount(), so with 20 rows only position 19 gets the end drawable.
		if(position == this.getCount() - 1) {
			llTime.setBackgroundResource(R.drawable.time_line_friend_detail_left_end);
		} else {
			llTime.setBackgroundResource(R.drawable.time_line_friend_detail_left);
		}
		return view;
	}
}
