/*
 * Hosts a web page whose address, title and user id come from the launch intent extras, optionally
 * waiting for the device's city before loading. When location is requested, a delayed handler
 * message starts the permission requests, then a one-second polling timer waits up to five seconds
 * for a city name. The handler then builds the final address from the city and user id. Page
 * navigations are intercepted: an exit address closes the screen, a dial branch opens the dialer
 * after asking for call permission, and detail.htm pages open a native screen. A shared Handler
 * brings location results, the permission check and the location-settings prompt back to the UI
 * thread.
 */
package com.lorletor.user.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.LoadingDialog;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.jsimpl.ClientJSImpl;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.util.LocationUtils;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.NoticePopup;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/***
 * WebViewActivity
 * 通过extras参数加载URL
 */
public class WebViewActivity extends BaseActivity {

	@ViewId(R.id.webview)
	private WebView webView;
	@ViewId(R.id.pb_loading)
	private ProgressBar progressBar;

	private Bundle extras;
	private String url;
	private String titleName;
	private boolean showTitle;
	/**
	 * When true, the page loads only after a location attempt, with the city added to the address.
	 */
	private boolean loadLocation;
	private Timer locationTimer;
	/**
	 * Dial address kept while the call permission request is pending, then used once it is
	 * granted.
	 */
	private String dialUrl;

	/**
	 * Handler message codes and request codes share one set of values here;
	 * locationSettingsRequestCode serves both as a message code and as the settings activity
	 * request code.
	 */
	private final int locationResultWhat = 200;

