/*
 * Hosts a web shop page in a WebView and loads the URL from the fragment arguments, either at once
 * or, when loadLocation is set, only after a location lookup has added the city and user id. The
 * location path runs checkLocationPermissions, then onRequestPermissionsResult, requestLocation
 * and finishLocation. Each outcome, success or failure, posts msgLocationReady to the handler,
 * which then loads the page. shouldOverrideUrlLoading catches every navigation and either dials
 * it, opens a native detail screen or loads it here. onClick and onResume keep the back button in
 * step with the WebView history.
 */
package com.lorletor.user.service.fragment;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.LoadingDialog;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.jsimpl.ClientJSImpl;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.util.LocationHelper;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.ConfirmPopupWindow;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class ShopMallFragment extends BaseFragment {
    /**
     * These values travel in arg1 of msgLocationReady, and only errorCode triggers the toast in
     * handleMessage.
     */
    private static final int errorCode = -100;
    private static final int successCode = 800;
    private Bundle args;
    private String url, titleName;
    /**
     * Holds the URL while the CALL_PHONE request is pending, so onRequestPermissionsResult can
     * dial it once the permission is granted.
     */
    private String pendingDialUrl;
    private boolean canBack, loadLocation;
    /**
     * Timeout timer for one location lookup; finishLocation, onPause and onDestroy cancel it.
     */
    private Timer locationTimer;
    @ViewId(R.id.activityShopMall_webview)
    private WebView webView;
    @ViewId(R.id.activityShopMall_pb_loading)
    private ProgressBar progressBar;
    @ViewId(R.id.activityShopMall_iv_back)
    private ImageView ivBack;
    @ViewId(R.id.activityShopMall_iv_close)
    private ImageView ivClose;
    @ViewId(R.id.activityShopMall_tv_title)
    private TextView tvTitle;
    @ViewId(R.id.activityShopMall_tv_right)
    private TextView tvRight;
    /**
     * Handler message codes and permission request codes share one set of ints, and
     * msgOpenLocationSettings is also the activity request code that onActivityResult matches.
     */
    private final int msgLocationReady = 200;
    private final int requestFineLocation = 300;
    private final int requestCoarseLocation = 400;
    private final int msgOpenLocationSettings = 500;
    private final int requestCallPhone = 600;
    private final int msgInitLocation = 700;
    /**
     * Index 0 records the coarse location permission and index 1 the fine one;
     * requestLocation(false) starts only when both are true.
     */
    private Boolean[] permissionGranted = {false, false};
    /**
     * Delivers on the looper of the thread that created it, so finishLocation, which the timer
     * thread can call, hands its result back to that thread here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgLocationReady:
                    if (msg.arg1 == errorCode) {
                        ToastUtil.show("");
                    }
                    // Parameters are added with '&', so url must already carry a query string; for
                    // example '...?a=1' becomes '...?a=1&locationCity=<escaped city>&userId=<id>'.
                    String city = (String) msg.obj;
                    if (!TextUtils.isEmpty(city)) {
                        city = IdCardUtil.toUnicodeEscape(city);
                    }
                    // 定位失败时不带城市加载
                    loadUrl(url + "&locationCity=" + city + "&userId=" + userId);
                    break;
                case msgOpenLocationSettings:
                    // Cancel retries with forceRequest true, which skips the provider check and so
                    // cannot come back to this prompt; confirm opens the system location settings,
                    // and onActivityResult retries.
                    new ConfirmPopupWindow(getActivity(), "",
                            "", "") {
                        @Override
                        public void onCancel() {
                            dismiss();
                            requestLocation(true);
                        }

                        @Override
                        public void onConfirm() {
                            dismiss();
                            Intent intent = new Intent();
                            intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
                            // This request code must stay equal to msgOpenLocationSettings,
                            // because onActivityResult compares against that constant.
                            startActivityForResult(intent, 500);
                        }
                    }.showAtLocation(webView, Gravity.CENTER, 0, 0);
                    break;
                case msgInitLocation:
                    // Posted 1000 ms after initData when loadLocation is set.
                    checkLocationPermissions();
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shopmall;
    }

    @Override
    protected void initView() {
        // Without arguments url stays null, and loadUrl then loads nothing.
        args = getArguments();
        if (args != null) {
            url = args.getString("url");
            titleName = args.getString("titleName");
            canBack = args.getBoolean("canBack", false);
            String argUserId = args.getString("userId");
            if (!TextUtils.isEmpty(argUserId)) { //如果有传入的用户编号，以传入的为准。
                userId = argUserId;
            }
            loadLocation = args.getBoolean("loadLocation", false);
        }
        // With canBack the back button shows from the start; otherwise the back and right buttons
        // stay hidden until navigation or onResume changes them.
        if (canBack) {
            ivBack.setVisibility(View.VISIBLE);
            if ("".equals(titleName)) { //标题为空时显示右侧按钮。
                tvRight.setVisibility(View.VISIBLE);
            }
        } else {
            tvRight.setVisibility(View.GONE);
            ivBack.setVisibility(View.GONE);
        }
        tvTitle.setText("" + titleName);
        ivBack.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    @Override
    protected boolean isCacheable() {
        return false;
    }

    @Override
    protected void refreshData() {

    }

    @Override
    protected void initData() {
        // Shows the progress bar while a page loads and hides it once progress reaches 100.
        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        };
        WebViewClient wvc = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (isCacheable() && TextUtils.isEmpty(titleName) && titleBar != null) {
                    titleBar.setTitle(view.getTitle());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The exit URL is never loaded, but the back-button update below still runs for
                // it.
                if (!url.equals("exithtml5://HTML5.exit")) {
                    // A matching URL is dialed, after asking for CALL_PHONE if needed; any other
                    // URL opens natively when handleDetailUrl accepts it and otherwise loads in
                    // this WebView.
                    if (url.startsWith("")) {
                        // 动态权限判断
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            pendingDialUrl = url;
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, requestCallPhone);
                        } else {
                            dial(url);
                        }
                    } else if (!handleDetailUrl(url)) {
                        view.loadUrl(url);
                    }
                }
                // The back button is hidden only for URLs with the redirect prefix, and only when
                // the page was opened without canBack.
                if (url.startsWith(ApiConfig.REDIRECT_PREFIX) && !canBack) {
                    ivBack.setVisibility(View.GONE);
                } else {
                    ivBack.setVisibility(View.VISIBLE);
                }
                // Returning true stops the WebView from loading the URL itself, so every load goes
                // through the explicit view.loadUrl above.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();//拒绝无效证书
            }
        };
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);//自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webView.addJavascriptInterface(new ClientJSImpl(getActivity()), "");
        webView.setWebViewClient(wvc);
        webView.setWebChromeClient(wvcc);
        webView.requestFocus();
        // With loadLocation the page loads only when msgLocationReady arrives, whether the lookup
        // succeeded or failed.
        if (loadLocation) {
            handler.sendEmptyMessageDelayed(msgInitLocation, 1000);
        } else {
            loadUrl(url);
        }
    }

    /**
     * Asks for one permission at a time: coarse first, and fine only on the next call, which
     * onRequestPermissionsResult makes after a coarse grant.
     */
    private void checkLocationPermissions() {
        // 由 Fragment 发起请求，结果才回到本页的 onRequestPermissionsResult
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, requestCoarseLocation);
            // 同一时间只能有一个权限请求：精确位置等粗略位置答复后再请求
            return;
        } else {
            permissionGranted[0] = true;
        }
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestFineLocation);
        } else {
            permissionGranted[1] = true;
        }
        // When both permissions are already held, no request callback will come, so the lookup has
        // to start here.
        if (permissionGranted[0] && permissionGranted[1]) {
            requestLocation(false);
        }
    }

    /**
     * With forceRequest false and both the GPS and network providers off, posts
     * msgOpenLocationSettings instead of starting a lookup; forceRequest true skips that check.
     */
    private void requestLocation(boolean forceRequest) {
        // 检查系统定位是否开启
        Context appContext = AppConfig.appContext;
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network || forceRequest) {
            LoadingDialog.show(context);
            LocationHelper locationHelper = LocationHelper.of(AppUtils.getAppContext());
            locationHelper.setCallback(new LocationHelper.LocationCallback() {
                @Override
                public void onSuccess(String city) {
                    finishLocation(city, successCode);
                }

                @Override
                public void onFailure(String city) {
                    finishLocation("", errorCode);
                }
            });
            locationHelper.start();
            //设立延时
            locationTimer = new Timer();
            final long start = new Date().getTime();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    if (new Date().getTime() - start > 5 * 1000) {
                        finishLocation("", errorCode);
                    }
                }
            };
            locationTimer.schedule(task, 1000, 1000);
        } else {
            handler.sendEmptyMessageDelayed(msgOpenLocationSettings, 1000);
        }
    }

    /**
     * Cancels the timer before posting so the timeout cannot report again, then stops
     * LocationHelper and closes the loading dialog that requestLocation opened.
     */
    private void finishLocation(String city, int code) {
        locationTimer.cancel();
        // arg1 carries successCode or errorCode and obj carries the city, and handleMessage reads
        // both back.
        handler.obtainMessage(msgLocationReady, code, -1, city).sendToTarget();
        LocationHelper.of(AppUtils.getAppContext()).stop();
        LoadingDialog.dismiss();
    }

    private void dial(String url) {
        // Builds the dial URI from the authority part of the intercepted URL.
        String phone = "" + Uri.parse(url).getAuthority();
        Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(phone));
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dialIntent);
    }

    /**
     * Returns true only when the last path segment is detail.htm, as in
     * '.../shop/detail.htm?id=5', so the caller does not also load the page. The native screen
     * gets the url with fromapp=Y and the user id added with '&', which needs the URL to already
     * have a query.
     */
    private boolean handleDetailUrl(String url) {
        boolean isDetail = false;
        Uri uri = Uri.parse(url);
        if ("detail.htm".equals(uri.getLastPathSegment())) {
            isDetail = true;
            url = url + "&fromapp=Y&userId=" + userId;
            String queryValue = uri.getQueryParameter("");
            Navigator.openShopDetail(context, url, queryValue);
        }
        return isDetail;
    }

    /**
     * Skips null, empty or malformed URLs, so a missing url argument loads nothing.
     */
    private void loadUrl(String url) {
        if (!TextUtils.isEmpty(url) && URLUtil.isValidUrl(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == ivBack) {
            // After one step back the button stays visible only while more history remains; with
            // no history left, back closes the activity.
            if (webView.canGoBack()) {
                webView.goBack();
                if (webView.canGoBack()) {
                    ivBack.setVisibility(View.VISIBLE);
                } else {
                    ivBack.setVisibility(View.GONE);
                }
            } else {
                getActivity().finish();
            }
        } else if (v == ivClose) {
            getActivity().finish();
        } else if (v == tvRight) {
            Navigator.openShopMall(context);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // A coarse grant calls checkLocationPermissions again to request fine location. The
            // return skips the shared check below, because fine location has not been answered
            // yet.
            case requestCoarseLocation:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted[0] = true;
                    checkLocationPermissions();
                } else {
                    // 不给定位权限时按定位失败处理
                    handler.obtainMessage(msgLocationReady, errorCode, -1, "").sendToTarget();
                }
                return;
            // A fine result falls through to the shared check, and a denial of either permission
            // posts a failure message so the page still loads.
            case requestFineLocation:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionGranted[1] = true;
                } else {
                    handler.obtainMessage(msgLocationReady, errorCode, -1, "").sendToTarget();
                }
                break;
            // Dials the URL that shouldOverrideUrlLoading stored; a denial drops it.
            case requestCallPhone:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    dial(pendingDialUrl);
                }
                break;
        }
        // CALL_PHONE results leave the location flow untouched.
        if (requestCode != requestCallPhone) {
            if (permissionGranted[0] && permissionGranted[1]) {
                requestLocation(false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the timeout ticks while the fragment is paused.
        if (locationTimer != null) {
            locationTimer.cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the back button again on return, from the WebView history or canBack.
        if (webView.canGoBack() || canBack) {
            ivBack.setVisibility(View.VISIBLE);
        } else {
            ivBack.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retries after the settings screen with forceRequest true, so a second settings prompt
        // cannot follow.
        if (requestCode == msgOpenLocationSettings) {
            requestLocation(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 延时发出的定位、设置提示不再落到已离开的页面上
        handler.removeCallbacksAndMessages(null);
        if (locationTimer != null) {
            locationTimer.cancel();
        }
        LoadingDialog.dismiss();
    }
}
