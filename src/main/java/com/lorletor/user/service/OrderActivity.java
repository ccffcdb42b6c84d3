/*
 * Order confirmation and payment screen for one service. init takes the service id, referrer,
 * optional question arrays and a ServiceDetail from the Intent; if no ServiceDetail is given, it
 * fetches one through prePlaceOrder and parseServiceDetail. bindServiceDetail fills the labels,
 * the pay-way list and GoodsInfo, and only then enables the confirm button. pay checks that a pay
 * way is chosen. submitOrder places the order, then branches on payStatus and payWayCode into
 * order detail, a payment helper, the EPAY window or agreement screen, or a web payment popup.
 * Completion comes back through the EventBus event, onResume, the pay window listener or
 * onActivityResult.
 */
package com.lorletor.user.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.JsonParser;
import com.lorletor.core.common.util.Logger;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyListView;
import com.lorletor.user.UserApplication;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.mine.OrderDetailActivity;
import com.lorletor.user.mine.adapter.PayWayAdapter;
import com.lorletor.user.mine.bean.PayWayItem;
import com.lorletor.user.payway.alipay.AlipayPayHelper;
import com.lorletor.user.payway.wechat.WeChatPay;
import com.lorletor.user.payway.papay.GoodsInfo;
import com.lorletor.user.payway.papay.PAPayAgreementActivity;
import com.lorletor.user.payway.papay.SelectPayWayWindow;
import com.lorletor.user.service.model.ServiceDetail;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单
 */
@SuppressLint("SimpleDateFormat")
public class OrderActivity extends BaseActivity {
	@ViewId(R.id.tv_service_name)
	private TextView tv_service_name;       // 服务名称
	@ViewId(R.id.tv_provider)
	private TextView tv_provider;           // 服务机构
	@ViewId(R.id.tv_provide_time)
	private TextView tv_provide_time;       // 服务时间
	@ViewId(R.id.tv_money)
	private TextView tv_money;              // 服务价格
	@ViewId(R.id.lv_pay_way)
	private MyListView lv_pay_way;          // 支付方式
	@ViewId(R.id.tv_pay_agreement)
	private TextView tv_pay_agreement;      // 点击查看  支付协议
	@ViewId(R.id.tv_sure)
	private TextView tv_sure;               // 确认支付


	private ServiceDetail serviceDetail;
	private PayWayAdapter payWayAdapter;
	private Context context;

	private SelectPayWayWindow payWindow;
	private GoodsInfo goodsInfo;
	private String orderId = "";
	/**
	 * Result for this request code always clears epayPending and finishes, whatever the result
	 * code.
	 */
	public static final int REQUEST_CODE_CLOSE = 1002;
	/**
	 * Static, so it outlives this instance. It is set when an EPAY order is placed, cleared in
	 * onDestroy (while the window shows) and on REQUEST_CODE_CLOSE, and both pay-complete
	 * listeners act only while it is true.
	 */
	public static boolean epayPending = false;
	private String sendOrderNo;
	private String orderNo;

	private double price; // 服务订单价格
	private String recommendUserId;
	private String serviceId;
	/**
	 * When both arrays are null the order goes through placeOrderWithDetail; if either is present,
	 * it goes through the array variant.
	 */
	private JSONArray businessDetails;
	private JSONArray needMsgData;
	/**
	 * Set after the payment SDK call, so the next onResume treats the return to this screen as
	 * finished and opens the order detail.
	 */
	private boolean wechatPayPending = false;

