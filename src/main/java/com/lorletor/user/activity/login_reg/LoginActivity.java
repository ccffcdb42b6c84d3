/*
 * Shows the sign-in screen, remembers the account and password, and routes to the related pages.
 * init picks the logo and background from ApiConfig.themeType, registers this activity as click
 * listener and refills both fields from preferences, decrypting the stored password. The login
 * button leads to login, which checks the account's shape and the password, stores the account,
 * and sends the request. On a SUCCESS reply it stores the parsed user, saves the encrypted
 * password and hands off to LoginRedirector. The forgot-password page is opened for a result under
 * requestCode, and onActivityResult fills the fields from that result and logs in again.
 */
package com.lorletor.user.activity.login_reg;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.JsonParser;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.util.CipherUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.base.BaseFragmentActivity;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.util.LoginRedirector;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.helper.NoticePopup;
import com.lorletor.user.model.UserInfo;

/**
 * 登录页
 * 
 */
public class LoginActivity extends BaseActivity {

	@ViewId(R.id.et_username)
	private EditText etUserName;// 账号输入框
	@ViewId(R.id.et_password)
	private EditText etPass;// 密码输入框
	@ViewId(R.id.tv_forget_password)
	private TextView tvForgetPass;// 点击忘记密码 跳到找回密码页
	@ViewId(R.id.tv_loginrule)
	private TextView tvLoginRule;// 用户协议
	@ViewId(R.id.btn_login)
	private Button btnLogin;// 登录按钮
	@ViewId(R.id.tv_create_user)
	private TextView tvCreateUser;// 创建账号
	@ViewId(R.id.ll_login_main)
	private LinearLayout llMain;// 登陆页面
	@ViewId(R.id.iv_login_logo)
	private ImageView ivImgLogo;// logo图片
	@ViewId(R.id.iv_img2)
	private ImageView ivTextLogo;// logo2图片
	@ViewId(R.id.LoginActivity_rl_bottomrent)
	private RelativeLayout rlBottomBg;// logo下相对布局
	@ViewId(R.id.tv_logintext)
	private TextView tvLogintext;// 登录文字提示
	@ViewId(R.id.LoginActivity_et_ui)
	private EditText etUi;// 辅助EditText, 用于切换焦点
	private String username;// 用户名
	private String password;// 密码

	@ViewId(R.id.LoginActivity_tv_register)
	private TextView tvRegister;// 未能注册提示
	/**
	 * Request code for the forgot-password page; onActivityResult only acts on results that come
	 * back with this value.
	 */
	private final int requestCode = 100;
	
	

	/**
	 * 是否隐藏默认标题
	 */
	@Override
	protected boolean getHasTitle() {
		return false;
	}

	/**
	 * 数据初始化
	 */
	@Override
	public void initData() {
		
		String relogin = getIntent().getStringExtra("relogin_key");
		if (relogin != null) {
			if ("relogin".equals(relogin)) {
			}
		}
		
	}

	/**
	 * 处理各种点击事件
	 */
	@Override
	public void onClick(View v) {
		// Each branch matches a view registered in init; the login branch hides the soft keyboard
		// before validating and sending the request.
		if (v.getId() == R.id.btn_login) {
			AppUtils.hideKeyboard(LoginActivity.this);
			login();
			ActionStats.collectEvent("1", "");
		} else if (v.getId() == R.id.tv_create_user) {
			openRegister();
		} else if (v.getId() == R.id.tv_forget_password) {
			openForgetPassword();
			ActionStats.collectEvent("1", "");
		} else if (v.getId() == R.id.tv_loginrule) {
			String loginRuleUrl = ApiConfig.protocolUrl;
			Navigator.openWebView(thisContext, loginRuleUrl, "");
			ActionStats.collectEvent("1", "");
		} else if (v.getId() == R.id.LoginActivity_tv_register) {
			showNotRegisteredDialog();
			ActionStats.collectEvent("1", "");
		}
	}

	/**
	 * 打开注册页面
	 */
	private void openRegister() {
		Navigator.openRegister(thisContext);
	}

