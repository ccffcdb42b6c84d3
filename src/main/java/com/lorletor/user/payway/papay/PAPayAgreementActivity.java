/*
 * Shows the Ping An pay disclaimer and reports the user's choice to the caller through the
 * activity result, then closes.
 */
package com.lorletor.user.payway.papay;

import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;

/**
 * 平安支付——免责协议界面
 *
 */
public class PAPayAgreementActivity extends BaseActivity {

	@ViewId(R.id.PaAgreement_tvAgree)
	TextView mTvAgree;
	
	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_pa_agreement;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle("免责协议");
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void initData() {
		mTvAgree.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The agree view sets -1, which is RESULT_OK, and the back view sets 0, which is
		// RESULT_CANCELED. A click on any other view handled here finishes the screen without
		// setting a result.
		if (view.getId() == R.id.iv_head_back) {
			setResult(0);
		}
		if (view.getId() == R.id.PaAgreement_tvAgree) {
			setResult(-1);
		}
		finish();
	}

}
