/*
 * Object given to WebView JavaScript. Its getters return values fixed at construction. finish()
 * posts empty message 2 so the handler's thread can close the screen.
 */
package com.lorletor.user.common.js;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;

/**
 * 绑卡网页与客户端的接口: 网页取得下单数据, 完成时通知客户端关闭界面(消息2)
 */
public class JsBridge {

    private String orig;
    private String origSign;
    private String returnUrl;
    private String notifyUrl;
    private String url;
    private Handler handler;

    /**
     * context is accepted but not stored.
     */
    public JsBridge(Context context, String orig, String origSign, String returnUrl, String notifyUrl, String url,
                    Handler handler) {
        this.orig = orig;
        this.origSign = origSign;
        this.returnUrl = returnUrl;
        this.notifyUrl = notifyUrl;
        this.url = url;
        this.handler = handler;
    }

    @JavascriptInterface
    public String getOrig() {
        return orig;
    }

    @JavascriptInterface
    public String getOrigSign() {
        return origSign;
    }

    @JavascriptInterface
    public String getReturnUrl() {
        return returnUrl;
    }

    @JavascriptInterface
    public String getNotifyUrl() {
        return notifyUrl;
    }

    @JavascriptInterface
    public String getUrl() {
        return url;
    }

    @JavascriptInterface
    public void finish() {
        // JavaScript interface calls arrive on a WebView background thread. Posting to handler
        // moves the close onto the handler's looper.
        handler.sendEmptyMessage(2);
    }
}
