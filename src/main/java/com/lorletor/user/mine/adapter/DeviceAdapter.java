/*
 * Shows a device list in which at most one device is marked as default. Each row shows icon, name
 * and a selected or unselected state. Tapping a row toggles the default and writes the choice into
 * the Devices object passed in at construction, so the caller sees it there, then redraws the
 * list.
 */
package com.lorletor.user.mine.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.mine.bean.Device;
import com.lorletor.user.mine.bean.Devices;

import java.util.List;

public class DeviceAdapter extends BaseListAdapter<Device> {
	/**
	 * Shared with the caller; row taps write its type and deviceName.
	 */
	private Devices devices;

	public DeviceAdapter(List<Device> datas, Context context, Devices devices) {
		super(datas, context);
		this.devices = devices;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DeviceHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_device, null);
			holder = new DeviceHolder();
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_devices_name);
			holder.contentView = (TextView) convertView
					.findViewById(R.id.tv_device_content);
			holder.radiusView = (ImageView) convertView
					.findViewById(R.id.iv_device_radius);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.tv_devices_icon);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_mydevices_item);
			holder.defaultLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_change_def);
			convertView.setTag(holder);
		} else {
			holder = (DeviceHolder) convertView.getTag();
		}
		final Device device = getItem(position);
		holder.iconView.setImageResource(device.getIconId());
		holder.nameView.setText(device.deviceName);

		// The default device shows the selected icon and "默认设备" in gray_c. All others show the
		// unselected icon and "设为默认" in gray_6.
		if (device.isDef) {
			// 选中
			holder.radiusView.setImageResource(R.drawable.icon_xueyaji_selected);
			holder.contentView.setTextColor(mContext.getResources().getColor(
					R.color.gray_c));
			holder.contentView.setText("默认设备");
		} else {
			holder.radiusView.setImageResource(R.drawable.icon_xueyaji_default);
			holder.contentView.setTextColor(mContext.getResources().getColor(
					R.color.gray_6));
			holder.contentView.setText("设为默认");
		}

		int icon = device.getIconId();
		if (icon != -1) {
			holder.iconView.setImageResource(icon);
		}

		// A new listener is attached on each bind, so a recycled row always acts on its current
		// position and device.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isDef = device.isDef;
				// Tapping the current default clears it, leaving no default: type becomes -1 and
				// deviceName null.
				if (isDef) {
					device.isDef = !isDef;
					devices.type = -1;
					devices.deviceName = null;
				} else {
					// Marks only the tapped row and clears every other row. With three devices and
					// index 2 tapped, the flags become false, false, true and devices.type becomes
					// 2.
					for (int i = 0; i < datas.size(); i++) {
						if (i == position) {
							datas.get(i).isDef = true;
							devices.type = position;
							devices.deviceName = datas.get(i).deviceName;
						} else {
							datas.get(i).isDef = false;
						}
					}
				}
				// Redraws all rows so the old default loses its selected look.
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	class DeviceHolder {
		public TextView nameView;
		public TextView contentView;
		public ImageView radiusView;
		public ImageView iconView;
		public LinearLayout itemLayout;
		public LinearLayout defaultLayout;
	}

}
