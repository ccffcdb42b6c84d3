/*
 * Object exposed to H5 pages in a `WebView`; methods marked `@JavascriptInterface` are callable
 * from page script.
 */
package com.lorletor.user.common.jsimpl;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.lorletor.core.common.util.ToastUtil;

/**
 * 与H5交互的接口
 */
public class ClientJSImpl {

    private Context context;

    public ClientJSImpl(Context context) {
        this.context = context;
    }

    public ClientJSImpl() {

    }

    /**
     * 去开处方单
     */
    @JavascriptInterface
    public void goToPrescribeWithUserId(String userId, String healthId) {
        // Only logs `userId`; `healthId` is received but not used here.
        Log.d("goToPrescribeWithUserId", userId);
    }

    public void showToast(String str) {
        ToastUtil.show(str);
    }

    @JavascriptInterface
    public String getUserPermission(String key) {
        // Returns "N" for every key.
        return "N";
    }

    @JavascriptInterface
    public String getUserPermission(String function, String status, String operate) {
        return "N";
    }

}
