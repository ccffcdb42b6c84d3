/*
 * Supplies the labels for a pop-up value picker: the constructor appends nine fixed category names
 * to the given list, and each row shows one label.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;

import java.util.List;

public class PopValueAdapter extends BAdapter<String> {
	public PopValueAdapter(List<String> datas, Context context) {
		super(datas, context);
		this.datas = datas;
		// Items are added to the caller's own list, which must be mutable; the caller's list holds
		// these nine entries afterward as well.
		datas.add("全部");
		datas.add("血压");
		datas.add("心率");
		datas.add("血糖");
		datas.add("血脂");
		datas.add("体重");
		datas.add("尿量");
		datas.add("血氧");
		datas.add("呼吸");
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = View.inflate(mContext, R.layout.pop_value_record_item, null);
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_name.setText(datas.get(position));
		return view;
	}

}
