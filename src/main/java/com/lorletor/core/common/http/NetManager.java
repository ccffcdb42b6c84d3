/*
 * Subclass of HttpRequest whose post passes url, body and mode unchanged to the inherited request;
 * both constructors only forward to the superclass.
 */
package com.lorletor.core.common.http;

/**
 * 网络请求, 回调为 {@link HttpListener}
 */
public class NetManager extends HttpRequest {

    /** 请求方式, 同 {@link HttpRequest#DEFAULT_MODE} */
    public static final int PORT_1 = DEFAULT_MODE;

    public NetManager() {
        super();
    }

    public NetManager(HttpListener listener) {
        super(listener);
    }

    public void post(String url, String body, int mode) {
        request(url, body, mode);
    }
}