	private final int fineLocationRequestCode = 300;
	private final int coarseLocationRequestCode = 400;
	private final int locationSettingsRequestCode = 500;
	private final int callPhoneRequestCode = 600;
	private final int checkLocationWhat = 700;
	/**
	 * arg1 values of a location result message: timeout or denial versus a found city.
	 */
	private static final int locationTimeoutCode = -100;
	private static final int locationFoundCode = 800;
	/**
	 * Index 0 records that coarse location is granted and index 1 that fine location is granted;
	 * locating starts only when both are true.
	 */
	private Boolean[] locationGranted = {false, false};

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_webview;
	}

	@Override
	protected boolean getHasTitle() {
		// Defaults to true when the extra is absent, and caches the answer for init and
		// onPageStarted.
		showTitle = getIntent().getBooleanExtra("showTitle", true);
		return showTitle;
	}

	@Override
	protected void init() {
		extras = getIntent().getExtras();
		if (extras != null) {
			url = extras.getString("url");
			titleName = extras.getString("titleName");
			String id = extras.getString("userId");
			// A non-empty userId extra overrides the inherited userId used in the location page
			// address.
			if (!TextUtils.isEmpty(id)) {
				userId = id;
			}
			loadLocation = extras.getBoolean("loadLocation", false);
		}

		if (showTitle) {
			viewHeadBar.setTitle("" + titleName);
		}
	}

	@Override
	protected void initData() {
		WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView arg0, int progress) {
				super.onProgressChanged(arg0, progress);
				// The bar hides at 100 percent and shows again at any lower value, for example
				// when a new page starts.
				if (progress >= 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setProgress(progress);
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		};

		WebViewClient viewClient = new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String s, Bitmap bitmap) {
				super.onPageStarted(view, s, bitmap);
				// Without a titleName extra, the header takes the page's own title as each load
				// starts.
				if (getHasTitle() && TextUtils.isEmpty(titleName) && viewHeadBar != null) {
					viewHeadBar.setTitle(view.getTitle());
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				//h5请求退出
				if (url.equals("exithtml5://HTML5.exit")) {
					finish();
				}
				//拨号
				else if (url.startsWith("")) {
					// If the call permission is missing, the address is kept, and dialing resumes
					// in onRequestPermissionsResult once permission is granted.
					if (ActivityCompat.checkSelfPermission(thisContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
						dialUrl = url;
						//申请A危险权限(Dangerous Permissions)方法
						ActivityCompat.requestPermissions(thisContext, new String[]{Manifest.permission.CALL_PHONE}, callPhoneRequestCode);
					} else {
						dialPhone(url);
					}
				}
				//打开详情页面
				else if (!handleDetailUrl(url)) {
					//正常网页直接加载
					view.loadUrl(url);
				}
				// Returns true for every address, so the view never loads by itself; each branch
				// above decides what happens.
				return true;
			}

			@Override
			public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
				// Certificate errors stop the load instead of continuing.
				sslErrorHandler.cancel();
			}
		};

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		//自适应手机屏幕
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		//js调本地方法
		webView.addJavascriptInterface(new ClientJSImpl(this), "");
		// Two separate ClientJSImpl instances are exposed to page scripts, one of them under the
		// HMDoctorJS name.
		webView.addJavascriptInterface(new ClientJSImpl(this), "HMDoctorJS");
		webView.setWebViewClient(viewClient);
		webView.setWebChromeClient(chromeClient);
		webView.requestFocus();

		// With loadLocation the page waits: a message one second later starts the permission flow,
		// and the page then loads only from the location result.
		if (loadLocation) {
			handler.sendEmptyMessageDelayed(checkLocationWhat, 1000);
		} else {
			loadPage(url);
		}
	}

	/**
	 * Asks for coarse location first and returns; its grant handler calls back here to move on to
	 * fine location. When both are already granted, locating starts directly.
	 */
	private void requestLocationPermissions() {
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, coarseLocationRequestCode);
			// 同一时间只能有一个权限请求：精确位置等粗略位置答复后再请求
			return;
		} else {
			locationGranted[0] = true;
		}
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, fineLocationRequestCode);
		} else {
			locationGranted[1] = true;
		}
		if (locationGranted[0] && locationGranted[1]) {
			startLocating(false);
		}
	}

	/**
	 * forced is true after returning from location settings, so locating proceeds even if location
	 * is still off; otherwise a disabled location source shows the settings prompt one second
	 * later.
	 */
	private void startLocating(boolean forced) {
		if (LocationUtils.isLocationEnabled(thisContext) || forced) {
			//显示加载弹框
			LoadingDialog.show(thisContext);
			locationTimer = new Timer();
			// Polls once a second from one second on; a city that appears after 2.5 seconds is
			// caught on the third tick, and if none appears, the first tick past five seconds
			// sends the timeout code.
			final long startTime = new Date().getTime();
			TimerTask locationTask = new TimerTask() {
				@Override
				public void run() {
					//五秒获取不到位置则定义为位置获取失败
					if (new Date().getTime() - startTime > 5000) {
						finishLocating("", locationTimeoutCode);
					} else if (!TextUtils.isEmpty(LocationUtils.cityName)) {
						finishLocating(LocationUtils.cityName, locationFoundCode);
					}
				}

				// Runs on the timer thread; the result is posted to the handler so the page loads
				// on the UI thread, and the stored city is cleared for the next attempt.
				private void finishLocating(String city, int status) {
					locationTimer.cancel();
					handler.obtainMessage(locationResultWhat, status, -1, city).sendToTarget();
					LocationUtils.clearLocation();
					LoadingDialog.dismiss();
				}
			};
			locationTimer.schedule(locationTask, 1000, 1000);
		} else {
			handler.sendEmptyMessageDelayed(locationSettingsRequestCode, 1000);
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case locationResultWhat:
					if (msg.arg1 == locationTimeoutCode) {
						ToastUtil.show("");
					}
					// Both outcomes load the page; a timeout or denial also shows a toast and
					// passes no city, which is URL-encoded the same way as a found one.
					String cityName = IdCardUtil.urlEncode((String) msg.obj);
					loadPage(ApiConfig.baseUrl + "locationCity=" + cityName + "&userId=" + userId);
					break;
				case checkLocationWhat:
					requestLocationPermissions();
					break;
				case locationSettingsRequestCode:
					// Prompt to turn location on: cancel closes the screen, and confirm opens
					// system location settings, after which onActivityResult forces locating.
					new NoticePopup(thisContext, "", "", "") {
						@Override
						public void onCancel() {
							dismiss();
							//获取不到位置信息的时候，直接finish
							thisContext.finish();
						}

						@Override
						public void onConfirm() {
							dismiss();
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							startActivityForResult(intent, locationSettingsRequestCode);
						}
					}.showAtLocation(webView, Gravity.CENTER, 0, 0);
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onClickLeft() {
		// The header's back button walks web history before closing.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops any location polling and its dialog, then goes back in web history if
		// possible, otherwise finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			LoadingDialog.dismiss();
			if (locationTimer != null) {
				locationTimer.cancel();

			}
			if (webView.canGoBack()) {
				LoadingDialog.dismiss();
				webView.goBack();
				return true;
			}
			finish();
		} else {
			super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// A coarse grant moves on to the fine request through requestLocationPermissions; any
		// denial loads the page with the timeout code instead of locating.
		switch (requestCode) {
			case coarseLocationRequestCode:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					locationGranted[0] = true;
					requestLocationPermissions();
				} else {
					// 不给定位权限时按定位失败处理，不带城市加载页面
					handler.obtainMessage(locationResultWhat, locationTimeoutCode, -1, "").sendToTarget();
				}
				return;
			case fineLocationRequestCode:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					locationGranted[1] = true;
				} else {
					handler.obtainMessage(locationResultWhat, locationTimeoutCode, -1, "").sendToTarget();
				}
				break;
			case callPhoneRequestCode:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					dialPhone(dialUrl);
				}
				break;
		}
		// Reached only after a fine-location or call answer, since the coarse case returns early;
		// both flags true starts locating.
		if (requestCode != callPhoneRequestCode && locationGranted[0] && locationGranted[1]) {
			startLocating(false);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Polling stops when the screen leaves the foreground and is not restarted on resume.
		if (locationTimer != null) {
			locationTimer.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Locating is forced after the settings screen, whatever the user chose there.
		if (requestCode == locationSettingsRequestCode) {
			startLocating(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationTimer != null) {
			locationTimer.cancel();
		}
		LoadingDialog.dismiss();
	}

	/**
	 * Builds the dial URI from the authority part of the intercepted address and opens the dialer
	 * without placing the call.
	 */
	private void dialPhone(String url) {
		//拿到URL的拨打电话信息，并打开拨号窗口
		String phoneNumber = "" + Uri.parse(url).getAuthority();
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneNumber));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * A last path segment of detail.htm opens the native shop detail with fromapp=Y appended,
	 * which assumes the address already has a query string; it returns false so the caller loads
	 * any other address.
	 */
	private boolean handleDetailUrl(String url) {
		Uri detailUri = Uri.parse(url);
		if ("detail.htm".equals(detailUri.getLastPathSegment())) {
			Navigator.openShopDetail(thisContext, url + "&fromapp=Y",
					detailUri.getQueryParameter(""));
			return true;
		}
		return false;
	}

	/**
	 * Empty or invalid addresses are ignored, leaving the view blank.
	 */
	private void loadPage(String url) {
		if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
			webView.loadUrl(url);
		}
	}
}
