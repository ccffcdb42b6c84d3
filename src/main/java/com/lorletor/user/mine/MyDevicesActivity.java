/*
 * Lists the user's device types and a bracelet entry. On each resume it loads the AllDevices
 * catalog from preferences, replaces it with a freshly built default when nothing is stored or the
 * versionCode differs, and saves that default back. It then fills or refreshes the list adapter
 * and reads the stored bracelet to set the bracelet row's icon, text color and name. Row taps open
 * a device screen only for changeable types that have bound devices. The bracelet row opens the
 * bind screen or the chooser depending on whether a bracelet is stored.
 */
package com.lorletor.user.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyListView;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.mine.adapter.DevicesAdapter;
import com.lorletor.user.mine.bean.AllDevices;
import com.lorletor.user.mine.bean.BraceletBean;
import com.lorletor.user.mine.bean.Devices;

/** 我的设备列表 */
public class MyDevicesActivity extends BaseActivity {

	@ViewId(R.id.lv_mydevices)
	private MyListView				lvDevices;
	@ViewId(R.id.ll_bracelet_item)
    private LinearLayout ll_bracelet_item;
	@ViewId(R.id.iv_bracelet_icon)
    private ImageView iv_bracelet_icon;
	@ViewId(R.id.tv_bracelet_name)
    private TextView tv_bracelet_name;

	/**
	 * Replaced on every resume; list positions index allDevices.allDevices, the same list the
	 * adapter shows.
	 */
	private AllDevices				allDevices;
	private DevicesAdapter			deviceAdapter;
	
	/**
	 * Null when no bracelet is stored; this decides both how the row looks and where a tap on it
	 * leads.
	 */
	private BraceletBean 			bracelet;
	
	@Override
	protected void init() {
		
		viewHeadBar.setTitle("");
		
		ll_bracelet_item.setOnClickListener(this);
	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_mydevices;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void initData() {
		lvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Devices device = allDevices.allDevices.get(position);

				// 可更换且已绑定设备时才打开
				if (device.isChangeable && device.devices != null && device.devices.size() > 0) {
					Navigator.openDevices(thisContext, device.deviceType);
				}
				
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_bracelet_item:
			// A stored bracelet leads to the bind screen, called with a null argument; without one
			// the user is sent to choose a bracelet.
			if (bracelet != null) {
				Navigator.openBindBracelet(thisContext, null);
			} else {
				Navigator.openChooseBracelet(thisContext);
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		AllDevices allDevicesOnSharePreference = (AllDevices) PrefsUtils.get("AllDevices", null);

		// The default instance's versionCode is the reference: a stored catalog with any other
		// versionCode is discarded and overwritten, so changes in the default catalog reach users
		// who already have an older copy saved.
		AllDevices defaultAllDevices = new AllDevices();
		if (allDevicesOnSharePreference == null
				|| !TextUtils.equals(defaultAllDevices.versionCode, allDevicesOnSharePreference.versionCode)) {
			allDevices = defaultAllDevices;
			PrefsUtils.put("AllDevices", allDevices);
		}else{
			allDevices = allDevicesOnSharePreference;
		}

		// The adapter is built on the first resume; later resumes only swap in the reloaded list.
		if (deviceAdapter == null) {
			deviceAdapter = new DevicesAdapter(allDevices.allDevices, thisContext);
			lvDevices.setAdapter(deviceAdapter);
		} else {
			deviceAdapter.updateDataSet(allDevices.allDevices);
		}
		
		bracelet = (BraceletBean) PrefsUtils.getBracelet(thisContext);
		// Icon, text color and name are all reset in both branches, so the row matches the stored
		// bracelet after a bind or unbind made on another screen.
		if(bracelet != null){
			iv_bracelet_icon.setImageResource(R.drawable.icon_bracelet);
			tv_bracelet_name.setTextColor(getResources().getColor(R.color.gray_3));
			tv_bracelet_name.setText("" + bracelet.braceletName);
		}else{
			iv_bracelet_icon.setImageResource(R.drawable.health_icon_bracelet);
			tv_bracelet_name.setTextColor(getResources().getColor(R.color.gray_9));
			tv_bracelet_name.setText("");
		}
	}
}
