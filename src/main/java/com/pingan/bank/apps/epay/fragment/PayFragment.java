package com.pingan.bank.apps.epay.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lorletor.user.R;
import com.pingan.bank.apps.epay.AppConfig;
import com.pingan.bank.apps.epay.BundleHandler;
import com.pingan.bank.apps.epay.receiver.SAKbdReceiver;
import com.pingan.bank.apps.epay.util.KeyboardFactory;
import com.pingan.bank.apps.epay.widget.AdvancedWebView;
import com.pingan.bank.libs.net.PAVolley;
import com.pingan.bank.libs.volley.VolleyLog;
import com.sa.isecurity.plugin.SAEditText;

@SuppressLint("NewApi")
public class PayFragment extends BaseFragment implements AdvancedWebView.Listener {

	/**
	 * Set by each newInstance call to the fragment it most recently created.
	 */
	private static PayFragment instance;

	private static final String actionPrefix = "SAET.ACTION_EDIT.HANDLE_";

	private Bundle args;

	private SAKbdReceiver keyboardReceiver = null;

	private AdvancedWebView webView;
	private ProgressBar progressBar;

	/**
	 * idName, callbackName and timestamp are written by callPwdKeyboard and read by the keyboard
	 * receiver; editText stays null until the page calls callPwdKeyboard, so earlier broadcasts do
	 * nothing.
	 */
	private String idName;
	private String callbackName;
	private SAEditText editText;
	private String timestamp;
	private String custType;

	/**
	 * Bound to the looper of the thread that constructs the fragment; callPwdKeyboard posts
	 * SAEditText creation through it because bridge methods run off the UI thread.
	 */
	private Handler handler = new Handler();

	public PayFragment() {
	}

	/**
	 * The arguments must carry a "PostData" entry, because onActivityCreated reads it without a
	 * null check.
	 */
	public static PayFragment newInstance(Bundle args) {
		instance = new PayFragment();
		if (args != null) {
			instance.setArguments(args);
		}
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement BundleHandler, or this cast throws ClassCastException.
		this.epayHelper = (BundleHandler) activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		args = getArguments();

		keyboardReceiver = new SAKbdReceiver();
		// On each keyboard broadcast, the field value for the stored timestamp is sent to the
		// page. For example, callback "setPwd", id "pwd" and length 6 load
		// javascript:setPwd('pwd', '<value>', '6'). An empty value only logs an error, and the x
		// and y coordinates are ignored.
		keyboardReceiver.setListener(new SAKbdReceiver.KbdEventListener() {

			@SuppressLint("NewApi")
			@Override
			public void onKeyboardEvent(float x, float y) {
				if (editText != null) {
					String encryptPwd = editText.getFieldValue(timestamp);

					if (!TextUtils.isEmpty(encryptPwd)) {
						// the ciphertext itself is not written to the log
						VolleyLog.d("****javascript:" + callbackName + "('" + idName + "', '***', '"
								+ (int) editText.getLength() + "')");

						webView.loadUrl("javascript:" + callbackName + "('" + idName + "', '" + encryptPwd + "', '"
								+ (int) editText.getLength() + "')");
					} else {
						VolleyLog.e("****" + "javascript:密文为空");
					}
				}
			}
		});

		// From API 33, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; older
		// versions take no flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(keyboardReceiver,
					new IntentFilter("com.sa.isecurity.plugin.sakbd"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(keyboardReceiver,
					new IntentFilter("com.sa.isecurity.plugin.sakbd"));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout and the drawable below are found by name in the host package at runtime; if a
		// name is missing, the id is 0 and inflation or loading throws.
		this.rootView = inflater.inflate(
				getResources().getIdentifier("pa_x_fragment_web", "layout", getActivity().getPackageName()), container,
				false);

		webView = (AdvancedWebView) this.rootView.findViewById(R.id.pa_x_webview);

		progressBar = (ProgressBar) this.rootView.findViewById(R.id.pa_x_progress);

		@SuppressWarnings("deprecation")
		Drawable drawable = getActivity().getResources().getDrawable(
				getActivity().getResources().getIdentifier("pa_x_barcolor", "drawable",
						getActivity().getPackageName()));
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		progressBar.setProgressDrawable(drawable);

		progressBar.setVisibility(View.GONE);

		webView.setListener(getActivity(), this);
		webView.getSettings().setAllowFileAccess(true);
		webView.requestFocus();
		webView.getSettings().setJavaScriptEnabled(true);

		// Page script reaches JsBridge as window.android, and only its @JavascriptInterface
		// methods are callable.
		webView.addJavascriptInterface(new JsBridge(), "android");

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				VolleyLog.d("Test-Url->%s", "request->" + url);

				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// refuse pages whose certificate cannot be verified
				handler.cancel();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Each WebView error code loads a matching bundled asset page into the same view;
				// any unlisted code shows error_unkown.html.
				switch (errorCode) {
					case ERROR_HOST_LOOKUP:
						view.loadUrl("file:///android_asset/error/error_host_lookup.html");
						break;
					case ERROR_CONNECT:
						view.loadUrl("file:///android_asset/error/error_connect.html");
						break;
					case ERROR_IO:
						view.loadUrl("file:///android_asset/error/error_io.html");
						break;
					case ERROR_TIMEOUT:
						view.loadUrl("file:///android_asset/error/error_time_out.html");
						break;
					case ERROR_FILE_NOT_FOUND:
						view.loadUrl("file:///android_asset/error/error_file_not_found.html");
						break;
					default:
						view.loadUrl("file:///android_asset/error/error_unkown.html");
						break;
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// newProgress runs from 0 to 100, while onPageStarted and onPageFinished show and
				// hide the bar.
				super.onProgressChanged(view, newProgress);
				if (progressBar != null) {
					progressBar.setProgress(newProgress);
				}

			}
		});

