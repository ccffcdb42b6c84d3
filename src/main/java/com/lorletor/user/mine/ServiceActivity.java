/*
 * Shows the customer service phone number from a string resource and dials it when the number is
 * tapped. init sets the header title and the click listener, and initData does nothing.
 */
package com.lorletor.user.mine;

import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.util.Navigator;

/**
 * 在线客服：客服电话，点击拨号
 */
public class ServiceActivity extends BaseActivity {

	@ViewId(R.id.ActivityService_tvPhone)
	private TextView tvPhone;

	/**
	 * 客服菜单拍照时照片的保存路径
	 */
	private String photoPath;

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_service;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle(getString(R.string.custom_service));
		tvPhone.setText(getString(R.string.service_phone));
		tvPhone.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActivityService_tvPhone:
			// The number dialed comes from the same resource as the displayed text, so changing
			// that resource changes both.
			Navigator.dialPhone(thisContext, getString(R.string.service_phone));
			break;
		}
	}
}
