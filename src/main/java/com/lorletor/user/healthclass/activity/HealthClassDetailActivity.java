/*
 * Shows one health class as a web page inside a WebView, with back, favorite, share and ask-doctor
 * controls over it. init resolves classId from a link's query or from an intent extra, requests
 * the favorite state and builds pageUrl. initData then fetches the class detail used for sharing
 * and configures and loads the WebView, so neither step does anything when classId is null. The
 * favorite icon and collectedState change only in request callbacks, and the share button gets its
 * listener only once the detail has arrived. Lifecycle overrides pause, resume and destroy the
 * WebView and pass activity results to the share library.
 */
package com.lorletor.user.healthclass.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.LoadingDialog;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.jsimpl.ClientJSImpl;
import com.lorletor.user.healthclass.bean.HealthClassDetail;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthClassDetailActivity extends BaseActivity {
	
	@ViewId(R.id.activityHealthClassDetail_tv_title)
	private TextView tvTitle;
	
	@ViewId(R.id.activityHealthClassDetail_iv_back)
	private ImageView ivBack;
	
	@ViewId(R.id.activityHealthClassDetail_iv_favor)
	private ImageView ivFavor;

	@ViewId(R.id.activityHealthClassDetail_tv_ask)
	private TextView tvAsk;
	
	@ViewId(R.id.activityHealthClassDetail_iv_forward)
	private ImageView ivForward;
	
	@ViewId(R.id.activityHealthClassDetail_webview)
	private WebView webView;
	
	/**
	 * Null until getMcClassDetail succeeds; the share branch of onClick checks it.
	 */
	private HealthClassDetail detail;
	
	private String pageUrl;
	private String classId;
	/**
	 * Set from the server's "collected" value and overwritten by the collect and uncollect
	 * callbacks; onClick compares it to pick which request to send, and it stays null until
	 * loadCollectState succeeds.
	 */
	private String collectedState;
	
	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_health_class_detail;
	}
	
	/**
	 * Sends cancelCollect and, only on success, switches the icon to the up drawable and resets
	 * collectedState; a failure changes nothing.
	 */
	private void collect(){
		HealthApi.cancelCollect(new SimpleResponseCallback(thisContext) {
			
			@Override
			protected void handleSuccess(String data, String hospitalName, String desc) {
				ToastUtil.show("");
				collectedState="";
				ivFavor.setImageResource(R.drawable.ic_shoucang2_up);
			}
		}, userId, classId);
	}
	
	/**
	 * Sends addCollect and, only on success, shows the down drawable and resets collectedState.
	 */
	private void uncollect(){
		HealthApi.addCollect(new SimpleResponseCallback(thisContext) {
			
			@Override
			protected void handleSuccess(String data, String hospitalName, String desc) {
				ToastUtil.show("");
				collectedState="";
				ivFavor.setImageResource(R.drawable.ic_shoucang2_down);
			}
		}, userId, classId);
	}

	@Override
	protected void init() {
		tvTitle.setText("");
		
		ivBack.setOnClickListener(this);
		ivFavor.setOnClickListener(this);
		
		// Only users with this permission get the main color and a click listener; for other users
		// the label is gray and ignores taps.
		if (userInfo.userPermission.getTWZX()) {
			tvAsk.setBackgroundResource(R.color.main_color);
			tvAsk.setOnClickListener(this);
		} else {
			tvAsk.setBackgroundResource(R.color.gray_8f);
		}
		
		Uri link = getIntent().getData();
		// A deep link takes priority: when the intent carries data, the extra is ignored, and
		// classId stays null if the link has no classId parameter.
		if (link != null) {
			classId = link.getQueryParameter("classId");
		} else {
			classId = getIntent().getStringExtra("classId");
		}
		if(classId!=null){
			loadCollectState();
			// The parameters are appended directly to the configured base, so that base has to end
			// where a query parameter can start.
			pageUrl = ApiConfig.HEALTH_CLASS_DETAIL_URL
					+ "userId=" + userId + "&classId=" + classId;
		}

		
	}
	
	
	private void loadCollectState(){
		HealthApi.checkUserClassHasCollect(new SimpleResponseCallback() {
			
			@Override
			protected void handleSuccess(String data, String hospitalName, String desc) {
				try {
					JSONObject jsonObject=new JSONObject(data);
					collectedState=jsonObject.optString("collected");
					if("".equals(collectedState)){
						ivFavor.setImageResource(R.drawable.ic_shoucang2_down);
					}else{
						ivFavor.setImageResource(R.drawable.ic_shoucang2_up);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}}, userId, classId);
	}

	@Override
	protected boolean getHasTitle() {
		return false;
	}

	@Override
	protected void initData() {
		// classId and pageUrl are set by init, so this has to run after it; with no classId
		// neither the detail nor the page is loaded.
		if(classId!=null){
			HealthApi.getMcClassDetail(new SimpleResponseCallback() {
				
				@Override
				protected void handleSuccess(String data, String hospitalName, String desc) {
				
					detail=JsonUtil.fromJson(data, HealthClassDetail.class);
					// Sharing is enabled only here, so taps on the forward icon before the detail
					// arrives, or after a failed request, do nothing.
					ivForward.setOnClickListener(HealthClassDetailActivity.this);
				}
			}, userId, classId, "");
			
			
			WebChromeClient webChromeClient = new WebChromeClient();

			// 响应各种通知、请求等事件
			WebViewClient webViewClient = new WebViewClient() {
				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// The dialog is shown on every page start, including in-site navigations that
					// shouldOverrideUrlLoading reloads into this WebView, and onPageFinished
					// dismisses it.
					LoadingDialog.show(thisContext);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					LoadingDialog.dismiss();
				}

				// the page closes itself by navigating to the exit URL
				@Override
				public boolean shouldOverrideUrlLoading(WebView arg0, String url) {
					// Every branch returns true, so the WebView never follows a link by itself and
					// in-site links are loaded explicitly with loadUrl; TextUtils.equals treats
					// two null hosts as equal.
					if (url.equals("exithtml5://HTML5.exit")) {
						HealthClassDetailActivity.this.finish();
					} else if (!TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(pageUrl).getHost())) {
						// 站外页面交给浏览器打开，不带页面调用的本地接口
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} else {
						arg0.loadUrl(url);
					}
					return true;
				}

				@Override
				public void onReceivedSslError(WebView view,
						SslErrorHandler handler, SslError error) {
					// Cancelling stops pages with certificate errors from loading instead of
					// proceeding.
					handler.cancel();
				}
			};

			// 作一些WebView的初始化工作 .
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true); // 启动JavaScript支持，用于页面调用交互
			settings.setJavaScriptCanOpenWindowsAutomatically(true); // 允许页面内可以开启新窗口
			settings.setSupportZoom(true);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);

			// Registered before loadUrl because an object added to a WebView only becomes visible
			// to pages loaded after it.
			webView.addJavascriptInterface(new ClientJSImpl(this), "");
			webView.setWebViewClient(webViewClient);
			webView.setWebChromeClient(webChromeClient);
			webView.requestFocus();

			// pageUrl is null when classId was missing, and isValidUrl rejects malformed
			// addresses, so either case leaves the WebView blank.
			if (!TextUtils.isEmpty(pageUrl) && URLUtil.isValidUrl(pageUrl)) {
				webView.loadUrl(pageUrl);
			}
			
			
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activityHealthClassDetail_iv_back:
			finish();
			break;
		case R.id.activityHealthClassDetail_iv_favor:
			// Picks the request from the last known collectedState; the event is recorded on every
			// tap, whether or not the request later succeeds.
			if("".equals(collectedState)){
			collect();
			}else{
				uncollect();
			}
			ActionStats.collectEvent("1","");
			break;
		case R.id.activityHealthClassDetail_iv_forward:
			// Without detail the share sheet is skipped, but the click event below is still
			// recorded.
			if(detail!=null){
				
			UMShareListener umShareListener=new UMShareListener() {
				@Override
				public void onResult(SHARE_MEDIA platform) {
					ToastUtil.show("");
				}

                @Override
                public void onError(SHARE_MEDIA platform, Throwable t) {

                }

                @Override
                public void onCancel(SHARE_MEDIA platform) {

                }
			};
			ShareAction shareAction  =new ShareAction(thisContext);
			shareAction.withTitle(detail.title)
					   .withText(detail.paper)
			           .withTargetUrl(ApiConfig.HEALTH_CLASS_DETAIL_URL+"&classId="+classId+"&shared=1")
			           .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
			           .setCallback(umShareListener);
			// The thumbnail is the app launcher icon, not the class picture.
			UMImage thumb =  new UMImage(thisContext, R.mipmap.ic_launcher);
			shareAction.withMedia(thumb);
			shareAction.open();
			}
			ActionStats.collectEvent("1","");
			break;
		case R.id.activityHealthClassDetail_tv_ask:
			askDoctor();
			ActionStats.collectEvent("1","");
			break;
		default:
			break;
		}

	}

	public void askDoctor() {
		// Guards against both a missing userInfo and a missing permission; in either case the tap
		// does nothing.
		if (userInfo != null && userInfo.userPermission.getTWZX())  {
			Navigator.openLoading(thisContext,3);
		}

	}
	
	/**
	 * Set only when the reflective onPause call succeeded, so onResume resumes the WebView only
	 * after a matching pause.
	 */
	private boolean webPaused = false;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.getSettings().setBuiltInZoomControls(true);
			webView.setVisibility(View.GONE);
			// The view is hidden and destroyed, then the field is nulled so that any later pause
			// or resume skips it.
			webView.destroy();
			webView = null;
		}
		webPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (webView != null) {
				// pause the WebView through reflection
				Method method = webView.getClass().getMethod("onPause");
				// A failure to find or invoke the method is logged and leaves webPaused false.
				method.invoke(webView, (Object[]) null);
				webPaused = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (webPaused) {
				if (webView != null) {
					Method method = webView.getClass().getMethod("onResume");
					method.invoke(webView, (Object[]) null);
				}
				// Cleared even when the WebView has been destroyed in the meantime, so the flag
				// never outlives one resume.
				webPaused = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);
	     // Forwarding lets the share library complete flows it started from this activity and
	     // report the outcome to umShareListener.
	     UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
	
}
