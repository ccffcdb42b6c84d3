/*
 * Shows a static about screen: init sets the title, and initData fills the version line by
 * formatting about_version with the app's version name.
 */
package com.lorletor.user.mine;

import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.util.AppUtils;

/**
 * 关于我们
 */
public class AboutUsActivity extends BaseActivity {

	@ViewId(R.id.ActivityAboutUs_tvVersion)
	private TextView tvVersion;

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_about_us;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle(getString(R.string.about_us));
	}

	@Override
	protected void initData() {
		tvVersion.setText(getString(R.string.about_version, AppUtils.getVersionName()));
	}

	/**
	 * No view registers this activity as its click listener, so there is nothing to handle here.
	 */
	@Override
	public void onClick(View v) {

	}
}
