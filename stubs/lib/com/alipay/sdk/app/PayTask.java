/*
 * Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (not served by any registry here). It
 * answers as a phone where no payment goes through: pay() comes back unpaid, in the SDK's result
 * form "resultStatus={6001};memo={...};result={}" (6001: the payment was not made), and no Alipay
 * account is found.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={Alipay is not available};result={}";
    }

    public boolean checkAccountIfExist() {
        return false;
    }

    public String getVersion() {
        return "none";
    }
}
