/*
 * Base HTTP callback that shows the server message, or a generic retry message, as a toast for any
 * failure. Subclasses receive only responses whose return code is exactly SUCCESS, through
 * onBusinessSuccess.
 */
package com.lorletor.user.helper;

import android.content.Context;
import android.text.TextUtils;

import com.lorletor.core.common.http.HttpListener;
import com.lorletor.core.common.util.ToastUtil;

public abstract class HttpListenerImpl extends HttpListener {

    public HttpListenerImpl() {
        super();
    }

    public HttpListenerImpl(Context context) {
        super(context);
    }

    @Override
    public void OnSucess(String result, String retCode, String retMessage) {
        // The match is exact and case-sensitive. A null code counts as a failure because the
        // comparison is made on the literal.
        if (!"SUCCESS".equals(retCode)) {
            // A null or empty message falls back to the generic retry toast.
            if (TextUtils.isEmpty(retMessage)) {
                ToastUtil.show("网络请求失败，请稍后重试。");
            } else {
                ToastUtil.show(retMessage);
            }
        } else {
            onBusinessSuccess(result, retCode, retMessage);
        }
    }

    @Override
    public void OnFail(String retCode, String retMessage) {
        if (TextUtils.isEmpty(retMessage)) {
            ToastUtil.show("网络请求失败，请稍后重试。");
        } else {
            ToastUtil.show(retMessage);
        }
    }

    /**
     * Called only when retCode equals SUCCESS. Subclasses never see failed responses here.
     */
    protected abstract void onBusinessSuccess(String result, String retCode, String retMessage);

}
