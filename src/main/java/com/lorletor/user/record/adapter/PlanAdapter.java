/*
 * Lists health plan items in recycled list_item_test rows, caching the title, content and icon
 * views in a static PlanHolder tag. Each bind sets the title, shows or hides the content text, and
 * picks an icon from the item's code.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.PlanItemBean;

import java.util.List;

public class PlanAdapter extends BaseListAdapter<PlanItemBean> {

	public PlanAdapter(List<PlanItemBean> datas, Context mContext) {
		super(datas, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PlanItemBean bean = datas.get(position);
		PlanHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_test, null);
			holder = new PlanHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (PlanHolder) convertView.getTag();
		}
		// The name 测心率 is shown as 测心电; any other name is shown unchanged.
		holder.title.setText(TextUtils.equals(bean.healthyName, "测心率")?"测心电":bean.healthyName);
		// Visibility is set in both branches because a recycled row may have been hidden or shown
		// for the previous item.
		if (bean.healthyContent == null || bean.healthyContent.equals("")) {
			holder.content.setVisibility(View.GONE);
		} else {
			holder.content.setText(bean.healthyContent);
			holder.content.setVisibility(View.VISIBLE);
		}
		
		// Only the five listed codes set an image; any other code leaves the drawable the row
		// already had, which on a reused row is the previous item's icon.
		switch (bean.code) {
        case "SURVEY":
            holder.icon.setImageResource(R.drawable.health_icon_10);
            break;
        case "NUTRITION":
            holder.icon.setImageResource(R.drawable.health_icon_07);
            break;
        case "SPORTS":
            holder.icon.setImageResource(R.drawable.health_icon_08);
            break;
        case "MENTALITY":
            holder.icon.setImageResource(R.drawable.health_icon_13);
            break;
        case "DRUGS":
            holder.icon.setImageResource(R.drawable.health_icon_06);
            break;
        }
			
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class PlanHolder {
		TextView title;
		TextView content;
		ImageView icon;
	}
}