	/**
	 * activity 点击实现
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_sure: // 确认支付
				pay();
				break;

			default:
				break;
		}
	}

	private void pay() {
		// null means nothing is selected; deselecting an item in the list sets it back to null.
		if (serviceDetail.payWayCode == null) {
			Toast.makeText(context, "请选择支付方式。", Toast.LENGTH_LONG).show();
		} else {
			if(serviceDetail.payWayCode != null && serviceDetail.payWayCode.equals("")){
				// 判断是否有安装微信
				IWXAPI msgApi = WXAPIFactory.createWXAPI(AppUtils.getAppContext(), null);
				if (!msgApi.isWXAppInstalled()) {
					ToastUtil.show("");
					return;
				} else if (!msgApi.isWXAppSupportAPI()) {
					ToastUtil.show("");
					return;
				}
			}
			submitOrder();
		}
	}

	/**
	 * 提交订单
	 */
	private void submitOrder() {
		// Date-only order time in yyyy-MM-dd; only placeOrderWithDetail sends it.
		String orderTime = (
				new SimpleDateFormat("yyyy-MM-dd")).format(
				new Date(System.currentTimeMillis()));   // ----下单时间-----

		SimpleResponseCallback responseCallback = new SimpleResponseCallback(context) {

			@Override
			protected void handleSuccess(String data, String message, String code) {
				try {
					JSONObject jsonObject = new JSONObject(data);
					// "free" opens the detail, "paying" branches on the pay way, and any other
					// status does nothing.
					String payStatus = jsonObject.optString("payStatus");
					// Stored in the field because the event handler, onResume, the listeners and
					// onActivityResult all open the detail with it.
					orderId = jsonObject.optString("orderId");
					if (payStatus.equals("free")) {
						// 免费服务 跳转订单详情
						Intent intent = new Intent(context, OrderDetailActivity.class);
						intent.putExtra("orderId", orderId);
						startActivity(intent);
						finish();
						// finish() does not end this method, so the preference is still cleared
						// and the success broadcast is still sent after it.
						PrefsUtils.putString("haveOrderService", "");
						sendBroadcast(new Intent().setAction("buy_service_success"));
					} else if (payStatus.equals("paying")) {
						// 付费服务
						if (serviceDetail.payWayCode != null && serviceDetail.payWayCode.equals("")) {
							// --------------------------------------------------支付宝支付
							String payUrl = jsonObject.optJSONObject("payResult").optString("payUrl");
							// A missing "payResult" object throws here; the catch below logs it
							// and shows a toast.
							new AlipayPayHelper(thisContext, orderId).pay2(payUrl);
						} else if(serviceDetail.payWayCode != null && serviceDetail.payWayCode.equals("")){
							// ---------------------------------------------------微信支付
							String jsonParam = jsonObject.optJSONObject("payResult").optString("jsonParam");
							// jsonParam is a JSON string nested inside the response, so it is
							// parsed again to reach the "payReq" fields.
							JSONObject jsonPayReq = new JSONObject(jsonParam);
							JSONObject json = jsonPayReq.optJSONObject("payReq");
							String appId = json.optString("appId");
							String nonceStr = json.optString("nonceStr");
							String packageValue = json.optString("packageValue");
							String partnerId = json.optString("partnerId");
							String prepayId = json.optString("prepayId");
							String timeStamp = json.optString("timeStamp");
							String sign = json.optString("sign");
							WeChatPay.pay(appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign);
							wechatPayPending = true;
						} else if (serviceDetail.payWayCode != null && serviceDetail.payWayCode.equals("EPAY")) {
							// ------------------------------------------------EPAY 支付
							epayPending = true;
							// orderNo comes from the top level and sendOrderNo from the nested
							// jsonParam; both are stored before either pay path below uses
							// goodsInfo.
							orderNo = jsonObject.optString("orderNo");
							String jsonParam = jsonObject.optJSONObject("payResult").optString("jsonParam");
							JSONObject jsonPayReq = new JSONObject(jsonParam);
							sendOrderNo = jsonPayReq.optString("sendOrderNo");

							// Per-user preference flag keyed "epayAgreement_" plus userId. When
							// true, the pay window opens directly; otherwise the agreement screen
							// opens first and onActivityResult carries on.
							boolean epayAgreementResigned = PrefsUtils.getBoolean(("epayAgreement_" + UserInfoManager.getUserInfo().user.userId), false);
							goodsInfo.setSendOrderNo(sendOrderNo);
							goodsInfo.setOrderId(orderId);
							if (epayAgreementResigned) {
								payWindow = new SelectPayWayWindow(OrderActivity.this, goodsInfo, orderNo);
								payWindow.setOnPayCompleteListener(new SelectPayWayWindow.OnPayCompleteListener() {
									@Override
									public void onPayComplete() {
										if (epayPending) {
											ToastUtil.show("");
											Navigator.openOrderDetail(OrderActivity.this, orderId);
											// This listener closes every registered activity,
											// while the one in onActivityResult finishes only this
											// screen.
											UserApplication.getInstance().finishAllActivities();
										}
									}
								});
								payWindow.showWindow(OrderActivity.this);
							} else {
								Intent intent = new Intent(OrderActivity.this, PAPayAgreementActivity.class);
								startActivityForResult(intent, payAgreementRequestCode);
							}
						} else if (serviceDetail.payWayCode != null && serviceDetail.payWayCode.equals("")) {
							// ------------------------------------------------跳转网页支付
							String url = jsonObject.optString("jumpUrl");
							// This local orderId shadows the field and is appended to jumpUrl with
							// souceCode=android, giving url?orderId=<id>&souceCode=android.
							String orderId = jsonObject.optString("orderId");
							String orderName = jsonObject.optString("orderName");
							String orderMoney = jsonObject.optString("orderMoney");
							new PayPopupWindow(thisContext)
									.setPayInfo(orderName, orderMoney, url + "?orderId=" + orderId + "&souceCode=android")
									.show();
						}

					}

				} catch (Exception e) {
					// Any failure in these branches, including a missing nested object, is logged
					// and reported with a toast.
					e.printStackTrace();
					ToastUtil.show("");
				}
			}
		};
		// Either question array being present switches to the array request, which sends the
		// chosen pay way code instead of the whole ServiceDetail.
		if(businessDetails == null && needMsgData == null){
			// 不需要问题输入
			ServiceApi.placeOrderWithDetail(
					responseCallback, serviceDetail, serviceId, userId, orderTime, recommendUserId);
		}else{
			// 需要问题输入
			ServiceApi.placeOrderWithArraysAndReferrer(
					responseCallback, serviceId, userId, serviceDetail.payWayCode, businessDetails, needMsgData, recommendUserId);
		}
	}

