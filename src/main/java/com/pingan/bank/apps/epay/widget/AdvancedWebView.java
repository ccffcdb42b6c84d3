/*
 * WebView that stores the Activity and Listener passed to setListener. onDestroy stops loading,
 * detaches the view from its parent, clears both references and then destroys the WebView, so it
 * has to be the last call made on the instance.
 */
package com.pingan.bank.apps.epay.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * 收银台用的 WebView：记下所在页面和页面事件监听，页面销毁时一并释放
 */
public class AdvancedWebView extends WebView {

	public interface Listener {
		void onPageStarted(String url, Bitmap favicon);

		void onPageFinished(String url);

		void onPageError(int errorCode, String description, String failingUrl);

		void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength);

		void onExternalPageRequest(String url);
	}

	private Activity activity;
	private Listener listener;

	public AdvancedWebView(Context context) {
		super(context);
	}

	public AdvancedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(Activity activity, Listener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/**
	 * 页面收到的结果；收银台页面不打开文件选择，没有要接收的结果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}

	public void onDestroy() {
		stopLoading();
		// The view is removed from its parent before destroy, so the view tree does not keep
		// holding the destroyed WebView.
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		activity = null;
		listener = null;
		// Comes last, after the other cleanup steps, because a destroyed WebView must not be used
		// again.
		destroy();
	}
}
