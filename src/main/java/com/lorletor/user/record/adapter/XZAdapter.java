/*
 * Renders each XZBean as a list row showing the test day, the time to the minute and four values,
 * each with its symbol in front; a new view is inflated on every call.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.XZBean;

import java.util.List;

/**
 * 血脂列表adapter
 */
public class XZAdapter extends BaseListAdapter<XZBean> {

	public XZAdapter(List<XZBean> list, Context context) {
		super(list, context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		XZBean item = datas.get(position);
		view = LayoutInflater.from(mContext).inflate(R.layout.list_item_xz,
				null);
		TextView tv_day = (TextView) view.findViewById(R.id.tv_day);
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		TextView tv_tg = (TextView) view.findViewById(R.id.tv_tg);
		TextView tv_tc = (TextView) view.findViewById(R.id.tv_tc);
		TextView tv_hdl_c = (TextView) view.findViewById(R.id.tv_hdl_c);
		TextView tv_ldl_c = (TextView) view.findViewById(R.id.tv_ldl_c);
		// testTime is split at spaces: the first part is the day, and the first five characters of
		// the second part are the time, so "08:30:00" becomes "08:30". Without a space, both views
		// keep their layout text; the second part must have at least five characters.
		String[] words = item.testTime.split(" ");
		if (words != null && words.length > 1) {
			tv_day.setText(words[0]);
			tv_time.setText(words[1].substring(0, 5));
		}
		// Symbol and value are joined directly with no separator, the same way as on the result
		// screen.
		tv_tg.setText(item.tgSymbol + item.tg);
		tv_tc.setText(item.tcSymbol + item.tc);
		tv_hdl_c.setText(item.hdlCSymbol + item.hdlC);
		tv_ldl_c.setText(item.ldlCSymbol + item.ldlC);
		return view;
	}

}
