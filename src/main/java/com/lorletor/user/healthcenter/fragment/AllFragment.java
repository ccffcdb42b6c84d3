/*
 * Shows the userHealthyPlanDets.htm page under ApiConfig.BASE_URL in a WebView and loads it once
 * from initView with userId. The WebViewClient shows LoadingDialog when a page starts and
 * dismisses it when the page finishes. It also refuses every navigation inside the view and
 * cancels pages that have certificate errors. isAutoLoad returns false and loadData is empty, so
 * this fragment fetches nothing beyond that one page.
 */
package com.lorletor.user.healthcenter.fragment;

import android.graphics.Bitmap;
import android.net.http.SslError;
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
import com.lorletor.user.common.util.ApiConfig;

public class AllFragment extends BaseFragment {

    @ViewId(R.id.wv_all)
    private WebView wv_all;

    @Override
    protected void initView() {

        // This is built before the check below, so a null userId becomes the text "null" in the query.
        url = ApiConfig.BASE_URL + "userHealthyPlanDets.htm?id=" + userId;
        WebViewClient client = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LoadingDialog.show(context);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingDialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true tells the WebView not to load the new URL, and nothing here opens
                // it instead, so tapping a link or following a redirect leaves the current page as
                // it is.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel(); // 证书无效时不加载页面
            }

        };
        WebSettings setting = wv_all.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setSupportZoom(true);
        setting.setBuiltInZoomControls(false);
        // LOAD_NO_CACHE fetches the page from the network each time instead of using a cached
        // copy.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setUseWideViewPort(true);
        setting.setAllowFileAccess(true);
        setting.setNeedInitialFocus(false);

        setting.setSupportMultipleWindows(true);
        setting.setDomStorageEnabled(true);

        setting.setUseWideViewPort(true); // 设置此属性，可任意比例缩放。
        setting.setLoadWithOverviewMode(true); // 设置webview推荐使用的窗口
        wv_all.setWebViewClient(client);

        // If the built text is empty or not in a URL form, nothing is loaded and the WebView stays
        // blank.
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            wv_all.loadUrl(url);
        }

    }

    /**
     * Assigned in initView and read only there.
     */
    private String url;

    @Override
    public void onClick(View v) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all;
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected void loadData() {

    }
}
