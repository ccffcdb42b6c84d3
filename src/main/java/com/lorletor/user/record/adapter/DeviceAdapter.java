/*
 * Lists the user's devices: each row is freshly inflated from list_item_pop_choose_device and
 * shows the drawable whose id the Device supplies through getIconId, next to its deviceName.
 */
package com.lorletor.user.record.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.base.BaseListAdapter;
import com.lorletor.user.R;
import com.lorletor.user.mine.bean.Device;

import java.util.List;

/**
 * 展示我的设备列表
 */
public class DeviceAdapter extends BaseListAdapter<Device> {

	public DeviceAdapter(List<Device> datas, Context mContext) {
		super(datas, mContext);
	}

	/*
	 * 布局list_item_pop_choose_device.xml
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Device d = datas.get(position);
		View rootView = View.inflate(mContext, R.layout.list_item_pop_choose_device, null);
		ImageView ivDevice = (ImageView) rootView.findViewById(R.id.iv_device);
		TextView tvDeviceName = (TextView) rootView.findViewById(R.id.tv_device_name);

		// getIconId must return a valid drawable resource id, because it is passed straight to
		// getDrawable.
		ivDevice.setImageDrawable(mContext.getResources().getDrawable(d.getIconId()));
		tvDeviceName.setText(d.deviceName);

		return rootView;
	}
}
