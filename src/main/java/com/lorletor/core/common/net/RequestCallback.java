/*
 * ResponseCallback subclass that adds no behaviour; its constructors pick the parent's setup
 * without a dialog or with a context and dialog.
 */
package com.lorletor.core.common.net;

import android.content.Context;

import com.lorletor.core.common.http.ResponseCallback;

/**
 * 网络请求回调, 可重写 OnStart / OnEnd 控制加载框
 */
public abstract class RequestCallback extends ResponseCallback {

    public RequestCallback() {
        super();
    }

    public RequestCallback(Context context) {
        super(context);
    }
}
