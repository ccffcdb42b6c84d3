/*
 * Renders each XYItemBean as a row with the test time, a slash-joined pair of readings and a third
 * value; a new view is inflated on every call rather than reusing convertView.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.record.bean.XYItemBean;

import java.util.List;

public class XYUploadAdapter extends BaseListAdapter<XYItemBean> {

	public XYUploadAdapter(List<XYItemBean> datas, Context mContext) {
		super(datas, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		XYItemBean item = datas.get(position);
		convertView = View.inflate(mContext, R.layout.xy_upload_list_item, null);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tv_xy = (TextView) convertView.findViewById(R.id.tv_xy);
		TextView tv_xl = (TextView) convertView.findViewById(R.id.tv_xl);
		// Only the hour and minute are shown, via the HH:mm pattern.
		tv_time.setText(DateUtils3.formatWithPattern(item.testTime, "HH:mm"));
		// SSY goes before the slash and SZY after it; for example, "120" and "80" show as
		// "120/80".
		tv_xy.setText(item.SSY + "/" + item.SZY);
		tv_xl.setText(item.XL_OF_XY);
		return convertView;
	}
}
