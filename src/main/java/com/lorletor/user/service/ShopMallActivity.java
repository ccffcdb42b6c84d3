/*
 * Title-less container that shows ShopMallFragment in frameLayout and passes the launching
 * intent's extras on as the fragment's arguments.
 */
package com.lorletor.user.service;

import android.os.Bundle;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.service.fragment.ShopMallFragment;

public class ShopMallActivity extends BaseActivity{
	
	@Override
	protected int getContainerLayoutId() {
		return  R.layout.framelayout;
	}

	@Override
	protected boolean getHasTitle() {
		return false;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void init() {
		Bundle extras = getIntent().getExtras();
		// If the intent has no extras, no fragment is added and the container stays empty.
		if (extras != null) {
			ShopMallFragment fragment = new ShopMallFragment();
			fragment.setArguments(getIntent().getExtras());
			replaceShow(fragment, R.id.frameLayout);
		}
		
	}

}
