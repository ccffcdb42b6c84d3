/*
 * Fills list_item_test rows with TestItemBean data. Each row shows a title made of a fixed prefix
 * and kpiName, an optional alert line, and an icon picked by kpiCode. Rows are reused through a
 * ViewHolder kept as the view's tag, so the three lookups happen only when a row is first
 * inflated.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.TestItemBean;

import java.util.List;

/**
 * 显示测试项（list布局格式）的list adapter
 */
public class TestItemListAdapter extends BaseListAdapter<TestItemBean> {

	static class ViewHolder {
		TextView titleText;
		TextView contentText;
		ImageView iconView;
	}

	public TestItemListAdapter(List<TestItemBean> datas, Context mContext) {
		super(datas, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TestItemBean bean = datas.get(position);
		ViewHolder holder;
		// Without a row to reuse, a new one is inflated and its holder is attached; otherwise the
		// holder set earlier is read back.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_test, null);
			holder = new ViewHolder();

			holder.titleText = (TextView) convertView
					.findViewById(R.id.tv_title);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The prefix is joined directly to kpiName, so a null kpiName shows as the prefix followed
		// by "null".
		holder.titleText.setText("测" + bean.kpiName);

		// A null alert and an empty alert both hide the line. Setting visibility in each branch
		// stops a reused row from showing the previous bean's alert.
		if (bean.alertContent != null && !bean.alertContent.equals("")) {
			holder.contentText.setText(bean.alertContent);
			holder.contentText.setVisibility(View.VISIBLE);
		} else {
			holder.contentText.setVisibility(View.GONE);
		}

		// kpiCode must be non-null, because a switch on a null String throws NullPointerException.
		// Each listed code maps to one icon, and codes not listed clear the image.
		switch (bean.kpiCode) {
		// Matching uses String.equals, so it is exact and case-sensitive: "xy" or "XY " falls to
		// the default branch.
		case "XY":
			holder.iconView.setImageResource(R.drawable.health_icon_01);
			break;
		case "XL":
			holder.iconView.setImageResource(R.drawable.health_icon_02);
			break;
		case "XD":
			holder.iconView
					.setImageResource(R.drawable.health_icon_electrocardiogram);
			break;
		case "TZ":
			holder.iconView.setImageResource(R.drawable.health_icon_03);
			break;
		case "OXY":
			holder.iconView.setImageResource(R.drawable.health_icon_04);
			break;
		case "NL":
			holder.iconView.setImageResource(R.drawable.health_icon_05);
			break;
		case "XT":
			holder.iconView.setImageResource(R.drawable.health_icon_09);
			break;
		case "XZ":
			holder.iconView.setImageResource(R.drawable.health_icon_11);
			break;
		case "HX":
			holder.iconView.setImageResource(R.drawable.health_icon_12);
			break;
		case "TEM":
			holder.iconView
					.setImageResource(R.drawable.health_icon_temperature1);
			break;
		case "FLSZ":
			holder.iconView.setImageResource(R.drawable.health_icon_pef1);
			break;
		default:
			// Clearing the image keeps a reused row from showing the icon of the code it displayed
			// before.
			holder.iconView.setImageDrawable(null);
			break;
		}

		return convertView;
	}
}
