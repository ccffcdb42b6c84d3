/*
 * Shows one row per device slot and reuses recycled row views through a cached holder. A slot with
 * no device name appears as a grey prompt to add that kind of device, with an arrow. A named
 * device shows its type label and name, plus a change option when the device allows it. The icon
 * id comes from the device bean.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;
import com.lorletor.user.mine.bean.Devices;

import java.util.List;

public class MyDevicesAdapter extends BAdapter<Devices>{
	
	public MyDevicesAdapter(List<Devices> datas, Context context) {
		super(datas, context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh view is inflated and searched; a recycled view brings its holder back
		// through the tag.
		if(convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_mydevices, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_devices_name);
			holder.tvChange = (TextView) convertView.findViewById(R.id.tv_devices_change);
			holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_mydevices_arrow);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.tv_devices_icon);
			holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_mydevices_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Devices devices = this.getItem(position);

		// An empty or null name marks a slot with no device bound yet.
		if(TextUtils.isEmpty(devices.deviceName)) {
			holder.tvName.setTextColor(mContext.getResources().getColor(R.color.gray_9));
			
			// Types other than the five listed set no text here, so the view keeps its previous
			// label.
			if("XT".equals(devices.deviceType)) {
				holder.tvName.setText("添加血糖仪");
			} else if("XY".equals(devices.deviceType)) {
				holder.tvName.setText("添加血压计");
			} else if("XD".equals(devices.deviceType)) {
				holder.tvName.setText("添加心电仪");
			} else if("XZ".equals(devices.deviceType)) {
				holder.tvName.setText("添加血脂仪");
			} else if("XYang".equals(devices.deviceType)) {
				holder.tvName.setText("添加血氧仪");
			}
			holder.tvChange.setVisibility(View.GONE);
			holder.ivAdd.setVisibility(View.VISIBLE);
		} else {
			holder.tvName.setTextColor(mContext.getResources().getColor(R.color.gray_53));
			
			if("XT".equals(devices.deviceType)) {
				holder.tvName.setText("血糖仪：" + devices.deviceName);
			} else if("XY".equals(devices.deviceType)) {
				holder.tvName.setText("血压计：" + devices.deviceName);
			} else if("XD".equals(devices.deviceType)) {
				holder.tvName.setText("心电仪：" + devices.deviceName);
			} else if("XZ".equals(devices.deviceType)) {
				holder.tvName.setText("血脂仪：" + devices.deviceName);
			} else if("XYang".equals(devices.deviceType)) {
				holder.tvName.setText("血氧仪：" + devices.deviceName);
			}
			
			// A named device never shows the add arrow; only the change text depends on
			// isChangeable.
			if(devices.isChangeable) {
				holder.tvChange.setVisibility(View.VISIBLE);
				holder.ivAdd.setVisibility(View.GONE);
			} else {
				holder.tvChange.setVisibility(View.GONE);
				holder.ivAdd.setVisibility(View.GONE);
			}
		}
		
		int iconId = devices.getIconId();
		// -1 means no icon; the drawable is cleared so a recycled view does not keep the previous
		// row's icon.
		if(iconId != -1) {
			holder.ivIcon.setImageResource(iconId);
		} else {
			holder.ivIcon.setImageDrawable(null);
		}
		return convertView;
	}
		
	/**
	 * Caches the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView tvName;
		public TextView tvChange;
		public ImageView ivAdd;
		public ImageView ivIcon;
		public LinearLayout llItem;
	}
}
