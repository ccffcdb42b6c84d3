/*
 * Shows test items in a grid, each labeled with its kpiName after a "测" prefix. Service items
 * (isService "Y") are greyed and always hide iv_x. Other items use the main color, and iv_x shows
 * only when the adapter's type is 1.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.TestItemBean;

import java.util.List;

/**
 * 检测项目网格的adaper
 * 
 */
public class TestGridAdapter extends BAdapter<TestItemBean> {
	private int type;//1:非服务项显示iv_x 2:不显示

	public TestGridAdapter(List<TestItemBean> datas, Context context,int type) {
		super(datas, context);
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		TestItemBean bean = datas.get(position);
		// A new row gets its holder stored in the tag; a recycled row reads that holder back.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_test, null);
			viewHolder = new ViewHolder();
			viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_test_name);
			viewHolder.iv_x = (ImageView) convertView.findViewById(R.id.iv_x);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// isService must be non-null. Color and iv_x visibility are set on every bind because a
		// recycled cell keeps the previous item's look.
		if (bean.isService.equals("Y")) {
			viewHolder.tv.setTextColor(mContext.getResources().getColor(R.color.gray_8f));
			viewHolder.iv_x.setVisibility(View.GONE);
		} else {
			viewHolder.tv.setTextColor(mContext.getResources().getColor(R.color.main_color));
			// A type other than 1 or 2 leaves iv_x however the reused view last had it.
			switch(type){
			case 1:
				viewHolder.iv_x.setVisibility(View.VISIBLE);
				break;
			case 2:
				viewHolder.iv_x.setVisibility(View.GONE);
				break;
			}
		}
		viewHolder.tv.setText("测" + bean.kpiName);
		return convertView;
	}

	static class ViewHolder {
		TextView tv;
		ImageView iv_x;
	}
}
