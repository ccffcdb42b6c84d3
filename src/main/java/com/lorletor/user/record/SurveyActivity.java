/*
 * Shows the follow-up survey screen by placing one FollowUpFragment, given surveyType "1" as its
 * argument, into the fl_survey container when init runs; the activity itself handles no clicks and
 * loads no data.
 */
package com.lorletor.user.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.record.fragment.FollowUpFragment;

/**
 * 随访问卷
 */
public class SurveyActivity extends BaseActivity {
	private FragmentManager fragmentManager;
	private Fragment surveyFragment;
	
	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_survey;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle("随访记录");
		
		fragmentManager = getSupportFragmentManager();
		surveyFragment = new FollowUpFragment();
		Bundle bn = new Bundle();
		bn.putString("surveyType", "1");
		surveyFragment.setArguments(bn);
		// replace removes whatever fragment fl_survey held before.
		fragmentManager.beginTransaction()
			.replace(R.id.fl_survey, surveyFragment)
			.commit();
	}
}
