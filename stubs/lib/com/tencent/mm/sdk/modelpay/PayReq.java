/*
 * Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served by any registry here): a payment
 * request to the WeChat app (IWXAPI.sendReq), made of the fields the platform's pay order hands back.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
