/*
 * Opens a health document page in a WebView. init builds the detail URL from four intent extras
 * and sets the title. initData then enables JavaScript, installs a client that shows a loading
 * dialog while each page loads, and loads that URL.
 */
package com.lorletor.user.record;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.LoadingDialog;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.util.ApiConfig;

public class HealthDetailActivity extends BaseActivity {
	private String docuType;
	private String docuRegId;
	private String storageId;
	private String visitOrgName;
	@ViewId(R.id.wv_detail)
	private WebView wv_detail;
	private String url;

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void init() {
		docuType = getIntent().getStringExtra("docuType");
		// The extra keys differ in case from the query parameters they feed, for example docuRegID
		// becomes docuRegId.
		docuRegId = getIntent().getStringExtra("docuRegID");
		storageId = getIntent().getStringExtra("storageID");
		visitOrgName = getIntent().getStringExtra("visitOrgTitle");
		// The values are URL-encoded before concatenation, and an absent extra becomes the text "null".
		// HEALTH_DETAIL_URL must already hold a query string.
		url = ApiConfig.HEALTH_DETAIL_URL + "&docuRegId=" + Uri.encode(docuRegId) + "&docuType=" + Uri.encode(docuType) + "&storageId=" + Uri.encode(storageId) + "&orgName=" + Uri.encode(visitOrgName);
        // The document type also serves as the screen title.
        viewHeadBar.setTitle(docuType);
	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_health_detail;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void initData() {
		// Relies on url having been built in init before this runs.
		WebSettings webSettings = wv_detail.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wv_detail.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				LoadingDialog.show(HealthDetailActivity.this);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				LoadingDialog.dismiss();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// reject pages with invalid certificates
				handler.cancel();
			}
		});
		wv_detail.loadUrl(url);
	}
}
