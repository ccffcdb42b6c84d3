/*
 * ResponseCallback that must be built with a Context, adding nothing of its own.
 */
package com.lorletor.core.common.http;

import android.content.Context;

/**
 * 网络请求回调
 */
public abstract class HttpCallback extends ResponseCallback {

    public HttpCallback(Context context) {
        super(context);
    }
}
