/*
 * Lists BLE wristbands by name, one row per WristBand. Rows are recycled through a WristBandHolder
 * stored as the view tag.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.melsavia.android_melsavia_ble.model.WristBand;

import java.util.List;

public class WristBandAdapter extends BaseListAdapter<WristBand>{

	public WristBandAdapter(List<WristBand> datas, Context context) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WristBandHolder holder;
		WristBand bean = datas.get(position);
		// A new row is inflated only when there is nothing to recycle; otherwise its holder comes
		// from the tag.
		if(convertView == null){
			convertView = View.inflate(mContext, R.layout.list_item_bracelet, null);
			holder = new WristBandHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.tv_bracelet_name);
			convertView.setTag(holder);
		}else{
			holder  = (WristBandHolder) convertView.getTag();
		}
		// The name comes from the WristBand's getName.
		holder.nameView.setText(bean.getName());
		return convertView;
	}
	
	public class WristBandHolder{
		public TextView nameView;
	}

}
