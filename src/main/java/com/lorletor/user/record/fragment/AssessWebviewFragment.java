/*
 * Shows, inside an embedded WebView, the page whose address is passed as the "url" argument. A
 * custom WebViewClient shows a loading dialog from the start of each page load until it finishes.
 * The same client keeps clicked links inside this view and cancels any load that reports an SSL
 * error. The settings turn on JavaScript, DOM storage and multiple windows, and set the cache mode
 * so pages are not loaded from the cache.
 */
package com.lorletor.user.record.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.LoadingDialog;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;

public class AssessWebviewFragment extends BaseFragment {

    private String url;
    private Bundle arguments;
    @ViewId(R.id.fragmentAssessWebview_wv)
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_assess_webview;
    }

    @Override
    protected void initView() {
        arguments = getArguments();
        // Requires an arguments Bundle, because getArguments() returns null when none was set and
        // getString would then throw.
        url = arguments.getString("url");

        //创建WebViewClient对象
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog stays up until onPageFinished dismisses it.
                LoadingDialog.show(context);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingDialog.dismiss();
            }

            //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation in this WebView
                // instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops the page that raised the SSL error from loading.
                handler.cancel();
            }
        };
        WebSettings webSettings = webView.getSettings();
        //支持js
        webSettings.setJavaScriptEnabled(true);
        //不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(false);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setUseWideViewPort(true);
        // Together with the wide viewport, overview mode zooms out so the page's full width fits
        // the view.
        webSettings.setLoadWithOverviewMode(true);


        //支持缩放
        webSettings.setSupportZoom(true);
        // Built-in zoom controls are switched off.
        webSettings.setBuiltInZoomControls(false);

        webView.setWebViewClient(client);

        //获得焦点
        webView.requestFocus();
        // An empty or invalid address loads nothing, so no page events fire and no loading dialog
        // appears.
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            webView.loadUrl(url);
        }

    }

    @Override
    protected void initData() {
    }


    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

}
