/*
 * Binds NeedMsgVo items to list rows showing a name and a value; when unitName is present it is
 * appended after a space, for example "5" and "kg" give "5 kg". Each call inflates a new row
 * rather than reusing convertView, and a null item or null field leaves that text as inflated.
 */
package com.lorletor.user.service.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.service.model.NeedMsgVo;

import java.util.List;

public class NeedMsgAdapter extends BaseListAdapter<NeedMsgVo>{

	public NeedMsgAdapter(List<NeedMsgVo> datas, Context mContext) {
		super(datas, mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		NeedMsgVo msgVo = datas.get(position);

		View v = View.inflate(mContext, R.layout.list_item_order_need_msg,null);
		TextView nameView = (TextView) v.findViewById(R.id.tv_need_msg_name);
		TextView valueView = (TextView) v.findViewById(R.id.tv_need_msg);

		if (msgVo!=null&&msgVo.msgItemName!=null){
			nameView.setText(msgVo.msgItemName);
		}
		if (msgVo!=null&&msgVo.msgValue!=null){
			if (msgVo.unitName!=null){
				valueView.setText(msgVo.msgValue+" "+msgVo.unitName);
			}else{
				valueView.setText(msgVo.msgValue);
			}

		}
		return v;
	}

}
