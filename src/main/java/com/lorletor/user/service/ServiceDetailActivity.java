/*
 * Shows one service package and lets the user share it, choose optional add-on items and place an
 * order. `init` reads the intent extras and sets which sections are visible. `initData` builds
 * `orderStateCallback` and fetches the share link. Each `onResume` asks the server whether the
 * user may order, and a SUCCESS reply goes to `handleDetailResponse`. That method parses
 * `serviceDetail` once, renders it and wires the order button. Choosing add-ons in the popup
 * changes `selectedProducts` and adds to or subtracts from the prices stored on `serviceDetail`.
 * `placeOrder` then creates free orders directly or routes paid ones to the must-fill or order
 * screen.
 */
package com.lorletor.user.service;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.JsonParser;
import com.lorletor.core.common.util.Logger;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UserApplication;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.ViewUtil;
import com.lorletor.user.helper.NoticePopup;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.mine.OrderDetailActivity;
import com.lorletor.user.mine.bean.PayWayItem;
import com.lorletor.user.service.widget.SharePopupWindow;
import com.lorletor.user.service.widget.StarRatingHelper;
import com.lorletor.user.service.model.NeedMsgVo;
import com.lorletor.user.service.model.ProductUpDet;
import com.lorletor.user.service.model.ServiceDetail;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务详情页
 */
public class ServiceDetailActivity extends BaseActivity {

    /**
     * Parsed from the first successful status response and reused afterwards, since
     * `handleDetailResponse` only parses while this is null. Its `salePrice` and `markPrice` are
     * running totals: `updateSelectedProducts` adds and subtracts add-on prices on them in place.
     */
    private ServiceDetail serviceDetail;

    /**
     * Its height is set to 40% of the screen width by `adjustTopImageHeight`.
     */
    @ViewId(R.id.iv_service_showimg)
    private ImageView ivTop;
    @ViewId(R.id.ll_provider)
    private LinearLayout llProvider;
    @ViewId(R.id.tv_servicedet_deadline)
    private TextView tvDeadLine;
    @ViewId(R.id.tv_servicedet_trueprice)
    private TextView tvOldPrice;//原价
    @ViewId(R.id.tv_servicedet_provider)
    private TextView tvProvider;
    @ViewId(R.id.tv_servicedet_provider_org)
    private TextView tvProviderOrg;
    @ViewId(R.id.tv_servicedet_saleprice)
    private TextView tvSalePrcie;
    @ViewId(R.id.rl_service_introteam)
    private RelativeLayout rlIntroTeam;
    @ViewId(R.id.tv_introduce)
    private TextView tvIntroduce;
    @ViewId(R.id.ll_servicedet_shifty)
    private LinearLayout llShifty; // 选中的检查列表
    @ViewId(R.id.ll_servicedet_deadline)
    private LinearLayout llDeadline;
    @ViewId(R.id.ll_servicedet_constant)
    private LinearLayout llConstant; // 必选检查列表
    @ViewId(R.id.rl_servicedet_check)
    private RelativeLayout rlCheck; // 可选检查条目
    @ViewId(R.id.rl_sub_title)
    private RelativeLayout rlSubTitle;
    @ViewId(R.id.ll_service_rank)
    private LinearLayout llRank; // 评价星标集合
    @ViewId(R.id.wb_servicedet_intro)
    private WebView webView; // 产品介绍
    @ViewId(R.id.btn_order)
    private Button btnOrder; // 立即下单
    @ViewId(R.id.rl_provider) // 主服务提供方所在的layout,用来计算显示内容的宽度
    private RelativeLayout rl_provider;

    private String serviceId; // 服务id
    private String subClassify; // 服务分类
    private String productName; // 传入的产品名称，可能为空