	/**
	 * 打开找回密码页面
	 */
	private void openForgetPassword() {
		// The trimmed account is passed on to the recovery page only when it has a shape login
		// would accept: a valid 15- or 18-character ID card, or 8, 11 or 13 characters that parse
		// as a long. For example, 12345678 (8 digits) is passed, while abc or a 10-digit number
		// opens the page with null.
		String phone = etUserName.getText().toString().trim();
		if (!TextUtils.isEmpty(phone)) {
			if (phone.length() == 15 || phone.length() == 18) {
				if (IdCardUtil.isValidIdCard(phone)) {
					Navigator.openForgetPassForResult(thisContext, phone, requestCode);
				} else {
					Navigator.openForgetPassForResult(thisContext, null, requestCode);
				}
			} else if (phone.length() == 11 || phone.length() == 8 || phone.length() == 13) {
				try {
					// Parsed only to test that the text is numeric; the value is discarded, and a
					// NumberFormatException sends null instead.
					Long.parseLong(phone);
					Navigator.openForgetPassForResult(thisContext, phone, requestCode);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					Navigator.openForgetPassForResult(thisContext, null, requestCode);
				}
			} else {
				Navigator.openForgetPassForResult(thisContext, null, requestCode);
			}
		} else {
			Navigator.openForgetPassForResult(thisContext, null, requestCode);
		}
	}

	/**
	 * 登陆
	 */
	private void login() {
		// 登录账号
		username = etUserName.getText().toString().trim();
		// Both values are trimmed, so leading or trailing spaces never reach the request or the
		// preferences.
		password = etPass.getText().toString().trim();
		// 非空判断
		if (TextUtils.isEmpty(username)) {
			ToastUtil.show("");
			return;
		} else if (username.length() == 11 || username.length() == 8 || username.length() == 13) {
			try {
				Long.parseLong(username);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ToastUtil.show("");
				return;
			}
		} else if (username.length() == 15 || username.length() == 18) {
			if (!IdCardUtil.isValidIdCard(username)) {
				ToastUtil.show("");
				return;
			}
		} else {
			// Any other account length, such as 10 characters, is rejected before the password is
			// looked at.
			ToastUtil.show("");
			return;
		}

		// The password rule comes from IdCardUtil.isAlphanumericLength; a failure here stops
		// before the account is saved or anything is sent.
		if (!IdCardUtil.isAlphanumericLength(password)) {
			ToastUtil.show("");
			return;
		}

		// 账号可用
		// 保存用户登录账号到缓存
		PrefsUtils.put(this.getApplicationContext(), "username", username);

		// 执行登录行为
		UserRequests.login(new ResponseCallback(thisContext) {

			// Any reply code other than SUCCESS only shows msg; the stored user and saved password
			// stay as they were.
			@Override
			public void OnSucess(String data, String code, String msg) {
				try {
					if (!"SUCCESS".equals(code)) { // 登录失败
						ToastUtil.show("" + msg);
					} else {
						// 登录成功,保存用户信息
						userInfo = JsonParser.parseObject(data, UserInfo.class);

						// A missing body, a missing user or a userId of 0 counts as failure, so
						// nothing is stored and no redirect happens.
						if (userInfo == null || userInfo.user == null || userInfo.user.userId == 0) {
							ToastUtil.show("");
							return;
						}
						UserInfoManager.setUserInfo(userInfo);
						// 登录成功后才保存用户登录密码
						try {
							// The password is saved only after a successful reply, and only in
							// encrypted form. If encryption throws, the redirect still runs, just
							// without a saved password.
							String cipherPassword = CipherUtil.encrypt(password);
							PrefsUtils.put(getApplicationContext(), "pass", cipherPassword);
						} catch (Exception e) {
							e.printStackTrace();
						}
						new LoginRedirector(thisContext, userInfo).redirect();

					}
				} catch (Exception e) {
					// Any exception thrown before the redirect, including from parsing, skips the
					// redirect and ends in a toast.
					e.printStackTrace();
					ToastUtil.show("");
				}
			}

			@Override
			public void OnFail(String reason, String msg) {
				// The server's msg is shown only when it is non-empty.
				if (TextUtils.isEmpty(msg)) {
					ToastUtil.show("");
				} else {
					ToastUtil.show(msg);
				}
			}
		}, username, password);
	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_login;
	}

