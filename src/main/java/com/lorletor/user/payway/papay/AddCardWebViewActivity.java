/*
 * Shows a bank-card binding web page in a WebView and closes itself when the page reports
 * completion. init reads the page address and five further values from the launching intent. It
 * exposes a JsBridge built from those values and resultHandler to page scripts, configures the
 * WebView and then loads the page. A message with what 2 sent to resultHandler finishes the
 * activity.
 */
package com.lorletor.user.payway.papay;

import android.content.Context;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.js.JsBridge;

public class AddCardWebViewActivity extends BaseActivity{


	@ViewId(R.id.AddCard_webView)
	WebView mWebView;
	/**
	 * Read from the launching intent in init and passed unchanged to the JavaScript bridge.
	 */
	private String orig;
	private String origSign;
	private String returnUrl;
	private String notifyUrl;
	private String url;
	private String openCardUrl;

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_add_card;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle("添加银行卡");
		openCardUrl = getIntent().getStringExtra("openCardUrl");
		orig = getIntent().getStringExtra("orig");
		origSign = getIntent().getStringExtra("origSign");
		returnUrl = getIntent().getStringExtra("returnUrl");
		notifyUrl = getIntent().getStringExtra("notifyUrl");
		url = getIntent().getStringExtra("url");
		// The bridge is added before loadUrl so scripts on the first page can reach it.
		// resultHandler is already set at this point because field initializers run before init.
		mWebView.addJavascriptInterface(new JsBridge(this,
				orig, origSign, returnUrl, notifyUrl, url, resultHandler), "ClientJSImpl_android");
		WebSettings webSettings = mWebView.getSettings();
		
				mWebView.setWebChromeClient(new WebChromeClient() {
		
					@Override
					public void onConsoleMessage(String message, int lineNumber, String sourceID) {
						super.onConsoleMessage(message, lineNumber, sourceID);
					}
				
				});
				
				// Any certificate error cancels the request, so a page with an invalid certificate
				// never loads.
				mWebView.setWebViewClient(new WebViewClient() {
					
					@Override
					public void onReceivedSslError(WebView view,
							SslErrorHandler handler, SslError error) {
						// 证书校验失败时不继续加载
						handler.cancel();
					}
					
					@Override
					public void onLoadResource(WebView view, String url) {
						super.onLoadResource(view, url);
					}
				});
				
		// 设置支持javascript
		webSettings.setJavaScriptEnabled(true);

	// 设置缩放
		webSettings.setBuiltInZoomControls(true);             
		 webSettings.setDisplayZoomControls(false); 
		 // Wide viewport together with overview mode fits the page to the WebView's width.
		 webSettings.setUseWideViewPort(true); //宽度自适应
		 webSettings.setLoadWithOverviewMode(true);//概览模式

	// DOM存储
		webSettings.setDomStorageEnabled(true); 		

	// 不使用缓存
		webSettings.setCacheMode(  android.webkit.WebSettings.LOAD_NO_CACHE);
		
		// 加载需要显示的网页
		if(openCardUrl!=null&&!"".equals(openCardUrl)){
			mWebView.loadUrl(openCardUrl);
		}
		
	}
	
	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void initData() {
		
	}
	
	@Override
	public void onClick(View v) {
		
	}
	
	// 网页通知完成时关闭界面
	private Handler resultHandler = new Handler(){
	
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only what 2 is acted on; every other code is ignored.
			case 2:
				finish();
				break;

			default:
				break;
			}
		}
	};
	
	
	protected void onPause() {
		super.onPause();
		hideKeyboard();
	}

	private void hideKeyboard() {
		// 隐藏软键盘
		View view = getCurrentFocus();
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus returns null when no view has focus, leaving no window token to pass, so
		// the call is skipped.
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

}