		return this.rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);

		VolleyLog.d("PostData->%s", args.get("PostData").toString());
		// The body is the URL-encoded form string built by PayPreFragment.sendOrderInfo, converted
		// to bytes in the platform default charset.
		webView.postUrl(AppConfig.PAY_JUMP_URL, args.get("PostData").toString().getBytes());
	}

	private void clearInput() {
		if (editText != null) {
			editText.setText("");
			editText.clearInput();
		}
	}

	@Override
	public void onReload() {
		showExitDialog();
	}

	/**
	 * Page script calls these methods on a WebView background thread, so each one moves view work
	 * onto the UI thread with runOnUiThread or handler.
	 */
	private class JsBridge {

		@JavascriptInterface
		public void callPwdKeyboard(final String idName, final String callback, final String timesTamp, final String custType) {
			VolleyLog.d("callPwdKeyboard ->%s", "idName:" + idName);
			VolleyLog.d("callPwdKeyboard ->%s", "callback:" + callback);
			VolleyLog.d("callPwdKeyboard ->%s", "timesTamp:" + timesTamp);
			VolleyLog.d("callPwdKeyboard ->%s", "custType:" + custType);

			// These fields are stored before any posting, so later receiver callbacks use this
			// request's values; a second call overwrites them, and results then go only to the
			// newest field and callback.
			PayFragment.this.idName = idName;
			PayFragment.this.callbackName = callback;
			PayFragment.this.timestamp = timesTamp;
			PayFragment.this.custType = custType;

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// If an input method is active, it is asked to hide for the WebView's window
					// before the SAEditText keyboard appears.
					InputMethodManager mInputMethodManager = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE);
					if (mInputMethodManager.isActive())
						mInputMethodManager.hideSoftInputFromInputMethod(webView.getWindowToken(), 0);
				}
			});

			handler.post(new Runnable() {
				@Override
				public void run() {
					// create the hidden password keyboard field
					editText = new SAEditText(getActivity());
					editText.setVisibility(View.GONE);

					// custType "3" or "2" picks a matching KeyboardFactory setup; any other value,
					// including null, uses configureDefault.
					if ("3".equalsIgnoreCase(custType)) {
						editText = KeyboardFactory.configureForType3(editText);
					} else if ("2".equalsIgnoreCase(custType)) {
						editText = KeyboardFactory.configureForType2(editText);
					} else {
						editText = KeyboardFactory.configureDefault(editText);
					}

					// After focus, a synthetic down and up pair at (left+5, top+5) acts as a tap
					// on the hidden field. Each call replaces any earlier editText.
					editText.requestFocus();
					editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, editText.getLeft() + 5, editText
							.getTop() + 5, 0));
					editText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
							SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, editText.getLeft() + 5, editText
							.getTop() + 5, 0));
				}
			});

		}

		@JavascriptInterface
		public void callNormal() {
			VolleyLog.d("callNormal", "");
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View view = getActivity().getWindow().peekDecorView();
					if (view != null) {
						IBinder token = view.getWindowToken();
						if (token != null) {
							InputMethodManager inputmanger = (InputMethodManager) getActivity().getSystemService(
									Context.INPUT_METHOD_SERVICE);
							inputmanger.toggleSoftInputFromWindow(token, 0, 0);
						}
					}
				}
			});

		}

		@JavascriptInterface
		public void callClose() {
			VolleyLog.d("callClose", "");

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PayFragment.this.showExitDialog((String) null, null);
				}
			});
		}

		@JavascriptInterface
		public void callClose(final String origString, final String signString) {
			VolleyLog.d("callClose origString->%s\nsignString->%s", origString, signString);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!TextUtils.isEmpty(origString) || !TextUtils.isEmpty(signString)) {  // 支付结果
						Intent intent = new Intent();
						intent.setData(Uri.parse("epay://result/ok/"));
						intent.putExtra("pay_result_data_back", String.format("{\"origString\":\"%s\", \"signString\":\"%s\"}", origString, signString));
						getActivity().setResult(0x1005, intent);
						getActivity().finish();
					} else {
						PayFragment.this.showExitDialog(origString, signString);
					}
				}
			});
		}

		@JavascriptInterface
		public void callClose(final String returnString) {
			VolleyLog.d("callClose returnString->%s", returnString);
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (TextUtils.isEmpty(returnString)) {
						PayFragment.this.showExitDialog();
					} else {
						Intent intent = new Intent();
						intent.setData(Uri.parse("epay://result/ok/"));
						intent.putExtra("pay_result_data_back", returnString);
						getActivity().setResult(0x1005, intent);
						getActivity().finish();
					}
				}
			});
		}
	}

	/**
	 * Override for custom behaviour
	 */
	@SuppressLint("NewApi")
	protected void showExitDialog(final String origString, final String signString) {
		// The builder uses a Holo panel theme on API 11 and above. The dialog is stored in the
		// inherited dialog field so the negative button can dismiss it. A failure to show is only
		// printed.
		AlertDialog.Builder d;
		if (Build.VERSION.SDK_INT >= 11) {
			d = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Holo_Light_Panel);
		} else {
			d = new AlertDialog.Builder(getActivity());
		}
		d.setMessage("您确定要退出？");
		d.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				if (TextUtils.isEmpty(origString) && TextUtils.isEmpty(signString)) {  // 只要有一个不为空，表示支付成功
					intent.setData(Uri.parse("epay://result/cancel/"));
					getActivity().setResult(0x1000, intent);
				} else {
					intent.setData(Uri.parse("epay://result/ok/"));
					intent.putExtra("pay_result_data_back", String.format("{\"origString\":\"%s\", \"signString\":\"%s\"}", origString, signString));
					getActivity().setResult(0x1005, intent);
				}
				getActivity().finish();
			}
		});
		d.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					PayFragment.this.dialog.dismiss();
				} catch (Exception e) {
				}
			}
		});
		this.dialog = d.create();
		try {
			this.dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onConfirmExit() {
		try {
			PAVolley.cancelAll(null);

			getActivity().setResult(0x1000);
			getActivity().finish();
		} catch (Exception e) {
			VolleyLog.e("Back Error: %s", e.getMessage());
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onResume() {
		super.onResume();
		webView.onResume();
	}

	@SuppressLint("NewApi")
	@Override
	public void onPause() {
		webView.onPause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in onCreate, which is non-null once onCreate has
		// run.
		webView.onDestroy();
		if (this.keyboardReceiver != null) {
			getActivity().unregisterReceiver(this.keyboardReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		webView.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * The AdvancedWebView.Listener callbacks are empty here; progress and error pages are handled
	 * by the clients set in onCreateView.
	 */
	@Override
	public void onPageStarted(String url, Bitmap favicon) {
	}

	@Override
	public void onPageFinished(String url) {
	}

	@Override
	public void onPageError(int errorCode, String description, String failingUrl) {
	}

	@Override
	public void onDownloadRequested(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
	}

	@Override
	public void onExternalPageRequest(String url) {
	}
}