	/**
	 * 初始化
	 */
	@Override
	protected void init() {
		// One LayoutParams object is reused for the logo, and the theme picks its top margin: 48dp
		// for theme 0, 65dp for 1 or 3, and 10dp for 2. Any other theme value sets no params,
		// images or backgrounds.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tvLogintext.setText("登录即表示您同意" + AppConfig.appName);
		if (ApiConfig.themeType == 0) {
			// 原生
			params.topMargin = AppUtils.dpToPx(48);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			ivImgLogo.setLayoutParams(params);
			ivImgLogo.setImageResource(R.drawable.logo001);

			// 设置背景
			llMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg));
		} else if (ApiConfig.themeType == 1 || ApiConfig.themeType == 3) {
			params.topMargin = AppUtils.dpToPx(65);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			ivImgLogo.setLayoutParams(params);
			ivImgLogo.setImageResource(R.drawable.wenzi);

			// 设置背景
			llMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_xn));
		} else if (ApiConfig.themeType == 2) {
			params.topMargin = AppUtils.dpToPx(10);
			params.gravity = Gravity.CENTER_HORIZONTAL;
			ivImgLogo.setLayoutParams(params);
			ivImgLogo.setBackgroundResource(R.drawable.logo);
			// Only theme 2 fills the second logo and the bottom background, and it uses background
			// resources rather than image resources.
			ivTextLogo.setBackgroundResource(R.drawable.yh_logo);
			// 设置底部背景
			rlBottomBg.setBackgroundDrawable(getResources().getDrawable(R.drawable.yh_bg));
			llMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.white_backgroud));
		}

		// 点击事件监听
		btnLogin.setOnClickListener(this);
		tvCreateUser.setOnClickListener(this);
		tvForgetPass.setOnClickListener(this);
		tvLoginRule.setOnClickListener(this);
		tvRegister.setOnClickListener(this);
		tvLoginRule.setText(Html.fromHtml(""));
		// 从缓存中获取到登录账号
		username = PrefsUtils.get(this, "username", "");
		password = PrefsUtils.get(thisContext, "pass", "");

		if (!TextUtils.isEmpty(username)) { // 用户名不为空
			etUserName.setText(username);
			etUserName.setSelection(username.length());
			if (!TextUtils.isEmpty(password)) { // 密码不为空
				try {
					password = CipherUtil.decrypt(password);
					etPass.setText(password);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// On touch down, focus moves to the helper etUi after 200 ms and back to the account field
		// 100 ms after that. Returning false leaves the touch to the EditText's normal handling.
		etUserName.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					etUi.postDelayed(new Runnable() {

						@Override
						public void run() {
							etUi.requestFocus();
							etUi.requestLayout();
							etUi.postDelayed(new Runnable() {

								@Override
								public void run() {
									etUserName.requestFocus();
								}
							}, 100);

						}
					}, 200);
					break;

				default:
					break;
				}
				return false;
			}
		});

		// Same 200 ms then 100 ms focus bounce through etUi as the account field, ending on the
		// password field.
		etPass.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					etUi.postDelayed(new Runnable() {

						@Override
						public void run() {
							etUi.requestFocus();
							etUi.requestLayout();
							etUi.postDelayed(new Runnable() {

								@Override
								public void run() {
									etPass.requestFocus();
								}
							}, 100);
						}
					}, 200);
					break;

				default:
					break;
				}
				return false;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 显示未注册时弹出对话框
	 */
	private void showNotRegisteredDialog() {
		// Confirming the popup dials through Navigator; the popup is centred on screen with zero
		// offset, using tvForgetPass as its anchor view.
		new NoticePopup(thisContext,
				getString(R.string.login_noticeContent), 1, getString(R.string.login_notReg),
				getString(R.string.login_regCall)) {

			@Override
			public void onConfirm() {
				Navigator.dialPhone(thisContext, "");
			}
		}.showAtLocation(tvForgetPass, Gravity.CENTER, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The parameter requestCode shadows the field, hence this.requestCode. A matching result
		// with data fills both fields, and login then reads them back from the EditTexts.
		if (resultCode == RESULT_OK) {
			if (requestCode == this.requestCode && data != null) {
				String loginAcct = data.getStringExtra("loginAcct");
				String password = data.getStringExtra("pass");
				etUserName.setText(loginAcct);
				etPass.setText(password);
				login();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key event opens the exit confirmation; other keys do nothing here.
		if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
			exit();
		}
		return false;
	}

	private void exit() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定退出应用？");
		builder.setCancelable(true);
		builder.setPositiveButton("", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming runs killAll on both BaseActivity and BaseFragmentActivity before
				// this screen finishes; cancelling only closes the dialog.
				killAll();
				BaseFragmentActivity.killAll();
				thisContext.finish();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();

	}

}