    /**
     * Optional items confirmed in the popup. Membership decides whether an item's price is already
     * counted in `serviceDetail`'s totals. Lookups use `contains` and `remove`, so they rely on
     * `ProductUpDet` equality. The list is cleared when the detail is first parsed.
     */
    private List<ProductUpDet> selectedProducts = new ArrayList<>(); // 选中的可选服务
    // 判断能否订购的回调
    private ResponseCallback orderStateCallback;
    /**
     * Return code of the latest `prePlaceOrder` reply. The order button only proceeds when it is
     * "SUCCESS", so taps before the first reply arrives do nothing.
     */
    private String orderStatus;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the order status and button state are
        // refreshed. It needs `orderStateCallback` from `initData` and `serviceId` from `init` to
        // be set already.
        ServiceApi.prePlaceOrder(orderStateCallback, serviceId, userId + "");
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_servicedet;
    }

    @Override
    protected void init() {
        UserApplication.getInstance().addActivity(this);
        imageLoader = ImageLoader.getInstance();
        // The same banner drawable is passed for all three image-state slots.
        displayOptions = LoaderOption.getOptions(R.drawable.img_banner_detailed,
                R.drawable.img_banner_detailed, R.drawable.img_banner_detailed);

        // `setFlags` replaces every paint flag, which clears anti-aliasing; the next line turns it
        // back on.
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);  //原价的中划线标记
        tvOldPrice.getPaint().setAntiAlias(true);  // 抗锯齿

        productName = getIntent().getStringExtra("productName");
        serviceId = getIntent().getStringExtra("serviceId");
        subClassify = getIntent().getStringExtra("subClassify");

        // Only the value "0" hides the team intro, deadline, subtitle, optional and mandatory item
        // sections and the rating. Any other value, null included, shows them all.
        if (subClassify != null && "0".equals(subClassify)) {
            tvIntroduce.setText("介绍");
            rlIntroTeam.setVisibility(View.GONE);
            llDeadline.setVisibility(View.GONE);
            rlSubTitle.setVisibility(View.GONE);
            rlCheck.setVisibility(View.GONE);
            llConstant.setVisibility(View.GONE);
            llRank.setVisibility(View.GONE);
        } else {
            tvIntroduce.setText("服务介绍");
            rlIntroTeam.setVisibility(View.VISIBLE);
            llDeadline.setVisibility(View.VISIBLE);
            rlSubTitle.setVisibility(View.VISIBLE);
            rlCheck.setVisibility(View.VISIBLE);
            llConstant.setVisibility(View.VISIBLE);
            llRank.setVisibility(View.VISIBLE);
        }

        // This title is temporary. `handleDetailResponse` later sets the combo name, or "服务详情"
        // when that name is empty.
        viewHeadBar.setTitle(TextUtils.isEmpty(productName) ? "服务详情" : productName);

        adjustTopImageHeight();
    }

    private void adjustTopImageHeight() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        // Truncated to int. For example, a 1080 px wide screen gives a 432 px tall image.
        int height = (int) (point.x * 0.4);
        ViewGroup.LayoutParams params = ivTop.getLayoutParams();
        params.height = height;
        ivTop.setLayoutParams(params);
    }

    @Override
    protected void onClickRight() {
        // `shareUrl` can still be null if `loadShareUrl` has not succeeded; the share icon is only
        // set on that success.
        SharePopupWindow shareWindow = new SharePopupWindow(thisContext) {
            @Override
            protected void shareLink() {
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the link with a null label and shows no confirmation.
                cmb.setPrimaryClip(ClipData.newPlainText(null, shareUrl));
            }

            @Override
            protected void shareQrCode() {
                if (serviceDetail != null) {
                    // `salePrice` here includes any add-on prices already confirmed in the popup.
                    Navigator.openQrCode(thisContext,
                            shareUrl, serviceDetail.comboName, serviceDetail.salePrice);//分享带有价格
                } else {
                    ToastUtil.show("数据异常");
                }
            }

            @Override
            public void shareWechat() {
                // Only this WeChat path dismisses the window after sharing; `shareFriends` leaves
                // it open.
                shareTo(wechatShareKey);
                dismiss();
            }

            @Override
            public void shareFriends() {
                shareTo(friendsShareKey);
            }
        };
        shareWindow.showAtLocation(viewHeadBar, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Set only by a successful `loadShareUrl`; the response data string is used as the URL itself.
     */
    private String shareUrl = null;

    /**
     * 获取服务详情访问链接
     */
    private void loadShareUrl(String detailId) {
        // Called once from `initData` with `serviceId`, not on every resume. Success also shows
        // the share icon in the head bar.
        ServiceApi.shareProduct(new SimpleResponseCallback(thisContext) {
            @Override
            protected void handleSuccess(String dataJson, String message, String ret) {
                shareUrl = dataJson;
                viewHeadBar.setRightImageView(R.drawable.ic_share);
            }
        }, detailId, userId);
    }

    /**
     * Because these are constant variables, `shareTo` can use them as switch case labels.
     */
    private final String wechatShareKey = "wechat";
    private final String friendsShareKey = "friends";

    private void shareTo(String orientation) {
        // Only success is reported to the user; errors and cancellations are ignored.
        UMShareListener umShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                ToastUtil.show("分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {

            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {

            }
        };

        if (serviceDetail == null) {
            ToastUtil.show("数据异常");
            return;
        }
        ShareAction shareAction = new ShareAction(thisContext);
        shareAction.withTitle(serviceDetail.comboName).withText(serviceDetail.productDes).withTargetUrl(shareUrl)
                .setCallback(umShareListener);
        // The service image is used only when it is a non-empty, valid URL; otherwise the launcher
        // icon is shared.
        if (!TextUtils.isEmpty(serviceDetail.img) && URLUtil.isValidUrl(serviceDetail.img)) {
            shareAction.withMedia(new UMImage(AppConfig.appContext, serviceDetail.img));
        } else {
            shareAction.withMedia(new UMImage(AppConfig.appContext, R.mipmap.ic_launcher));
        }

        // An unknown key builds the share action but never calls `share()`.
        switch (orientation) {
            case wechatShareKey:
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN).share();
                break;
            case friendsShareKey:
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The listeners for the two layouts and the order button are attached in
        // `handleDetailResponse`, only after `serviceDetail` is non-null. That is why
        // `serviceDetail` is not checked before `mainProviderDes` is read.
        switch (v.getId()) {

            case R.id.rl_servicedet_check: // 多选

                showMulChoicePopup(btnOrder);

                break;
            case R.id.rl_service_introteam:

                showTeamIntro(rlIntroTeam, serviceDetail.mainProviderDes);

                break;

            case R.id.btn_order: // 立即订购

                // 服务状态判断：只有状态为SUCCESS时才能下单
                if ("SUCCESS".equals(orderStatus)) {
                    if (serviceDetail != null) {
                        placeOrder();
                    } else {
                        ToastUtil.show(getString(R.string.data_exception));
                    }
                }

                break;

        }
    }

    /**
     * 点击订购
     */
    private void placeOrder() {
        // A zero price means a free service, which skips the order screens and creates the order
        // at once.
        Double salePrice = new Double(serviceDetail.salePrice);
        if (new Double("0.0").equals(salePrice)) {
            // 免费服务直接下单
            createOrder(serviceDetail);
        } else {
            // The server is asked for required information only when at least one optional item is
            // selected or mandatory items exist. Otherwise the order screen opens directly.
            if (selectedProducts.size() != 0 || (serviceDetail.isMustYes != null && serviceDetail.isMustYes.size() > 0)) {
                // Holds the product ids of the selected optional items followed by the mandatory
                // ones. An id in both lists would appear twice.
                JSONArray array = new JSONArray();
                for (ProductUpDet pro : selectedProducts) {
                    array.put(pro.productId);
                }
                if (serviceDetail.isMustYes != null && serviceDetail.isMustYes.size() > 0) {
                    for (ProductUpDet det : serviceDetail.isMustYes) {
                        array.put(det.productId);
                    }
                }
                ServiceApi.getNeedMsgs(new ResponseCallback(thisContext) {
                    @Override
                    public void OnSucess(String dataJson, String retCode, String retMessage) {
                        // A reply that arrives but does not return SUCCESS is shown as a data
                        // error, not a network error.
                        if (!"SUCCESS".equals(retCode)) {
                            ToastUtil.show(getString(R.string.data_exception));
                        } else {
                            List<NeedMsgVo> dataNeedMsg = ServiceApi.parseNeedMsgList(dataJson);
                            // If the server lists details the user must fill in, they are attached
                            // to `serviceDetail` and the must-fill screen opens. A null or empty
                            // list goes straight to the order screen.
                            if (dataNeedMsg != null && dataNeedMsg.size() > 0) {
                                serviceDetail.dataNeedMsg = dataNeedMsg;
                                Navigator.openMustFillService(thisContext, serviceDetail, serviceId);
                            } else {
                                Navigator.openOrder(thisContext, serviceDetail, serviceId);
                            }
                        }
                    }

                    @Override
                    public void OnFail(String retCode, String retMessage) {
                        Logger.log("TEST", "retCode:" + retCode + "  retMessage:" + retMessage);
                        ToastUtil.show("亲，网络好像出现了问题");
                    }
                }, array);
            } else {
                Navigator.openOrder(thisContext, serviceDetail, serviceId);
            }
        }
    }

    /**
     * The booking date is today in the device's default time zone, for example "2024-05-01" in the
     * yyyy-MM-dd pattern. On success the new order's id is read with `optString`, which gives an
     * empty string if the key is absent.
     */
    private void createOrder(ServiceDetail serviceDetail) {
        // 免费服务,订单直接创建

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        long l = System.currentTimeMillis();
        final String bookServiceDate = sdf1.format(new Date(l));

        ServiceApi.placeOrderWithDetail(new SimpleResponseCallback(thisContext) {
            @Override
            protected void handleSuccess(String dataJson, String message, String ret) {
                try {
                    JSONObject data = new JSONObject(dataJson);
                    String orderId = data.optString("orderId");
                    Intent intent = new Intent(context, OrderDetailActivity.class);
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                    // `finish` does not stop this method, so the broadcast on the next line is
                    // still sent after the detail screen is started.
                    finish();
                    sendBroadcast(new Intent().setAction("buy_service_success"));
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show("订购失败");
                }
            }
        }, serviceDetail, serviceId, userId, bookServiceDate, null);
    }

    /**
     * 设置页面显示内容
     */
    private void showServiceDetail(ServiceDetail serviceDetail) {
        // 设置图片
        if (!TextUtils.isEmpty(serviceDetail.img) && URLUtil.isValidUrl(serviceDetail.img)) {
            // Invalid or empty image URLs leave the placeholder banner in place.
            imageLoader.displayImage(serviceDetail.img, ivTop, displayOptions);
        }
        // 设置service name
        if (TextUtils.isEmpty(productName) && !TextUtils.isEmpty(serviceDetail.comboName)) {
            viewHeadBar.setTitle(serviceDetail.comboName);
        }
        // 设置价格
        try {
            // The catch falls back to the same price text, so the display never stays empty when
            // the comparison fails.
            Double salePrice = new Double(serviceDetail.salePrice);
            if (new Double("0.0").equals(salePrice)) {
                tvSalePrcie.setText("免费");
            } else {
                tvSalePrcie.setText("￥" + serviceDetail.salePrice + "元");
            }
        } catch (Exception e) {
            e.printStackTrace();
            tvSalePrcie.setText("￥" + serviceDetail.salePrice + "元");
        }
        // 设置时间
        tvDeadLine.setText(serviceDetail.comboBillWayNum + serviceDetail.comboBillWayName);
        // 设置原价
        tvOldPrice.setText("原价：￥" + serviceDetail.markPrice + "元");
        // 设置服务提供方
        tvProvider.setText("" + serviceDetail.mainProviderName);
        // When `orgName` is empty, the label keeps whatever text it had before.
        if (!TextUtils.isEmpty(serviceDetail.orgName)) {
            tvProviderOrg.setText("（" + serviceDetail.orgName + "）");
        }

        //如果服务提供方和括号里的内容太长，则启用新的TextView来显示括号里的内容
        if (ViewUtil.measureWidth(rl_provider) > AppUtils.dpToPx(250)) {
            tvProviderOrg.setVisibility(View.GONE);
            tvProviderOrg = new TextView(thisContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            params.topMargin = AppUtils.dpToPx(3);
            tvProviderOrg.setTextSize(11);
            tvProviderOrg.setTextColor(getResources().getColor(R.color.gray_9));
            if (!TextUtils.isEmpty(serviceDetail.orgName)) {
                tvProviderOrg.setText("（" + serviceDetail.orgName + "）");
            }
            llProvider.addView(tvProviderOrg, params);
        } else {
            // The row fits, so the org name stays inline on the same line.
            tvProviderOrg.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(serviceDetail.orgName)) {
                tvProviderOrg.setText("（" + serviceDetail.orgName + "）");
            }
        }

        // 设置评价星标
        StarRatingHelper.renderStars(serviceDetail.grade, llRank);
        // 设置产品介绍
        webView.loadDataWithBaseURL("", serviceDetail.productDes + "", "text/html", "UTF-8", "");

    }

    @Override
    protected void initData() {
        // Stores every return code in `orderStatus`, then renders only on SUCCESS. Any other code
        // greys the button and labels it "[不能订购]", with font sizes converted from dp to pixels.
        orderStateCallback = new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String dataJson, String retCode, String retMessage) {
                orderStatus = retCode;
                if ("SUCCESS".equals(retCode)) {
                    handleDetailResponse(dataJson);
                } else {
                    btnOrder.setBackgroundColor(getResources().getColor(R.color.gray_c));
                    btnOrder.setText(Html.fromHtml("<font size=" + String.valueOf(AppUtils.dpToPx(15)) + " color='#ffffff'>立即订购</font>" +
                            "&nbsp<font size=" + String.valueOf(AppUtils.dpToPx(10)) + " color='#ffffff'>[不能订购]</font>"));
                }
            }

            @Override
            public void OnFail(String retCode, String retMessage) {
                ToastUtil.show("亲，网络好像出现了问题");
            }
        };
        // Fetched once per activity creation; the share link does not change across resumes.
        loadShareUrl(serviceId);
    }

    /**
     * Sets the order button first, then parses the detail on the first call only, then renders. It
     * runs on every successful resume reply.
     */
    protected void handleDetailResponse(String dataJson) {
        try {
            JSONObject json = new JSONObject(dataJson);
            //重新刷新订单列表后，判断是否能订购
            String haveOrderService = PrefsUtils.getString("haveOrderService", (String) null);
            // A stored "haveOrderService" flag that is present and not "N" greys the button
            // without attaching a listener, so taps do nothing.
            if (haveOrderService != null && !"N".equals(haveOrderService)) {
                btnOrder.setBackgroundColor(getResources().getColor(R.color.gray_c));
                btnOrder.setText(Html.fromHtml("<font size=" + String.valueOf(AppUtils.dpToPx(15)) + " color='#ffffff'>立即订购</font>" +
                        "&nbsp<font size=" + String.valueOf(AppUtils.dpToPx(10)) + " color='#ffffff'>[不能订购]</font>"));
            } else {
                // `optInt` returns 0 when the key is missing, so an absent `service_status`
                // enables ordering just as 0 does. Values 1 to 3 grey the button and show
                // `alert_msg` on tap. Any other value leaves the button as it is.
                int status = json.optInt("service_status");
                final String alertMsg = json.optString("alert_msg");
                switch (status) {
                    case 0:
                        btnOrder.setOnClickListener(this);
                        break;
                    case 1:
                    case 2:
                    case 3:
                        btnOrder.setBackgroundColor(getResources().getColor(R.color.gray_c));
                        btnOrder.setText(Html.fromHtml("<font size=" + String.valueOf(AppUtils.dpToPx(15)) + " color='#ffffff'>立即订购</font>" +
                                "&nbsp<font size=" + String.valueOf(AppUtils.dpToPx(10)) + " color='#ffffff'></font>"));
                        btnOrder.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                new NoticePopup(thisContext, alertMsg, 2).showAtLocation(btnOrder, Gravity.CENTER, 0, 0);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
            // The detail comes from the "data" object, while `grade` and `orgName` are read from
            // the top level of the reply. If "data" or "payWayList" is missing, `toString` on the
            // null result throws, the catch shows a toast and `serviceDetail` stays null.
            if (serviceDetail == null) {
                String serviceDetailDate = json.optJSONObject("data").toString();
                String payWayListDate = json.optJSONArray("payWayList").toString();
                serviceDetail = JsonParser.parseObject(serviceDetailDate, ServiceDetail.class);
                int grade = json.optInt("grade");
                String orgName = json.optString("orgName");
                serviceDetail.grade = grade;
                serviceDetail.orgName = orgName;
                serviceDetail.payWayList = JsonParser.parseList(payWayListDate, PayWayItem.class);
                viewHeadBar.setTitle(TextUtils.isEmpty(serviceDetail.comboName) ? "服务详情" : serviceDetail.comboName);
                // Clears add-on selections left over from an earlier parse so they cannot be
                // counted twice.
                selectedProducts.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(getString(R.string.data_exception));
        }

        ServiceDetail dt = serviceDetail;
        // After a failed parse, serviceDetail stays null so the next response parses it again.
        // Nothing is rendered in that case.
        if (dt == null) {
            return;
        }

        showServiceDetail(dt);

        // Attached only after a successful parse, which lets `onClick` use `serviceDetail` without
        // a null check.
        rlIntroTeam.setOnClickListener(this);

        // The optional-items entry is hidden when there are no optional items; otherwise tapping
        // it opens the popup.
        if (dt.isMustNo == null || dt.isMustNo.size() <= 0) {
            rlCheck.setVisibility(View.GONE);

        } else {
            rlCheck.setOnClickListener(this);
        }

        List<ProductUpDet> mustChecks = dt.isMustYes;
        int cSize = mustChecks == null ? 0 : mustChecks.size();
        if (cSize > 0) {
            // Cleared before refilling because this method runs on every resume, and the rows
            // would otherwise be appended again.
            llConstant.removeAllViews();
            addProductItems(llConstant, serviceDetail.isMustYes, false);
        }

    }

    /**
     * 多选窗口
     */
    private void showMulChoicePopup(View parent) {
        // 记录选中状态
        final List<Boolean> checkStates = buildCheckStates(serviceDetail.isMustNo);
        // 初始化多选窗口
        View v = View.inflate(thisContext, R.layout.pop_mulchoice, null);
        // A snapshot of each item's `isCheck` taken before editing lets Cancel restore it. Row
        // taps change `isCheck` directly on the items.
        final PopupWindow popup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
        popup.setContentView(v);
        // Outside touches do not close it, so only the Cancel and Confirm buttons decide whether
        // edits are kept.
        popup.setOutsideTouchable(false);
        final LinearLayout llChoiceProduct = (LinearLayout) v.findViewById(R.id.ll_pop_choice);

        TextView cancel = (TextView) v.findViewById(R.id.iv_pop_cancel);
        TextView sure = (TextView) v.findViewById(R.id.iv_pop_sure);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the snapshot by index. If `isMustNo` is null, the popup is not
                // dismissed.
                List<ProductUpDet> products = serviceDetail.isMustNo;
                if (products != null) {
                    try {
                        for (int i = 0, len = products.size(); i < len; i++) {
                            products.get(i).isCheck = checkStates.get(i);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    popup.dismiss();
                }
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds the selected-item rows, updates the totals, then re-renders so the new
                // prices show.
                llShifty.removeAllViews();
                updateSelectedProducts();
                addProductItems(llShifty, selectedProducts, false);
                showServiceDetail(serviceDetail);
                popup.dismiss();
            }
        });
        // 添加可选检查
        addProductItems(llChoiceProduct, serviceDetail.isMustNo, true);
        popup.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 更新选中的可选服务集合，并同步调整价格
     */
    protected void updateSelectedProducts() {
        // For each optional item, an unchecked item that was selected is removed and its prices
        // subtracted. A checked item not yet selected is added and its prices added. For example,
        // with a base sale price of 100 and item A at 20, checking A gives 120. Confirming again
        // changes nothing, and unchecking A returns to 100. Any exception, such as a null
        // `isMustNo`, is swallowed.
        try {
            for (int i = 0, len = serviceDetail.isMustNo.size(); i < len; i++) {
                if (!serviceDetail.isMustNo.get(i).isCheck) {
                    if (selectedProducts.remove(serviceDetail.isMustNo.get(i))) {
                        serviceDetail.salePrice -= serviceDetail.isMustNo.get(i).salePrice;
                        serviceDetail.markPrice -= serviceDetail.isMustNo.get(i).marketPrice;
                    }
                    continue;
                }
                if (!selectedProducts.contains(serviceDetail.isMustNo.get(i))) {
                    selectedProducts.add(serviceDetail.isMustNo.get(i));
                    serviceDetail.salePrice += serviceDetail.isMustNo.get(i).salePrice;
                    serviceDetail.markPrice += serviceDetail.isMustNo.get(i).marketPrice;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 团队介绍窗口
     */
    private void showTeamIntro(RelativeLayout clickParent, String teamIntro) {
        // Does nothing for an empty intro. It reuses the multi-choice layout with its buttons
        // hidden, and a tap anywhere on it closes the popup.
        if (!TextUtils.isEmpty(teamIntro)) {
            View v = View.inflate(thisContext, R.layout.pop_mulchoice, null);
            final PopupWindow popup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.transparent));
            popup.setContentView(v);
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
            final LinearLayout llChoiceProduct = (LinearLayout) v.findViewById(R.id.ll_pop_choice);

            RelativeLayout rl = (RelativeLayout) v.findViewById(R.id.rl_pop_btn);
            rl.setVisibility(View.GONE);

            TextView title = (TextView) v.findViewById(R.id.tv_pop_title);
            title.setText("团队介绍");

            TextView tvContent = new TextView(thisContext);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.leftMargin = AppUtils.dpToPx(15);
            params.rightMargin = AppUtils.dpToPx(15);
            tvContent.setTextSize(14);
            tvContent.setTextColor(getResources().getColor(R.color.gray_b1));
            llChoiceProduct.addView(tvContent, params);
            // The intro text is parsed as HTML before display.
            tvContent.setText(Html.fromHtml(teamIntro));

            popup.showAtLocation(clickParent, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 将服务列表添加到布局中
     */
    private void addProductItems(LinearLayout parent, List<ProductUpDet> products, boolean isChoice) {
        // `products` must be non-null.
        for (int i = 0, len = products.size(); i < len; i++) {
            ProductUpDet product = products.get(i);
            int billWayNum = 0;
            try {
                // A null or non-numeric count stays at 0.
                billWayNum = Integer.parseInt(product.billWayNum);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            // A positive count is prefixed to the unit, so "3" and "次" give "3次". A zero, negative
            // or unparseable count shows the unit alone.
            String status = billWayNum > 0 ? product.billWayNum + product.billWayName : product.billWayName;
            addProductItem(parent, product.productName, status, i, isChoice);
        }
    }

    /**
     * 添加单个服务
     */
    private void addProductItem(LinearLayout parent, String porductName, String status, final int index,
                                final boolean isChoice) {
        // `index` is the item's position in the list passed in. Choice rows read and toggle
        // `serviceDetail.isMustNo` at that index, so choice rows must be built from that list.
        View proV = View.inflate(thisContext, R.layout.item_patientservice_det, null);
        parent.addView(proV);
        final View ivCheck = proV.findViewById(R.id.iv_serveritem_check);
        if (isChoice) {

            proV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = serviceDetail.isMustNo.get(index).isCheck;
                    if (isChecked) {
                        ivCheck.setVisibility(View.INVISIBLE);
                    } else {
                        ivCheck.setVisibility(View.VISIBLE);
                    }
                    serviceDetail.isMustNo.get(index).isCheck = !isChecked;
                }
            });

            if (serviceDetail.isMustNo.get(index).isCheck) {
                ivCheck.setVisibility(View.VISIBLE);
            } else {
                ivCheck.setVisibility(View.INVISIBLE);
            }

        }

        // The first row hides its divider line so that the list starts without one.
        if (index == 0) {
            proV.findViewById(R.id.serveritem_line).setVisibility(View.GONE);
        } else {
            proV.findViewById(R.id.serveritem_line).setVisibility(View.VISIBLE);
        }

        TextView tvName = (TextView) proV.findViewById(R.id.tv_serveritem_proname);
        TextView tvStatus = (TextView) proV.findViewById(R.id.tv_serveritem_prostatus);

        // Concatenation makes a null name show as the text "null".
        tvName.setText("" + porductName);
        tvStatus.setText("" + status);
    }

    /**
     * 创建记录多选选中状态的集合
     */
    protected List<Boolean> buildCheckStates(List<ProductUpDet> products) {
        // Returns an empty list for null or empty input; otherwise entry i holds item i's
        // `isCheck` value.
        List<Boolean> checkStates = new ArrayList<>();
        if ((products != null) && (products.size() > 0)) {
            for (int i = 0, len = products.size(); i < len; i++) {
                checkStates.add(products.get(i).isCheck);
            }
        }
        return checkStates;
    }
}
