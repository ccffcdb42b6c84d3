package com.lorletor.user.jujk.healthEducation;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;

/**
 * Shows one health class article from the "url" extra in a WebView.
 */
public class EduDetailActivity extends BaseActivity{
	@ViewId(R.id.wv_health_detail)
	private WebView webView;
	private String url;

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle("健康课堂详情");
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			// Any certificate error cancels the load, because proceed is never called.
			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {

				// 证书校验失败时不加载页面
				handler.cancel();
			}
		});
		
		url = getIntent().getStringExtra("url");
		// isValidUrl rejects a null or malformed extra, so a missing url shows a toast instead of
		// loading.
		if(URLUtil.isValidUrl(url)){
			webView.loadUrl(url);
		} else {
			ToastUtil.showToast("error");
		}
		
	}

	@Override
	protected void onClickRight() {
		super.onClickRight();
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected int getContainerLayoutId() {
		// Reuses activity_note_detail, which must contain wv_health_detail.
		return R.layout.activity_note_detail;
	}

}
