/*
 * Shows each XYHistoryBean as its testTime and a pair of values joined by a slash, taken from its
 * detList entries coded SSY and SZY. The datas list and mContext come from BaseListAdapter. Rows
 * are reused through convertView, with a ViewHolder stored as the view's tag.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.DetListBean;
import com.lorletor.user.record.bean.XYHistoryBean;

import java.util.List;

public class XYHistoryAdapter extends BaseListAdapter<XYHistoryBean> {

	public XYHistoryAdapter(List<XYHistoryBean> datas, Context context) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final XYHistoryBean xyBean = datas.get(position);
		final ViewHolder holder;
		// The view is inflated and its two text views looked up only when nothing is recycled;
		// reused rows fetch the holder from the tag instead.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View
					.inflate(mContext, R.layout.list_item_xy_result, null);
			holder.timeView = (TextView) convertView
					.findViewById(R.id.tv_time);
			holder.valueView = (TextView) convertView
					.findViewById(R.id.tv_xy);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String ssy = "";
		String szy = "";
		// Scans every detList entry. If a code repeats, the last match wins, and a missing code
		// leaves its side empty; for example, only an SSY of "120" yields "120/".
		for (int i = 0; i < xyBean.detList.size(); i++) {
			DetListBean bean = xyBean.detList.get(i);
			if (bean.kpiCode.equals("SSY")) {
				ssy = bean.testValue;
			} else if (bean.kpiCode.equals("SZY")) {
				szy = bean.testValue;
			}
		}
		
		holder.timeView.setText(xyBean.testTime);
		holder.valueView.setText(ssy + "/" + szy);
		return convertView;
	}

	/**
	 * Caches the two text views so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		public TextView timeView;
		public TextView valueView;
	}
}
