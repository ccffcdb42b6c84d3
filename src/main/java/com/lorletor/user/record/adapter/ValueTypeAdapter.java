/*
 * Offers the record-type filter: the constructor appends eleven fixed labels, starting with 全部, to
 * the given list, and getView shows each one in a freshly inflated pop_value_record_item row.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;

import java.util.List;

/** 数据记录    筛选数据类型
 */

public class ValueTypeAdapter extends BaseListAdapter<String> {

	
	public ValueTypeAdapter(List<String> datas, Context mContext) {
		super(datas, mContext);
		this.datas=datas;
		// The labels are appended to the caller's own list, so it should be empty on entry; any
		// existing entries stay ahead of them.
		datas.add("全部");
		datas.add("血压");
		datas.add("心率");
		datas.add("血糖");
		datas.add("血脂");
		datas.add("体重");
		datas.add("尿量");
		datas.add("血氧");
		datas.add("呼吸");
		datas.add("体温");
		datas.add("峰流速值");
		this.mContext=mContext;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View type=View.inflate(mContext, R.layout.pop_value_record_item, null);
		TextView name=(TextView)type.findViewById(R.id.tv_name);
		String item=datas.get(position);
		// The longest label, 峰流速值, gets text size 10; every other label gets 12.
		if("峰流速值".equals(item)){
			name.setTextSize(10);
		}else{
			name.setTextSize(12);
		}
		name.setText(datas.get(position));
		
		return type;
	}

}
