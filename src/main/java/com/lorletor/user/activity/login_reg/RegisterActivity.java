/*
 * Collects a phone number, SMS code, ID card and a password entered twice, and sends them as a
 * registration. Ticking the send-code checkbox validates the phone, disables the box and requests
 * a code. A SUCCESS reply starts a Timer that counts countdown down once a second on the label; a
 * failure or reaching zero goes through resetSendCodeButton, which swaps in a fresh Timer and
 * re-enables the box. register checks each field in turn and, on a SUCCESS reply, saves the
 * returned user through UserInfoFileStore and closes the page. ClearIconWatcher shows each field's
 * clear icon only while that field has text.
 */
package com.lorletor.user.activity.login_reg;

import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.JsonParser;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoFileStore;
import com.lorletor.user.model.User;
import com.lorletor.user.model.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册页
 * 
 */
public class RegisterActivity extends BaseActivity {

	@ViewId(R.id.et_reg_phone_number)
	private EditText etPhoneNumber;// 手机号
	@ViewId(R.id.et_check_mode)
	private EditText etCheckMode;// 验证码
	@ViewId(R.id.cb_send_code)
	private CheckBox cbSendCode;// 获取验证码
	@ViewId(R.id.et_idcard)
	private EditText etIdCard;// 身份证号
	
	@ViewId(R.id.et_pass)
	private EditText etPass;// 输入密码
	@ViewId(R.id.et_re_pass)
	private EditText etRePass;// 再次输入密码
	@ViewId(R.id.iv_close1)
	private ImageView ivClose1;// 清除电话号码输入
	@ViewId(R.id.iv_close2)
	private ImageView ivClose2;// 清除验证码输入
	@ViewId(R.id.iv_close4)
	private ImageView ivClose4;// 清除身份证输入
	@ViewId(R.id.iv_close5)
	private ImageView ivClose5;// 清除密码输入
	@ViewId(R.id.iv_close6)
	private ImageView ivClose6;// 清除再次输入清除密码输入
	@ViewId(R.id.ll_reg_protocol)
	private LinearLayout llProtocol;// 用户或注册协议
	@ViewId(R.id.tv_reg_protocol)
	private TextView tvProtocol;// 内容
	@ViewId(R.id.tv_reg_protocol2)
	private TextView tvProtocol2;// 内容2
	@ViewId(R.id.btn_reg)
	private Button btnReg;// 注册按钮

	private static final String codeType = "1";

	/**
	 * onDestroy cancels whichever Timer instance is current at that moment.
	 */
	Timer timer = new Timer();
	/**
	 * Seconds left before a new code can be requested. It is decremented on the Timer thread, read
	 * on the UI thread for the label, and set back to 60 by each reset.
	 */
	private int countdown = 60;
	/**
	 * Holds the phone last read by the checkbox listener; register reads the field again into its
	 * own local.
	 */
	private String phoneNumber = "";

	@Override
	public void onClick(View v) {
		// cbSendCode is also registered here but has no case; its work is done by the
		// checked-change listener set in initData.
		switch (v.getId()) {
		case R.id.iv_close4:// 清除身份证输入
			etIdCard.setText("");
			break;
		case R.id.iv_close5:// 清除输入密码
			etPass.setText("");
			break;
		case R.id.iv_close6:// 再次清除输入密码
			etRePass.setText("");
			break;
		case R.id.iv_close1:// 清除输入账号
			etPhoneNumber.setText("");
			break;
		case R.id.iv_close2:// 清除验证码输入
			etCheckMode.setText("");
			break;

		case R.id.btn_reg:// 注册
			register();
			break;

		case R.id.ll_reg_protocol:
			String loginRuleUrl = ApiConfig.protocolUrl;
			Navigator.openWebView(this, loginRuleUrl, getString(R.string.title_reg_protocol));
			break;
		}
	}

	/**
	 * 注册
	 */
	private void register() {
		// Fields are checked in the order shown, and the first failure shows a toast and returns.
		// For example, matching 5-character passwords pass the equality check, then fail the 6 to
		// 16 length check.
		String phoneNumber = IdCardUtil.getTrimmedText(etPhoneNumber);
		String code = IdCardUtil.getTrimmedText(etCheckMode);
		String idCard = IdCardUtil.getTrimmedText(etIdCard);
		String pass = IdCardUtil.getTrimmedText(etPass);
		String confirmPass = IdCardUtil.getTrimmedText(etRePass);

		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.show(getString(R.string.phone_notnull));
			return;
		}
		if (TextUtils.isEmpty(code)) {
			ToastUtil.show(getString(R.string.reg_code_notnull));
			return;
		}
		if (TextUtils.isEmpty(idCard) || !IdCardUtil.isValidIdCard(idCard)) {
			ToastUtil.show(getString(R.string.reg_input_right_idcard));
			return;
		}

