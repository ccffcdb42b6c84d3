/*
 * Adapts a caller-supplied list of TimeBean to list_item_pop_time rows, each showing the bean's
 * name. The list is kept by reference, not copied. getCount, getItem and getView read it when next
 * called, and the adapter never changes it.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorletor.user.R;
import com.lorletor.user.record.bean.TimeBean;

import java.util.List;

public class TimeAdapter extends BaseAdapter {

	private Context context;
	private List<TimeBean> items;

	public TimeAdapter(Context context, List<TimeBean> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an item's id shifts when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		TimeBean bean = items.get(position);

		// A new row is inflated on every call and convertView is not reused.
		View contentView = LayoutInflater.from(context).inflate(
				R.layout.list_item_pop_time, null);
		TextView tv = (TextView) contentView.findViewById(R.id.tv_pop_time);
		tv.setText(bean.name);

		return contentView;
	}

}
