/*
 * Shows one health class article in a WebView, loading the address passed in the "url" extra with
 * JavaScript enabled. If the certificate check fails, the load is cancelled. The right header
 * button builds a share payload from the intent's title, description and picUrl extras plus the
 * loaded url, and hands it to a SharePopupWindow.
 */
package com.lorletor.user.jujk.healthEducation;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.ixrelor.imkit.entity.ArticlesEntity;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;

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
		viewHeadBar.setRightImageView(R.drawable.ic_share);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
										   SslErrorHandler handler, SslError error) {

				// 证书校验失败时不加载页面
				handler.cancel();
			}
		});
		
		url = getIntent().getStringExtra("url");
		// isValidUrl is false for null or malformed text, so nothing loads and only a toast
		// appears. The field still keeps that value, and a later share sends it.
		if(URLUtil.isValidUrl(url)){
			webView.loadUrl(url);
		} else {
			ToastUtil.show("error");
		}
		
	}

	@Override
	protected void onClickRight() {
		super.onClickRight();
		// 把这篇文章分享到服务团队的聊天群 (标题、图片、摘要来自打开时的 extras)
		JSONObject article = new JSONObject();
		// The JSON is serialized and converted into an ArticlesEntity, so these key names are what
		// carry the values into the shared article.
		article.put("title", getIntent().getStringExtra("title"));
		article.put("description", getIntent().getStringExtra("description"));
		article.put("picUrl", getIntent().getStringExtra("picUrl"));
		article.put("url", url);
		SharePopupWindow share = new SharePopupWindow(this);
		share.setArticle(TTJSONUtil.convertJsonToCommonObj(article.toJSONString(), ArticlesEntity.class));
		share.show();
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
		return R.layout.activity_note_detail;
	}

}
