/*
 * Lists the devices of one type and keeps the whole device collection in PrefsUtils under the key
 * "AllDevices". init loads that object, or creates and stores an empty AllDevices on first use.
 * initData picks the group for the "deviceType" extra and hands it to DeviceAdapter. onPause
 * writes the whole object back under the same key.
 */
package com.lorletor.user.mine;

import android.view.View;
import android.widget.ListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.mine.adapter.DeviceAdapter;
import com.lorletor.user.mine.bean.AllDevices;
import com.lorletor.user.mine.bean.Device;

import java.util.List;

/**
 * 设备[中心]
 */
public class DevicesActivity extends BaseActivity {

    @ViewId(R.id.lv_mydevices)
    private ListView lvDevices;
    private AllDevices allDevices;
    private String deviceType;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void init() {
        // The stored value is cast to AllDevices, so any other type saved under this key would
        // throw ClassCastException here.
        Object obj = PrefsUtils.get("AllDevices", null);
        if (obj == null) {
            allDevices = new AllDevices();
            PrefsUtils.put("AllDevices", allDevices);

        } else {
            allDevices = (AllDevices) obj;
        }

        viewHeadBar.setTitle("");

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
        // 从前面转专栏,把 DeviceType传过来
        deviceType = getIntent().getStringExtra("deviceType");

        // Relies on allDevices having been set in init; the adapter is created once, and later
        // calls only swap in the new list.
        List<Device> list = allDevices.getDevices(deviceType).devices;
        if (deviceAdapter == null) {
            deviceAdapter = new DeviceAdapter(list, thisContext, allDevices.getDevices(deviceType));
            lvDevices.setAdapter(deviceAdapter);
        } else {
            deviceAdapter.updateDataSet(list);
        }

    }

    private DeviceAdapter deviceAdapter;

    @Override
    protected void onPause() {
        super.onPause();
        PrefsUtils.put("AllDevices", allDevices);
    }
}
