/*
 * Takes a feedback text and posts it under the current user id as a message of type
 * MSG_TYPE_ADVICE. Empty input is stopped locally, and the screen closes only after the server
 * reports SUCCESS.
 */
package com.lorletor.user.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;

/**
 * 意见反馈：留言提交到服务端
 */
public class AdviceActivity extends BaseActivity {

	/**
	 * 留言类型：意见反馈
	 */
	private static final String MSG_TYPE_ADVICE = "YJFK";

	@ViewId(R.id.ActivityAdvice_etContent)
	private EditText etContent;
	@ViewId(R.id.ActivityAdvice_tvSubmit)
	private TextView tvSubmit;

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_advice;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle(getString(R.string.feedback));
		tvSubmit.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActivityAdvice_tvSubmit:
			submitAdvice();
			break;
		}
	}

	private void submitAdvice() {
		// The content is trimmed before both the check and the send, so input of only whitespace
		// counts as empty and surrounding spaces are never sent.
		String content = etContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.show(getString(R.string.advice_empty));
			return;
		}
		HealthApi.addMsg(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				if ("SUCCESS".equals(flag)) {
					ToastUtil.show(getString(R.string.advice_success));
					finish();
				} else {
					// On a non-SUCCESS flag the screen stays open with the text intact, so the
					// user can submit again.
					ToastUtil.show(desc);
				}
			}

			@Override
			public void OnFail(String code, String msg) {
				ToastUtil.show(msg);
			}
		}, userId, MSG_TYPE_ADVICE, content);
	}
}
