/*
 * Base ResponseCallback that turns bad result codes and request failures into toasts, so
 * subclasses only implement handleSuccess for responses whose result code passes the check in
 * OnSucess.
 */
package com.lorletor.user.helper;

import android.content.Context;
import android.text.TextUtils;

import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;

/**
 * 简单的网络请求接口回调类
 */
public abstract class SimpleResponseCallback extends ResponseCallback {

    public SimpleResponseCallback() {
        super();
    }

    public SimpleResponseCallback(Context context) {
        super(context);
    }

    @Override
    public void OnSucess(String json, String resultCode, String resultMessage) {
        // A result code that fails this equality check counts as an error: its message, or a
        // fallback when empty, is toasted and handleSuccess is never reached.
        if (!"".equalsIgnoreCase(resultCode)) {
            if (TextUtils.isEmpty(resultMessage)) {
                ToastUtil.show("");
            } else {
                ToastUtil.show(resultMessage);
            }
        } else {
            handleSuccess(json, resultCode, resultMessage);
        }
    }

    protected abstract void handleSuccess(String json, String resultCode, String resultMessage);

    @Override
    public void OnFail(String errorCode, String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) {
            ToastUtil.show("");
        } else {
            ToastUtil.show(errorMessage);
        }
    }
}