		if (TextUtils.isEmpty(pass) || TextUtils.isEmpty(confirmPass) || !pass.equals(confirmPass)) {
			ToastUtil.show(getString(R.string.reg_pass_mismatch));
			return;
		}
		if (pass.length() > 16 || pass.length() < 6) {
			ToastUtil.show(getString(R.string.reg_pass_num));
			return;
		}
		// 注册
		UserRequests.userRegister(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String data, String code, String msg) {
				try {
					// 解析响应
					if (!"SUCCESS".equals(code)) {
						// The two duplicate cases get their own messages; any other non-success
						// code shows the server's msg.
						if ("MOBILE_EXISTS".equals(code)) {
							// 手机号已注册
							ToastUtil.show(getString(R.string.reg_phone_reged));
						} else if ("IDCARD_EXISTS".equals(code)) {
							// 身份证号已注册
							ToastUtil.show(getString(R.string.reg_idcard_reged));
						} else {
							ToastUtil.show(msg + "");
						}
						return;
					}
					// On success only the user object inside data is kept, wrapped in a new
					// UserInfo. If it parses to null, the page still shows success and closes.
					JSONObject jsonObj = new JSONObject(data);
					String userJson = jsonObj.optString("user");
					User user = JsonParser.parseObject(userJson, User.class);
					if (user != null) {
						UserInfo userInfo = new UserInfo();
						userInfo.user = user;
						UserInfoFileStore.saveUserInfo(userInfo, thisContext);
					}
					ToastUtil.show(getString(R.string.reg_success));
					thisContext.finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void OnFail(String errorCode, String msg) {
				ToastUtil.show(getString(R.string.reg_fail));
			}
		},  phoneNumber, code, pass, idCard);
	}

	/**
	 * Only a SUCCESS reply starts the countdown; every other reply code and every transport
	 * failure resets the button so the user can try again.
	 */
	private void sendCode(String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber)) {
			ToastUtil.show(getString(R.string.phone_notnull));
			return;
		}
		if (!IdCardUtil.isMobile(phoneNumber)) {
			ToastUtil.show(getString(R.string.input_rightphone));
			return;
		}
		if (!IdCardUtil.isMobile(phoneNumber)) {
			ToastUtil.show(getString(R.string.input_rightphone));
			return;
		}
		UserRequests.getConfirmCode(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String data, String code, String msg) {
				if (!"SUCCESS".equals(code)) {
					if ("MOBILE_EXISTS".equals(code)) {
						// 手机号已注册
						ToastUtil.show(getString(R.string.reg_phone_reged));
					} else if ("MOBILE_VALID_NO_NUMBERS".equals(code)) {
						// 获取验证码次数已用完
						ToastUtil.show(getString(R.string.reg_getcode_useup));
					} else {
						ToastUtil.show(msg + "");
					}
					resetSendCodeButton();
					return;
				}
				startCountdown();
			}

			@Override
			public void OnFail(String errorCode, String msg) {
				resetSendCodeButton();
			}
		}, phoneNumber, codeType);
	}

	/**
	 * 重置发送验证码按钮状态
	 */
	private void resetSendCodeButton() {
		// setChecked(false) re-enters the checked-change listener, but with the box unchecked that
		// listener sends nothing.
		timer.cancel();
		// 已取消的Timer不能再次调度, 换用新的Timer
		timer = new Timer();
		countdown = 60;
		cbSendCode.setChecked(false);
		cbSendCode.setText(R.string.get_code);
		cbSendCode.setEnabled(true);
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void initData() {
		// Every change, ticked or unticked, re-reads the phone field, and an invalid number shows
		// a toast and unticks the box. A valid tick disables the box until resetSendCodeButton
		// enables it again, then sends the code.
		cbSendCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				phoneNumber = etPhoneNumber.getText().toString().trim();
				if (TextUtils.isEmpty(phoneNumber) || !IdCardUtil.isMobile(phoneNumber)) {
					ToastUtil.show(getString(R.string.input_rightphone));
					cbSendCode.setChecked(false);
					return;
				}
				cbSendCode.setChecked(isChecked);

				if (cbSendCode.isChecked()) {
					cbSendCode.setEnabled(false);
					sendCode(phoneNumber);
				}

			}
		});
	}

	/**
	 * Ticks run on the Timer thread and post their UI work with runOnUiThread. Starting from 60,
	 * the label shows 59, 58 and so on down to 1, and the tick that reaches 0 resets the button
	 * instead.
	 */
	private void startCountdown() {
		try {
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					countdown--;
					if (countdown == 0) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								resetSendCodeButton();
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Relabels only while the box is disabled, that is, while a
								// countdown is running.
								if (!cbSendCode.isEnabled()) {
									cbSendCode.setText(getString(R.string.resend_code) + countdown + "");
								}
							}
						});
					}
				}
			};
			timer.schedule(timerTask, 1000, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle(R.string.title_reg);

		cbSendCode.setOnClickListener(this);
		btnReg.setOnClickListener(this);
		ivClose1.setOnClickListener(this);
		ivClose2.setOnClickListener(this);
		ivClose4.setOnClickListener(this);
		ivClose5.setOnClickListener(this);
		ivClose6.setOnClickListener(this);
		llProtocol.setOnClickListener(this);
		// Each field drives its own clear icon through its own watcher.
		etPhoneNumber.addTextChangedListener(new ClearIconWatcher(ivClose1));

		etCheckMode.addTextChangedListener(new ClearIconWatcher(ivClose2));

		etIdCard.addTextChangedListener(new ClearIconWatcher(ivClose4));

		etPass.addTextChangedListener(new ClearIconWatcher(ivClose5));

		etRePass.addTextChangedListener(new ClearIconWatcher(ivClose6));

		String reg_protocol = getString(R.string.reg_protocol) + AppConfig.appName;
		tvProtocol.setText(reg_protocol);
		String color = "<font color='" + getResources().getColor(R.color.main_color) + "" + getString(R.string.reg_protocol2)
				+ "";
		tvProtocol2.setText(Html.fromHtml(color));
	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_reg;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 页面关闭后停止验证码倒计时
		timer.cancel();
	}

	/**
	 * Switches the icon to INVISIBLE rather than GONE, so the icon keeps its space in the layout
	 * while the field is empty.
	 */
	class ClearIconWatcher implements TextWatcher {

		private ImageView clearIcon;

		public ClearIconWatcher(ImageView imageView) {
			this.clearIcon = imageView;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s != null && s.length() > 0) {
				clearIcon.setVisibility(View.VISIBLE);
			} else {
				clearIcon.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

}
