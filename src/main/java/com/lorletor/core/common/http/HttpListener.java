/*
 * ResponseCallback subclass with both a no-argument constructor and a Context constructor, each
 * passed straight to the parent.
 */
package com.lorletor.core.common.http;

import android.content.Context;

/**
 * {@link NetManager} 的请求回调
 */
public abstract class HttpListener extends ResponseCallback {

    public HttpListener() {
        super();
    }

    public HttpListener(Context context) {
        super(context);
    }
}