	@Override
	protected void init() {
		// Registered so finishAllActivities can close this screen along with the rest.
		UserApplication.getInstance().addActivity(this);
		context = this;
		viewHeadBar.setTitle("");
		// Registered here and unregistered in onDestroy; while registered, it receives BaseResp
		// events in onEventMainThread.
		EventBus.getDefault().register(thisContext);

		// 获取服务 ID
		serviceId = getIntent().getStringExtra("");
		recommendUserId = getIntent().getStringExtra("recommendUserId");

		String order_BusinessDetails = getIntent().getStringExtra("orderBusinessDets");
		// Malformed JSON leaves the array null, which can route the order to placeOrderWithDetail.
		if (!TextUtils.isEmpty(order_BusinessDetails)) {
			try {
				businessDetails = new JSONArray(order_BusinessDetails); //  business-details  ---
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String needMsgDatas = getIntent().getStringExtra("needMsgData");
		if (!TextUtils.isEmpty(needMsgDatas)) {
			try {
				needMsgData = new JSONArray(needMsgDatas); //  业务详情回复集合 ----
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		price = getIntent().getDoubleExtra("price", -1); // 获取服务订单----价格
		// A ServiceDetail passed by the caller skips the network request entirely.
		serviceDetail = (ServiceDetail) getIntent().getSerializableExtra("serviceDetail");

		if (serviceDetail != null) {
			bindServiceDetail();
		} else {
			fetchServiceDetail();
		}
	}

	private void bindServiceDetail() {
		tv_service_name.setText(serviceDetail.comboName);
		tv_provider.setText(serviceDetail.mainProviderName);
		// The amount and unit name are joined with no separator.
		tv_provide_time.setText(serviceDetail.comboBillWayNum + serviceDetail.comboBillWayName);
		tv_money.setText("" + serviceDetail.salePrice);

		PayWayItem wechatRealCoin = new PayWayItem();
		wechatRealCoin.payWayName = "";
		wechatRealCoin.payWayCode = "";

		// Preselects items whose code equals the default code; if several match, each is marked
		// and payWayCode keeps the last one.
		for (PayWayItem payWayItem : serviceDetail.payWayList) {
			// 设置默认支付方式
			if ("".equals(payWayItem.payWayCode)) {
				payWayItem.isChoosed = true;
				serviceDetail.payWayCode = payWayItem.payWayCode;
			}
		}

		payWayAdapter = new PayWayAdapter(serviceDetail.payWayList, context);
		lv_pay_way.setAdapter(payWayAdapter);
		lv_pay_way.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the listed codes react. Clicking the chosen item deselects it and nulls
				// payWayCode; otherwise the selection is single-choice. For example, with A
				// chosen, clicking B clears A, marks B and sets the code to B's.
				String payWayCod = serviceDetail.payWayList.get(position).payWayCode;
				if (payWayCod.equals("") || payWayCod.equals("") || payWayCod.equals("EPAY") || payWayCod.equals("")) {
					if (serviceDetail.payWayList.get(position).isChoosed) {
						serviceDetail.payWayList.get(position).isChoosed = false;
						serviceDetail.payWayCode = null;
					} else {
						for (int i = 0; i < serviceDetail.payWayList.size(); i++) {
							serviceDetail.payWayList.get(i).isChoosed = false;
						}
						serviceDetail.payWayList.get(position).isChoosed = true;
						serviceDetail.payWayCode = serviceDetail.payWayList.get(position).payWayCode;
					}
					payWayAdapter.updateDataSet(serviceDetail.payWayList);
				}
			}
		});

		// Name and salePrice go in here; the EPAY branch adds sendOrderNo and orderId once the
		// order exists.
		goodsInfo = new GoodsInfo();
		goodsInfo.setName(serviceDetail.comboName);
		goodsInfo.setPrice(serviceDetail.salePrice);
		// The confirm button is wired only after binding, so pay never runs before serviceDetail
		// exists.
		tv_sure.setOnClickListener(this);
	}

	private void fetchServiceDetail() {

		SimpleResponseCallback responseCallback = new SimpleResponseCallback(thisContext) {
			@Override
			protected void handleSuccess(String data, String message, String code) {
				parseServiceDetail(data);
			}
		};
		ServiceApi.prePlaceOrder(responseCallback, serviceId, userId + "");
	}


	/**
	 * 解析服务详情数据
	 *
	 * @param data
	 */
	protected void parseServiceDetail(String data) {
		try {
			JSONObject obj = new JSONObject(data);
			// Expects a "data" object and a "payWayList" array; if either is missing, a
			// NullPointerException lands in the catch below.
			String productsJson = obj.optJSONObject("data").toString();
			String payWayListJson = obj.optJSONArray("payWayList").toString();
			serviceDetail = JsonParser.parseObject(productsJson, ServiceDetail.class);

			int grade = obj.optInt("grade");
			String orgName = obj.optString("orgName");
			serviceDetail.grade = grade;
			serviceDetail.orgName = orgName;

			List<PayWayItem> list = JsonParser.parseList(payWayListJson, PayWayItem.class);
			serviceDetail.payWayList = list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A failure before assignment leaves serviceDetail null, so an empty one is bound instead.
		if (serviceDetail == null) {
			serviceDetail = new ServiceDetail();
		}
		bindServiceDetail();
	}

	/**
	 * Request code for the agreement screen, checked in onActivityResult.
	 */
	private final int payAgreementRequestCode = 1001;

	/**
	 * 加载页面布局
	 */
	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_order;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		// Only while the window is showing: the static flag is cleared and the listener detached
		// before dismissing, so a later completion callback no longer acts.
		if (payWindow != null && payWindow.isShowing()) {
			epayPending = false;
			payWindow.setOnPayCompleteListener((SelectPayWayWindow.OnPayCompleteListener) null);
			payWindow.dismiss();
		}
		super.onDestroy();
	}

	@Subscribe
	public void onEventMainThread(BaseResp baseResp) {
		// errCode 0 only adds the status update; every response opens the order detail and closes
		// the screens.
		if (baseResp.errCode == 0) {
			// 微信支付成功 更新订单状态
			ServiceApi.updateOrderStatus(orderId);
		}
		Navigator.openOrderDetail(this, orderId);
		UserApplication.getInstance().finishAllActivities();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (wechatPayPending) {
			ToastUtil.show("");
			Navigator.openOrderDetail(this, orderId);
			UserApplication.getInstance().finishAllActivities();
			finish();
		}
		// SelectPayWayWindow's static needUpdate flag refreshes the window once and is then reset.
		if (payWindow != null && SelectPayWayWindow.needUpdate) {
			payWindow.update();
			SelectPayWayWindow.needUpdate = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == payAgreementRequestCode) {
			// Result 0 (RESULT_CANCELED's value) logs, toasts, opens the detail and finishes.
			// RESULT_OK opens the pay window, and other codes do nothing.
			if (resultCode == 0) {
				Logger.info("OrderActivity", "");
				ToastUtil.show("");
				Navigator.openOrderDetail(this, orderId);
				finish();
			} else if (resultCode == RESULT_OK) {
				payWindow = new SelectPayWayWindow(this, goodsInfo, orderNo);
				payWindow.setOnPayCompleteListener(
						new SelectPayWayWindow.OnPayCompleteListener() {
							@Override
							public void onPayComplete() {
								if (epayPending) {
									ToastUtil.show("");
									Navigator.openOrderDetail(OrderActivity.this, orderId);
									finish();
								}
							}
						});
				payWindow.showWindow(this);
			}
		} else if (requestCode == REQUEST_CODE_CLOSE) {
			// Both branches behave the same: clear the EPAY flag and finish.
			if (resultCode == RESULT_OK) {
				epayPending = false;
				finish();
			} else {
				epayPending = false;
				finish();
			}
		}
	}
}
