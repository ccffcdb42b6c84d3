/*
 * Lists devices for the user to pick from; each row shows the device's icon, taken from getIconId,
 * and its deviceName.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BAdapter;
import com.lorletor.user.R;
import com.lorletor.user.mine.bean.Device;

import java.util.List;

/**
 * 选择添加坚挺设备的adaper
 * 
 */
public class ChooseDeviceAdapter extends BAdapter<Device> {

	public ChooseDeviceAdapter(List<Device> datas, Context context) {
		super(datas, context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Device device = datas.get(position);
		convertView = View.inflate(mContext, R.layout.list_item_pop_choose_device, null);

		ImageView iv_device = (ImageView) convertView.findViewById(R.id.iv_device);
		// getIconId must return a valid drawable resource id; Resources.getDrawable throws
		// Resources.NotFoundException otherwise.
		iv_device.setImageDrawable(mContext.getResources().getDrawable(device.getIconId()));

		TextView tv_device_name = (TextView) convertView.findViewById(R.id.tv_device_name);
		tv_device_name.setText(device.deviceName);

		return convertView;
	}
}
