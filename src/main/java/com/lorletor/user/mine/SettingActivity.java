/*
 * Settings screen with three rows. Change password opens the reset-password screen, logout calls
 * UserRequests.logout with the current user info, and the version row shows the app version name
 * formatted into the about_version string. init only wires the two tappable rows; the version row
 * has no listener.
 */
package com.lorletor.user.mine;

import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.Navigator;

/**
 * 设置：修改密码、版本、退出登录
 */
public class SettingActivity extends BaseActivity {

	@ViewId(R.id.ActivitySetting_tvChangePass)
	private TextView tvChangePass;
	@ViewId(R.id.ActivitySetting_tvVersion)
	private TextView tvVersion;
	@ViewId(R.id.ActivitySetting_tvLogout)
	private TextView tvLogout;

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_setting;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle(getString(R.string.title_setting));
		tvChangePass.setOnClickListener(this);
		tvLogout.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		tvVersion.setText(getString(R.string.about_version, AppUtils.getVersionName()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 修改密码
		case R.id.ActivitySetting_tvChangePass:
			Navigator.openResetPass(thisContext);
			break;
		// 退出登录
		case R.id.ActivitySetting_tvLogout:
			// Whatever logout clears or navigates to is handled by UserRequests.logout; this
			// screen does not finish itself.
			UserRequests.logout(thisContext, userInfo);
			break;
		}
	}
}
