/*
 * Builds a WeChat pay request from order fields the caller already holds and hands it to the
 * WeChat client through its SDK; nothing here signs or checks the values.
 */
package com.lorletor.user.payway.wechat;

import com.lorletor.user.common.util.AppUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：把服务端下单返回的参数交给微信客户端，结果由 WXPayEntryActivity 接收
 */
public class WeChatPay {

	public static void pay(String appId, String partnerId, String prepayId, String packageValue,
						   String nonceStr, String timeStamp, String sign) {
		// A new API object is created on each call against the application context, then
		// registered under the same appId before the request is sent.
		IWXAPI api = WXAPIFactory.createWXAPI(AppUtils.getAppContext(), appId);
		api.registerApp(appId);

		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.packageValue = packageValue;
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;
		// The method returns right after sending, with no payment outcome.
		api.sendReq(req);
	}
}
