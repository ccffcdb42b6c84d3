/*
 * Runs a Ping An quick-pay charge confirmed by an SMS code, for a goods order handed in through
 * the intent. init first queries the order status. If the order is payable, the query requests a
 * code and starts the 60-second resend timer; otherwise it locks submit and shows a notice.
 * Submitting sends the code together with the payOrderId and payDate returned by the send-code
 * call. Network callbacks drive the UI only by posting to handler: 1 success, 2 error text, 3 open
 * order detail and close, 4 query the status again. Pending results are polled every 4 seconds, a
 * limited number of times.
 */
package com.lorletor.user.payway.papay;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UserApplication;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.mine.OrderDetailActivity;
import com.talbetix.imdemo.view.LoadingDialogHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 平安支付界面
 *
 */
public class PAPayActivity extends BaseActivity {

	@ViewId(R.id.PaPay_tvProductName)
	TextView mTvProductName;

	@ViewId(R.id.PaPay_etCode)
	EditText mEtCode;

	@ViewId(R.id.PaPay_tvGetCode)
	TextView mTvGetCode;

	@ViewId(R.id.PaPay_tvSubmit)
	TextView mTvSubmit;

	// 充值失败时，显示
	@ViewId(R.id.PaPay_tvWrongCode)
	TextView mTvWrongCode;

	// 充值成功时，显示
	@ViewId(R.id.PaPay_rlSuccess)
	RelativeLayout mRlSuccess;

	// 充值处理中
	@ViewId(R.id.ActivityPinganPay_llLoadingPayResult)
	LinearLayout mLlLoadingPay;

	private CodeCountDownTimer countDownTimer;

	private LoadingDialogHelper loadingDialog;

	/**
	 * The get-code tap sends a code only while this is true. It stays false while a countdown
	 * runs.
	 */
	private boolean codeSent = true;// 是否可以向后台发送验证码

	private String payOrderId;// 支付订单号
	private String payDate;// 支付日期

	private String cardOpenId;// 开户id
	private String orderNo;// 订单号

	/**
	 * Counts status queries issued after the first one. Once it reaches 2, a query that is still
	 * pending or has failed sends message 3 instead of polling again.
	 */
	private int retryCount = 0;// 查询订单状态的次数

	/**
	 * Cleared by the first query's result, which decides whether the page sends a code or is
	 * locked.
	 */
	private boolean firstCheck = true;// 第一次查询订单状态时进行特殊处理

	private String productName = "测试支付";// 购买产品名称

	private String payType = "平安快捷支付";

