/*
 * Shows a per-user page from ApiConfig.LIFE_URL in a WebView. initView takes an optional "userId"
 * argument, builds the URL, sets up the WebView and loads the page. The WebViewClient shows
 * LoadingDialog when a page starts loading and dismisses it when loading finishes.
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
import com.lorletor.user.common.util.ApiConfig;

public class LifeFragment extends BaseFragment {

	@ViewId(R.id.wv_life)
	private WebView wv_life;
	
	private String url;

	@Override
	protected boolean isImmersive() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_life;
	}
	@Override
	protected void initView() {
		// A non-empty "userId" argument overrides the inherited userId; otherwise the inherited
		// value is used unchanged.
		String id="";
		Bundle bundle = getArguments();
		if(bundle != null){
			id = getArguments().getString("userId");
		}
		if(id != null && !id.equals("")){
			userId = id;
		}
		// userId is appended as raw text, not URL-encoded.
		url = ApiConfig.LIFE_URL + "userId=" + userId;
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancelling stops the load whenever the certificate check fails.
				handler.cancel();
			}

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
				// Returning true stops the WebView from following link navigations itself, and
				// nothing here loads them, so links inside the page do not navigate.
				return true;
			}
		};
		WebSettings webSettings = wv_life.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setNeedInitialFocus(false);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		wv_life.setWebViewClient(webViewClient);
		// An invalid or empty URL is never loaded, leaving the WebView blank.
		if(!TextUtils.isEmpty(url)&& URLUtil.isValidUrl(url)){
			wv_life.loadUrl(url);
		}
	}
	@Override
	protected void initListener() {

	}

	@Override
	public void onClick(View v) {

	}
}
