/*
 * Collects a relation label, the friend's name and the friend's account and password, and submits
 * them with the current user id to add the friend. The submit button is the only click source.
 * Success closes the screen; any failure shows the server's message and keeps the input.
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
 * 添加亲友：填写称呼、亲友姓名及亲友的登录账号和密码
 */
public class AddFriendActivity extends BaseActivity {

	@ViewId(R.id.ActivityAddFriend_etRelation)
	private EditText etRelation;
	@ViewId(R.id.ActivityAddFriend_etName)
	private EditText etName;
	@ViewId(R.id.ActivityAddFriend_etAccount)
	private EditText etAccount;
	@ViewId(R.id.ActivityAddFriend_etPassword)
	private EditText etPassword;
	@ViewId(R.id.ActivityAddFriend_tvSubmit)
	private TextView tvSubmit;

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_add_friend;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle(getString(R.string.title_add_friend));
		tvSubmit.setOnClickListener(this);
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActivityAddFriend_tvSubmit:
			addFriend();
			break;
		}
	}

	private void addFriend() {
		// Relation, name and account are trimmed but the password is not, so spaces at the ends of
		// a password are sent as typed.
		String relation = etRelation.getText().toString().trim();
		String name = etName.getText().toString().trim();
		String account = etAccount.getText().toString().trim();
		String password = etPassword.getText().toString();
		// All four fields must be non-empty. A password of only spaces passes this check, while an
		// account of only spaces does not.
		if (TextUtils.isEmpty(relation) || TextUtils.isEmpty(name) || TextUtils.isEmpty(account)
				|| TextUtils.isEmpty(password)) {
			ToastUtil.show(getString(R.string.add_friend_incomplete));
			return;
		}
		HealthApi.addUserRelativeFriend(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				if ("SUCCESS".equals(flag)) {
					ToastUtil.show(getString(R.string.add_friend_success));
					// 亲友列表在 onResume 时重新加载
					finish();
				} else {
					// desc and msg are shown as given, with no fallback text when they are empty.
					ToastUtil.show(desc);
				}
			}

			@Override
			public void OnFail(String code, String msg) {
				ToastUtil.show(msg);
			}
		}, userId, relation, name, account, password);
	}
}
