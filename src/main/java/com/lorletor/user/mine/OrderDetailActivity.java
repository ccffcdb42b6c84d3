/*
 * Shows one order, fetched by the "orderId" intent extra, lets the user pick one payment way from
 * a server-supplied list, and starts payment for it. init loads the payment ways and wires the
 * list and buttons; onResume loads the order (unless a pending pay window only needs updating),
 * and loadOrder, parseOrder and bindOrderViews fill the views and choose which controls are
 * visible from the order status. The pay button calls startPay, which posts orderId and
 * selectedPayCode and branches on the same code: WeChatPay, an Alipay helper, an agreement screen
 * or SelectPayWayWindow for "EPAY", or a PayPopupWindow for "QYZF". Status "3" makes the handler
 * reload the order up to three times; a WeChat response arriving over EventBus reports success to
 * the server.
 */
package com.lorletor.user.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.Logger;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyListView;
import com.lorletor.user.UserApplication;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.mine.adapter.PayWayAdapter;
import com.lorletor.user.mine.bean.OrderBean;
import com.lorletor.user.mine.bean.PayWayItem;
import com.lorletor.user.payway.alipay.AlipayPayHelper;
import com.lorletor.user.payway.wechat.WeChatPay;
import com.lorletor.user.payway.papay.GoodsInfo;
import com.lorletor.user.payway.papay.PAPayAgreementActivity;
import com.lorletor.user.payway.papay.SelectPayWayWindow;
import com.lorletor.user.service.PayPopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {

    @ViewId(R.id.tv_order_name)
    private TextView tv_order_name;
    @ViewId(R.id.tv_order_num)
    private TextView tv_order_num;
    @ViewId(R.id.iv_order)
    private ImageView iv_order;
    @ViewId(R.id.tv_order_money)
    private TextView tv_order_money;
    @ViewId(R.id.tv_order_id)
    private TextView tv_order_id;
    @ViewId(R.id.tv_order_time)
    private TextView tv_order_time;
    @ViewId(R.id.tv_order_status)
    private TextView tv_order_status;

    @ViewId(R.id.tv_hop_name)
    private TextView tv_hop_name;
    @ViewId(R.id.tv_team)
    private TextView tv_team;
    @ViewId(R.id.tv_limit)
    private TextView tv_limit;

    /**
     * Display width in pixels from init; showPayWayPopup sizes its panel from it.
     */
    private float screenWidth;
    private float screenHeight;

    /**
     * Null until the first parseOrder; the "EPAY" and "QYZF" branches of startPay read its name
     * and money.
     */
    private OrderBean order;
    private String orderId;
    private Context context;
    @ViewId(R.id.OrderDetail_tvSubmit)
    private TextView mTvPay;
    @ViewId(R.id.tv_order_integral)
    private TextView mTvOrderIntegral;
    @ViewId(R.id.ActivityOrderDetail_llIntegral)
    private LinearLayout llIntegral;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    @ViewId(R.id.ActivityOrderDetail_llLoadingPayResult)
    private LinearLayout mLlLoadingPayResult;
    /**
     * Counts the delayed reloads scheduled while the order is in status "3"; it is never reset, so
     * one activity instance schedules at most three of them.
     */
    private int retryCount = 0;
    @ViewId(R.id.ActivityOrderDetail_llPayContainer)
    private LinearLayout mLlPayContainer;
    @ViewId(R.id.ActivityOrderDetail_tvRefresh)
    private TextView mTvRefresh;
    @ViewId(R.id.orderDetail_llPayWay)
    private MyListView mLlPayWay;

    /**
     * Rebuilt by showPayWays; the item click listener in init keeps at most one entry with
     * isChoosed set.
     */
    private List<PayWayItem> payWayItems;
    private PayWayAdapter payWayAdapter;
    private String payUrl;
    /**
     * Null when no payment way is chosen; set and cleared by the list click listener and read by
     * onClick and startPay.
     */
    private String selectedPayCode;
    /**
     * Created at the end of init; parseOrder sets its order id and the "EPAY" branch of startPay
     * adds name, price and sendOrderNo before it is passed to SelectPayWayWindow.
     */
    private GoodsInfo goodsInfo;
    private SelectPayWayWindow payWindow;
    /**
     * Kept from the "EPAY" response so onActivityResult can open the pay window once the agreement
     * screen returns.
     */
    private String payOrderNo;
    private final int agreementRequestCode = 1001;

    // 处理延时
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                loadOrder();
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.OrderDetail_tvSubmit:
                // A null or empty code means nothing is selected, so a toast asks the user to
                // choose first.
                if (selectedPayCode != null && !"".equals(selectedPayCode)) {
                    if (selectedPayCode.equals("ZFB")) {
                        startPay();
                    } else if (selectedPayCode.equals("WXZF")) {
                        // For "WXZF" payment only starts if the WeChat app is installed and
                        // supports the payment API; otherwise a toast explains why.
                        IWXAPI msgApi = WXAPIFactory.createWXAPI(AppUtils
                                .getAppContext(), null);
                        if (!msgApi.isWXAppInstalled()) {
                            ToastUtil.show("未安装微信");
                        } else if (!msgApi.isWXAppSupportAPI()) {
                            ToastUtil.show("当前版本的微信不支持支付功能");
                        } else {
                            startPay();
                        }
                    } else if (selectedPayCode.equals("EPAY")) {
                        // "EPAY" and "QYZF" start directly; a selected code outside the four known
                        // ones does nothing.
                        startPay();
                    } else if (selectedPayCode.equals("QYZF")) {
                        startPay();
                    }
                } else {
                    ToastUtil.show("请先选择支付方式！");
                }
                break;
            case R.id.ActivityOrderDetail_tvRefresh:
                loadOrder();
                break;
            default:

                break;
        }
    }

    /**
     * Requests the payment-way list with the argument "Y" and hands the raw response to
     * showPayWays; on failure only a toast is shown and the list stays unset.
     */
    private void loadPayWays() {
        ServiceApi.getPayWayList(new ResponseCallback(context) {
            @Override
            public void OnSucess(String data, String status, String msg) {
                showPayWays(data);
            }

            @Override
            public void OnFail(String errorCode, String errorMsg) {
                Toast.makeText(context, "获取数据失败，请稍后重试！",
                        Toast.LENGTH_LONG).show();
            }

        }, "Y");
    }

    /**
     * Parses a JSON array into unselected PayWayItem entries; an adapter is attached only when at
     * least one entry exists, an empty array shows the failure toast, and a parse error is only
     * logged, leaving payWayItems as an empty list.
     */
    protected void showPayWays(String data) {
        payWayItems = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jo = jsonArray.optJSONObject(i);
                PayWayItem item = new PayWayItem();
                item.payWayCode = jo.optString("payWayCode");
                item.payWayId = jo.optString("payWayId");
                item.payWayName = jo.optString("payWayName");
                item.isShowCheckBox = false;
                payWayItems.add(item);
            }
            if (payWayItems.size() > 0) {
                payWayAdapter = new PayWayAdapter(payWayItems, OrderDetailActivity.this);
                mLlPayWay.setAdapter(payWayAdapter);
            } else {
                Toast.makeText(context, "获取数据失败，请稍后重试！",
                        Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 弹出支付方式
     *
     */
    private void showPayWayPopup() {

        View popView = LayoutInflater.from(context).inflate(
                R.layout.pop_pay_way, null);
        LinearLayout ll_pay_way = (LinearLayout) popView
                .findViewById(R.id.ll_pay_way);
        ListView lv_pay_way = (ListView) popView.findViewById(R.id.lv_pay_way);
        lv_pay_way.setAdapter(new PayWayAdapter(payWayItems,
                OrderDetailActivity.this));

        // The cast applies to screenWidth before the integer arithmetic, so a 1080 px screen gives
        // 1080 * 4 / 5 = 864 px, and 1081 px also gives 864 because the division truncates.
        ll_pay_way.setLayoutParams(new LinearLayout.LayoutParams((int) screenWidth * 4 / 5, LinearLayout.LayoutParams.WRAP_CONTENT));


        final PopupWindow popupWindow = new PopupWindow(popView,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.transparent));

        popView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        // popupWindow消失
        popView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        // 给列表增加监听
        lv_pay_way.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped item's code decides the checks, but startPay then dispatches on
                // selectedPayCode.
                PayWayItem item = payWayItems.get(position);

                if (item.payWayCode.equals("ZFB")) {
                    popupWindow.dismiss();
                    startPay();
                } else if (item.payWayCode.equals("WXZF")) {

                    IWXAPI msgApi = WXAPIFactory
                            .createWXAPI(AppUtils.getAppContext(), null);
                    // For "WXZF" the popup stays open when WeChat is missing or unsupported, so
                    // the user can pick another way; the other branches dismiss it before starting
                    // payment.
                    if (!msgApi.isWXAppInstalled()) {
                        ToastUtil.show("未安装微信");
                    } else if (!msgApi.isWXAppSupportAPI()) {
                        ToastUtil.show("当前版本的微信不支持支付功能");
                    } else {
                        popupWindow.dismiss();
                        startPay();
                    }

                } else if (item.payWayCode.equals("EPAY")) {
                    popupWindow.dismiss();
                    startPay();
                }
            }
        });

        // 设置popupWindow位置
        popupWindow.showAtLocation(tv_order_name, Gravity.CENTER, 0, 0);

    }

    /**
     * 开始支付
     *
     */
    protected void startPay() {
        ServiceApi.choosePayWay(new ResponseCallback(context) {

            @Override
            public void OnSucess(String data, String status, String msg) {
                try {
                    JSONObject jo = new JSONObject(data);
                    // The response's "jsonParam" is itself a JSON string, parsed again to reach
                    // "payReq"; the payment result comes back as a BaseResp event handled in
                    // onEventMainThread.
                    if (selectedPayCode.equals("WXZF")) {// 微信支付
                        String jsonParam = jo.optString("jsonParam");
                        JSONObject jo1 = new JSONObject(jsonParam);
                        JSONObject jo2 = jo1.optJSONObject("payReq");
                        String appId = jo2.optString("appId");
                        String noncestr = jo2.optString("nonceStr");
                        String packageValue = jo2.optString("packageValue");
                        String prepayid = jo2.optString("prepayId");
                        String partnerId = jo2.optString("partnerId");
                        String timestamp = jo2.optString("timeStamp");
                        String sign = jo2.optString("sign");
                        WeChatPay.pay(appId, partnerId, prepayid,
                                packageValue, noncestr, timestamp, sign);
                    } else if (selectedPayCode.equals("ZFB")) {// 支付宝支付
                        payUrl = jo.optString("payUrl");
                        openPayUrl();
                    } else if (selectedPayCode.equals("EPAY")) {
                        String jsonParam = jo.optString("jsonParam");
                        JSONObject jo1 = new JSONObject(jsonParam);
                        String sendOrderNo = jo1.optString("sendOrderNo");
                        payOrderNo = jo.optString("orderNo");
                        // Price stays 0 when orderMoney is not a number, e.g. "99.00" gives 99.0
                        // while "abc" gives 0.
                        double price = 0;
                        try {
                            price = Double.parseDouble(order.orderMoney);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }

                        String userName = "" + UserInfoManager.getUserInfo().user.userId;
                        // The agreement flag is stored per user, e.g. user id 42 gives the key
                        // "epayAgreement_42"; bindOrderViews sets it to true once an order reaches
                        // status "3" or "5".
                        String key = "epayAgreement_" + userName;
                        boolean isSignAgreement = PrefsUtils.getBoolean(key, false);

                        goodsInfo.setName(order.orderName);
                        goodsInfo.setPrice(price);
                        goodsInfo.setSendOrderNo(sendOrderNo);

                        // With the agreement already accepted the pay window opens at once;
                        // otherwise the agreement screen is started for a result and
                        // onActivityResult continues.
                        if (isSignAgreement) {
                            payWindow = new SelectPayWayWindow(OrderDetailActivity.this, goodsInfo, payOrderNo);
                            payWindow.showWindow(OrderDetailActivity.this);
                        } else {
                            Intent intent = new Intent(OrderDetailActivity.this,
                                    PAPayAgreementActivity.class);
                            startActivityForResult(intent, agreementRequestCode);
                        }
                    } else if (selectedPayCode.equals("QYZF")) {
                        String jumpUrl = jo.optString("jumpUrl");
                        PayPopupWindow payPopup = new PayPopupWindow(thisContext);
                        // "?orderId=...&souceCode=android" is appended as written, so jumpUrl is
                        // expected to carry no query string of its own.
                        payPopup.setPayInfo(order.orderName, order.orderMoney, jumpUrl + "?orderId=" + orderId + "&souceCode=android")
                                .show();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(getString(R.string.errcode_cancel));
                }
            }

            @Override
            public void OnFail(String errorCode, String errorMsg) {
                ToastUtil.show(errorMsg);
            }

        }, orderId, selectedPayCode);
    }

    /**
     * 支付宝支付
     *
     */
    private void openPayUrl() {
        new AlipayPayHelper(thisContext, orderId) {

            @Override
            public void handleResult(String resultStatus) {

            }
        }.pay2(payUrl);
    }

    @Override
    protected void init() {
        context = this;
        // orderId is read before any request, since loadOrder and startPay both send it.
        orderId = getIntent().getStringExtra("orderId");
        String source = getIntent().getStringExtra("source");
        // Only when no "source" extra is given is the activity added to the application's activity
        // list.
        if (source == null || "".equals(source)) {
            UserApplication.getInstance().addActivity(this);
        }
        viewHeadBar.setTitle("订单详情");
        // Registration here is paired with unregister in onDestroy so onEventMainThread receives
        // WeChat responses only while the activity lives.
        EventBus.getDefault().register(this);
        imageLoader = ImageLoader.getInstance();
        imageOptions = LoaderOption.getOptions(R.drawable.icon_default_order_big,
                R.drawable.icon_default_order_big, R.drawable.icon_default_order_big);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);// 获取分辨率
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // The list request starts before goodsInfo is created below; parseOrder uses goodsInfo,
        // and it runs only from loadOrder calls made after init.
        loadPayWays();
        mTvRefresh.setOnClickListener(this);
        mTvPay.setOnClickListener(this);
        // Only "ZFB", "WXZF", "EPAY" and "QYZF" can be selected. Tapping the chosen item clears
        // the selection; tapping another clears every flag and selects it, e.g. with "ZFB" chosen,
        // tapping "WXZF" leaves only "WXZF" chosen and selectedPayCode "WXZF".
        mLlPayWay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PayWayItem payWayItem = payWayItems.get(position);
                String payWayCode = payWayItem.payWayCode;
                if (payWayCode.equals("ZFB") || payWayCode.equals("WXZF") || payWayCode.equals("EPAY") || payWayCode.equals("QYZF")) {
                    if (payWayItem.isChoosed) {
                        payWayItem.isChoosed = false;
                        selectedPayCode = null;
                    } else {
                        for (int i = 0; i < payWayItems.size(); i++) {
                            payWayItems.get(i).isChoosed = false;
                        }
                        payWayItem.isChoosed = true;
                        selectedPayCode = payWayItem.payWayCode;
                    }
                    payWayAdapter.updateDataSet(payWayItems);

                }
            }
        });

        goodsInfo = new GoodsInfo();
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_order_detail;
    }

    /**
     * Left empty; the order is loaded from onResume instead.
     */
    @Override
    protected void initData() {
    }

    /**
     * Fetches the order by orderId and passes the response to parseOrder; failure only shows a
     * toast and leaves the views as they were.
     */
    private void loadOrder() {
        ServiceApi.getMcOrder(new ResponseCallback(context) {

            @Override
            public void OnSucess(String data, String status, String msg) {
                parseOrder(data);
            }

            @Override
            public void OnFail(String errorCode, String errorMsg) {
                Toast.makeText(context, "获取数据失败，请稍后重试！",
                        Toast.LENGTH_LONG).show();
            }

        }, orderId);
    }

    /**
     * 解析数据
     *
     */
    protected void parseOrder(String data) {
        // A fresh OrderBean replaces the previous one on every load, so a JSON error leaves it
        // with unset fields and the views not rebound.
        order = new OrderBean();
        try {
            JSONObject jo = new JSONObject(data);
            JSONObject joOrder = jo.optJSONObject("order");
            JSONObject joUserService = jo.optJSONObject("userService");

            order.createTime = joOrder.optString("createTime");
            order.orderId = joOrder.optString("orderId");
            order.orderMoney = joOrder.optString("orderMoney");
            order.orderName = joOrder.optString("orderName");
            order.orderNo = joOrder.optString("orderNo");
            order.orderNum = joOrder.optString("orderNum");
            order.orderStatus = joOrder.optString("orderStatus");
            order.orderStatusName = joOrder.optString("orderStatusName");
            goodsInfo.setOrderId(joOrder.optString("orderId"));

            Logger.log("Test", "status:" + order.orderStatus + " name:" + order.orderStatusName);

            // "userService" is optional; without it every related field becomes an empty string,
            // so the views show only their fixed labels.
            if (joUserService != null) {
                order.billWayName = joUserService.optString("billWayName");
                order.billWayNum = joUserService.optString("billWayNum");
                order.beginTime = joUserService.optString("beginTime");
                order.endTime = joUserService.optString("endTime");
                order.imageUrl = joUserService.optString("imageUrl");
                order.orgName = joUserService.optString("orgName");
                order.providerName = joUserService.optString("providerName");
            } else {
                order.billWayName = "";
                order.billWayNum = "";
                order.beginTime = "";
                order.endTime = "";
                order.imageUrl = "";
                order.orgName = "";
                order.providerName = "";
            }

            bindOrderViews();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 绑定订单相关UI
     *
     */
    private void bindOrderViews() {
        tv_order_name.setText(order.orderName);
        tv_order_num.setText(order.orderNum);
        tv_hop_name.setText(order.orgName);
        tv_team.setText("医生团队：" + order.providerName);
        // Number and unit are joined with no separator, e.g. "3" and a unit name give "3" followed
        // directly by the unit.
        tv_limit.setText("服务期限：" + order.billWayNum + order.billWayName);
        if (!TextUtils.isEmpty(order.imageUrl)) {
            imageLoader.displayImage(order.imageUrl, iv_order, imageOptions);
        } else {
            iv_order.setImageResource(R.drawable.icon_default_order_big);
        }
        tv_order_money.setText("￥" + order.orderMoney + "元");
        tv_order_id.setText(order.orderNo);
        tv_order_time.setText(order.createTime);
        tv_order_status.setText(order.orderStatusName);

        // optString returns "" for a missing status, so these equals calls never receive null and
        // an empty status matches no branch.
        if (order.orderStatus.equals("1")) {
            mLlPayContainer.setVisibility(View.VISIBLE);
            mLlLoadingPayResult.setVisibility(View.GONE);
            mTvPay.setVisibility(View.VISIBLE);
            tv_order_status.setText("待支付");
        } else if (order.orderStatus.equals("3")) {
            mLlPayContainer.setVisibility(View.GONE);
            mTvPay.setVisibility(View.GONE);
            mLlLoadingPayResult.setVisibility(View.VISIBLE);
            tv_order_status.setText("支付成功，交易确认中");
            // Each status "3" load schedules a reload 5 s later while retryCount is below 3:
            // counts 0, 1 and 2 schedule reloads, and the fourth such load, with count 3, hides
            // the loading row and stops polling.
            if (retryCount < 3) {
                handler.sendEmptyMessageDelayed(1, 5000);
                retryCount++;
            } else {
                mLlLoadingPayResult.setVisibility(View.GONE);
            }


            // A status past payment marks the epay agreement as accepted for this user, so the
            // next "EPAY" payment skips the agreement screen.
            String key = "epayAgreement_" + UserInfoManager.getUserInfo().user.userId;
            PrefsUtils.putBoolean(key, true);
        } else if (order.orderStatus.equals("5")) {
            mLlPayContainer.setVisibility(View.GONE);
            mTvPay.setVisibility(View.GONE);
            mLlLoadingPayResult.setVisibility(View.GONE);
            tv_order_status.setText(order.orderStatusName);
            String key = "epayAgreement_" + UserInfoManager.getUserInfo().user.userId;
            PrefsUtils.putBoolean(key, true);
            ServiceApi.getOrderIntegral(new SimpleResponseCallback() {
                @Override
                protected void handleSuccess(String data, String status, String msg) {
                    try {
                        JSONObject jo = new JSONObject(data);
                        String integral = jo.optString("integral");
                        // The points row stays hidden unless the server returns a non-empty value,
                        // shown as the value followed by 分.
                        if (!TextUtils.isEmpty(integral)) {
                            llIntegral.setVisibility(View.VISIBLE);
                            mTvOrderIntegral.setText(integral + "分");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, orderId);
        }
    }

    /**
     * When SelectPayWayWindow has flagged an update, the open window is refreshed instead of
     * reloading the order; the flag is static and cleared here. Any other resume, including the
     * first after init, reloads the order.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (payWindow != null && SelectPayWayWindow.needUpdate) {
            payWindow.update();
            SelectPayWayWindow.needUpdate = false;
        } else {
            loadOrder();
        }

    }

    @Override
    protected void onDestroy() {
        if (payWindow != null && payWindow.isShowing()) {
            payWindow.dismiss();
        }
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 微信支付刷新
     *
     */
    @Subscribe
    public void onEventMainThread(BaseResp baseResp) {
        if (baseResp.errCode == 0) {
            ServiceApi.updateOrderStatus(orderId);
        }
    }

    /**
     * For the agreement request, resultCode 0 (RESULT_CANCELED) only logs, while -1 (RESULT_OK)
     * opens the pay window with the goodsInfo and payOrderNo kept from startPay.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == agreementRequestCode) {

            if (resultCode == 0) {
                Logger.log("OrderActivity", "未同意协议");
            } else if (resultCode == -1) {
                payWindow = new SelectPayWayWindow(OrderDetailActivity.this, goodsInfo, payOrderNo);
                payWindow.showWindow(OrderDetailActivity.this);
            }
        }
    }
}
