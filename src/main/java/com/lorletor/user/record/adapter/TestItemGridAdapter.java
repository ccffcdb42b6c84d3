/*
 * Lays out TestItemBean entries as grid_item_test cells and reuses a cell's views through a
 * ViewHolder stored as its tag. A bean whose isService is "Y" is drawn as selected, with white
 * text and no icon, whatever the mode. Other beans show an icon whose look follows the mode given
 * at construction. Mode 1 puts a close icon on the selected background with white text. Mode 2
 * puts an add icon on the normal background with gray text. The shown name is kpiName, except that
 * one fixed value is replaced by another fixed label.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.TestItemBean;

import java.util.List;

/**
 * 显示测试项（grid布局格式）的list adapter
 */
public class TestItemGridAdapter extends BaseListAdapter<TestItemBean> {
	// 1: delete mode, 2: add mode
	private int mode;

	static class ViewHolder {
		LinearLayout container;
		TextView nameText;
		ImageView iconView;
	}

	public TestItemGridAdapter(List<TestItemBean> datas, Context mContext,
			int mode) {
		super(datas, mContext);
		this.mode = mode;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		TestItemBean bean = datas.get(position);
		// Views are inflated and looked up only for a new cell; a reused cell returns its stored
		// holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.grid_item_test, null);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView
					.findViewById(R.id.tv_test_name);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_x);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.ll_test_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// isService must be non-null, since equals is called on it. The service branch and modes 1
		// and 2 each set text colour, background and icon visibility, so a reused cell takes its
		// look from the current bean; any other mode sets only the icon visibility.
		if (bean.isService.equals("Y")) {
			holder.nameText.setTextColor(mContext.getResources().getColor(
					R.color.white));
			holder.container
					.setBackgroundResource(R.drawable.test_item_bg_selected);
			holder.iconView.setVisibility(View.GONE);
		} else {
			holder.iconView.setVisibility(View.VISIBLE);
			switch (mode) {
			case 1:
				holder.iconView.setImageResource(R.drawable.icon_close2);
				holder.container
						.setBackgroundResource(R.drawable.test_item_bg_selected);
				holder.nameText.setTextColor(mContext.getResources().getColor(
						R.color.white));
				break;
			case 2:
				holder.iconView.setImageResource(R.drawable.test_item_add);
				holder.container
						.setBackgroundResource(R.drawable.test_item_bg_normal);
				holder.nameText.setTextColor(mContext.getResources().getColor(
						R.color.gray_3));
				break;
			default:
				break;
			}
		}

		// TextUtils.equals does not throw on null, so a null kpiName reaches setText unchanged
		// instead of failing here.
		holder.nameText.setText(TextUtils.equals(bean.kpiName, "心率") ? "心电"
				: bean.kpiName);

		return convertView;
	}
}