	private GoodsInfo goodsInfo;

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_pa_pay;
	}

	@Override
	protected void init() {
		// Registers this screen so finishAllActivities in message 3 closes it along with the other
		// registered screens.
		UserApplication.getInstance().addActivity(this);
		viewHeadBar.setTitle("平安支付");

		cardOpenId = getIntent().getStringExtra("cardOpenId");
		orderNo = getIntent().getStringExtra("orderNo");
		goodsInfo = (GoodsInfo) getIntent().getSerializableExtra("goodsInfo");

		// goodsInfo must be in the intent, because its name, price and order ids feed every
		// request.
		productName = goodsInfo.getName();

		loadingDialog = LoadingDialogHelper.getInstance();
		mTvGetCode.setOnClickListener(this);
		mTvSubmit.setOnClickListener(this);

		queryOrderStatus();
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void initData() {
		// 60 000 ms counted in ticks of 1 000 ms, so the get-code label counts down from about 59s
		// before it resets.
		countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.PaPay_tvGetCode:
			if (codeSent) {
				// The timer starts and the flag drops before the request is sent, so a second tap
				// during the network call is ignored.
				countDownTimer.start();
				mTvGetCode.setClickable(false);
				codeSent = false;
				sendVerifyCode();
			}
			break;
		case R.id.PaPay_tvSubmit:
			hideKeyboard();
			submitCode();
			break;

		default:
			break;
		}
	}

	private void submitCode() {
		String code = mEtCode.getText().toString().trim();
		if (!"".equals(code)) {
			confirmPay(code);
		} else {
			ToastUtil.show("验证码输入不能为空！");
		}

	}

	// 将软键盘隐藏
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEtCode.getWindowToken(), 0);
	}

	private void sendVerifyCode() {
		ServiceApi.unionSendSms(sendCodeCallback, ""
				+ UserInfoManager.getUserInfo().user.userId, orderNo, cardOpenId,
				goodsInfo.getPrice());
		loadingDialog.show(this);
	}

	// 充值提交
	private void confirmPay(String code) {
		// payOrderId and payDate come from the last send-code response with status "01". They are
		// null until such a response arrives.
		ServiceApi.unionSubmit(payCallback,
				"" + UserInfoManager.getUserInfo().user.userId, cardOpenId,
				goodsInfo.getSendOrderNo(), payOrderId, payDate, productName,
				payType, code, goodsInfo.getPrice(), 0);
		loadingDialog.show(this);
	}

	private ResponseCallback sendCodeCallback = new ResponseCallback() {
		@Override
		public void OnSucess(String response, String rspcType, String msg) {
			JSONObject json;
			try {
				json = new JSONObject(response);
				String state = json.optString("status");
				// Only status "01" counts as sent. Any other status, or a body that can't be
				// parsed, shows the same retry toast, and the dialog is dismissed on every path.
				if ("01".equals(state)) {
					payOrderId = json.optString("orderId");
					payDate = json.optString("paydate");
					ToastUtil.show("验证码已发送至您的手机");
				} else {
					ToastUtil.show("验证码发送失败，请稍后重试！");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.show("验证码发送失败，请稍后重试！");
			}
			loadingDialog.dismiss();
		}

		@Override
		public void OnFail(String response, String errorMsg) {
			ToastUtil.show("验证码发送失败，请稍后重试！");
			loadingDialog.dismiss();
		}
	};

	private ResponseCallback payCallback = new ResponseCallback() {
		@Override
		public void OnSucess(String response, String rspcType, String msg) {
			JSONObject json;
			try {
				json = new JSONObject(response);
				String state = json.optString("status");
				String errorCode = json.optString("errorCode");
				String errorMsg = json.optString("errorMsg");

				// Spaces are stripped so a blank errorCode counts as empty. Any non-empty code
				// takes priority over the status and is mapped to text by getErrorMessage.
				errorCode = errorCode.replaceAll(" ", "");

				if (!"".equals(errorCode)) {
					Message message = new Message();
					message.obj = getErrorMessage(errorCode);
					message.what = 2;
					handler.sendMessage(message);
				} else {
					if ("01".equals(state)) {// 充值成功
						mLlLoadingPay.setVisibility(View.GONE);
						handler.sendEmptyMessage(1);
						sendBroadcast(new Intent()
								.setAction("buy_service_success"));
					} else if ("00".equals(state)) {// 充值中
						mLlLoadingPay.setVisibility(View.VISIBLE);
						mTvSubmit.setClickable(false);
						mTvSubmit
						.setBackgroundResource(R.drawable.radius_gray_c_5);
						// A pending charge keeps submit locked and queries the order status again
						// after 4 seconds via message 4.
						handler.sendEmptyMessageDelayed(4, 4 * 1000);
					} else {// 充值出错
						mLlLoadingPay.setVisibility(View.GONE);
						Message message = new Message();
						// errorCode is empty on this path, so getErrorMessage returns its default
						// unknown-error text.
						message.obj = getErrorMessage(errorCode);
						message.what = 2;
						handler.sendMessage(message);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
				Message message = new Message();
				message.obj = getErrorMessage("");
				message.what = 2;
				handler.sendMessage(message);
			}
			loadingDialog.dismiss();
		}

		@Override
		public void OnFail(String response, String errorMsg) {
			Message message = new Message();
			// A transport failure shows the callback's own error text instead of a mapped code.
			message.obj = errorMsg;
			message.what = 2;
			handler.sendMessage(message);
			loadingDialog.dismiss();
		}
	};

	private void queryOrderStatus() {
		ServiceApi.getMcOrder(new ResponseCallback(this) {
			@Override
			public void OnSucess(String content, String rspcType, String msg) {
				try {
					JSONObject json = new JSONObject(content);
					JSONObject order = json.getJSONObject("order");
					String orderStatus = order.optString("orderStatus");

					// The first result only decides whether paying can start. Any status other
					// than "1" locks submit with an expired-or-paid notice, while "1" sends the
					// first code and starts the timer.
					if (firstCheck) {
						if (!orderStatus.equals("1")) {
							mTvSubmit
							.setBackgroundResource(R.drawable.radius_gray_c_5);
							mTvSubmit.setClickable(false);
							mTvWrongCode.setText("订单已过期或已支付");
							mTvWrongCode.setVisibility(View.VISIBLE);
						} else {
							sendVerifyCode();
							countDownTimer.start();
						}
						firstCheck = false;
					} else {
						mTvWrongCode.setVisibility(View.GONE);
						mTvSubmit
						.setBackgroundResource(R.drawable.btn_measure_sure_selector);
						mTvSubmit.setClickable(true);

						// Statuses "3" and "5" are handled like a successful charge. Any other
						// status polls again after 4 seconds while retryCount is below 2, and
						// otherwise moves on to the order detail via message 3.
						if ("3".equals(orderStatus) || "5".equals(orderStatus)) {
							handler.sendEmptyMessage(1);

						} else {
							if (retryCount < 2) {
								handler.sendEmptyMessageDelayed(4, 4 * 1000);

								mTvSubmit.setClickable(false);
								mTvSubmit
								.setBackgroundResource(R.drawable.radius_gray_c_5);
							} else {
								handler.sendEmptyMessage(3);

							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed body is handled like a network failure, so it is retried or ends
					// the polling the same way.
					OnFail(content, e.getMessage());
				}
			};

			@Override
			public void OnFail(String content, String msg) {
				if (retryCount < 2) {
					handler.sendEmptyMessageDelayed(4, 4 * 1000);
				} else {
					handler.sendEmptyMessage(3);
				}
			};
		}, goodsInfo.getOrderId());

		// Incremented when a query after the first is issued, not when its answer arrives.
		if (!firstCheck) {
			retryCount++;
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {// 充值成功
				mTvWrongCode.setVisibility(View.GONE);
				mRlSuccess.setVisibility(View.VISIBLE);
				mTvProductName.setText(goodsInfo.getName());
				// The success panel stays for 2 seconds before message 3 moves on to the order
				// detail.
				handler.sendEmptyMessageDelayed(3, 2000);
			} else if (msg.what == 2) {// 失败原因
				String errorMsg = (String) msg.obj;
				mTvWrongCode.setText(errorMsg);

				mRlSuccess.setVisibility(View.GONE);
				mTvWrongCode.setVisibility(View.VISIBLE);
			} else if (msg.what == 3) {// 订单处理完毕
				mRlSuccess.setVisibility(View.GONE);
				Intent intent = new Intent(PAPayActivity.this,
						OrderDetailActivity.class);
				intent.putExtra("orderId", goodsInfo.getOrderId());
				intent.putExtra("source", "pinganPay");
				startActivity(intent);
				// Closes every activity registered with UserApplication, this one included, after
				// the order detail has been started.
				UserApplication.getInstance().finishAllActivities();
			} else if (msg.what == 4) {// 查询订单状态
				queryOrderStatus();
				mRlSuccess.setVisibility(View.GONE);
			}
		}
	};

	@Override
	protected void onDestroy() {
		// Drops pending delayed messages 3 and 4 so no status query or navigation runs after the
		// screen is destroyed.
		handler.removeCallbacksAndMessages(null);
		countDownTimer.cancel();
		super.onDestroy();
	}

	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division gives whole seconds, e.g. 59400 ms shows "59s". Setting codeSent
			// here also blocks taps during a countdown started by queryOrderStatus, since that
			// path doesn't clear the flag itself.
			mTvGetCode.setText("" + millisUntilFinished / 1000 + "s");
			codeSent = false;
		}

		@Override
		public void onFinish() {
			mTvGetCode.setText("获取");
			mTvGetCode.setClickable(true);
			codeSent = true;
		}

	}

	private String getErrorMessage(String errorCode) {
		String message;
		// Maps the server's error codes to user text. Unknown codes, the empty string among them,
		// fall to the default text.
		switch (errorCode) {
		case "UKHPAY48":
			message = "验证码错误";
			break;
		case "UKHPAY51":
			message = "发送验证码失败";
			break;
		case "UKHPAY12":
			message = "订单已存在";
			break;
		case "UKHPY60":
		case "UKHPY62":
			message = "交易失败，详情请咨询你的发卡行";
			break;
		case "UKHPY63":
			message = "卡状态不正确";
			break;
		case "UKHPY64":
			message = "卡上的余额不足";
			break;
		case "UKHPY71":
			message = "验证码错误";
			break;
		case "UKHPY73":
			message = "支付卡已超过有效期";
			break;
		case "UKHPY81":
			message = "月累计交易笔数（金额）超限";
			break;
		default:
			message = "未知错误，请联系客服处理";
			break;
		}
		return message;
	}
}
