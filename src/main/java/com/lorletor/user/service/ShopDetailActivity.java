/*
 * Hosts a product detail page in a WebView. It loads the page from the "url" extra and, at the
 * same time, fetches the product detail through prePlaceOrder and a share link through
 * shareProduct. The share icon appears in the head bar once the share link arrives, and it is
 * shown or hidden as the page navigates. The right button opens a share popup that copies the
 * link, opens a QR screen or shares to WeChat using the fetched detail. The back key and the left
 * button step back through WebView history before closing the activity.
 */
package com.lorletor.user.service;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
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
import com.lorletor.core.common.util.JsonParser;
import com.lorletor.core.common.util.LoadingDialog;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.jsimpl.ClientJSImpl;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.mine.bean.PayWayItem;
import com.lorletor.user.service.widget.SharePopupWindow;
import com.lorletor.user.service.model.ServiceDetail;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import org.json.JSONObject;

/**
 * 商品详情
 */
public class ShopDetailActivity extends BaseActivity {

    @ViewId(R.id.pb_loading)
    private ProgressBar progressBar;//进度条
    @ViewId(R.id.webview)
    private WebView webView;
    /**
     * The url, titleName and shopId fields are filled from the intent extras in init, and initData
     * uses url and shopId when it loads the page and the detail.
     */
    private Bundle extras;
    private String url;
    private String titleName;
    private String shopId;
    /**
     * Stays null until prePlaceOrder succeeds, so the QR and WeChat share paths check it before
     * use.
     */
    private ServiceDetail serviceDetail;

    private final String shareWechatType = "wechat";
    private final String shareFriendsType = "friends";
    /**
     * Matches a CALL_PHONE permission request to its result in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 300;
    /**
     * Filled only by the shareProduct callback and used by all share actions, so sharing before it
     * arrives passes a null link.
     */
    private String shareUrl;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_webview;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }


    /**
     * The two requests are independent and their callbacks may arrive in either order.
     */
    private void loadShopDetail() {
    	//预下单，获取商品详情信息
        ServiceApi.prePlaceOrder(new SimpleResponseCallback(thisContext) {
            @Override
            protected void handleSuccess(String data, String message, String extra) {
                parseServiceDetail(data);
            }
        }, shopId, userId + "");
    	//获取分享链接
        loadShareUrl(shopId);
    }
    
    /**
     * Expects a JSON object with a "data" object, a "payWayList" array and top-level "grade" and
     * "orgName" values, which are merged into one ServiceDetail.
     */
    protected void parseServiceDetail(String dataString) {
        try {
            JSONObject o = new JSONObject(dataString);

            // A missing "data" object or "payWayList" array throws here and is caught below,
            // leaving serviceDetail unset.
            String data_str = o.optJSONObject("data").toString();
            String payways = o.optJSONArray("payWayList").toString();

            serviceDetail = JsonParser.parseObject(data_str, ServiceDetail.class);
            int grade = o.optInt("grade");
            String orgName = o.optString("orgName");
            serviceDetail.grade = grade;
            serviceDetail.orgName=orgName;
            serviceDetail.payWayList = JsonParser.parseList(payways, PayWayItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Any parse failure ends with an empty ServiceDetail instead of null, so later share code
        // does not skip for lack of detail once this callback has run.
        if (serviceDetail == null) {
            serviceDetail = new ServiceDetail();
        }
    }

    private void loadShareUrl(String shopid) {
        ServiceApi.shareProduct(new SimpleResponseCallback(thisContext){
            @Override
            protected void handleSuccess(String data, String message, String extra) {
                shareUrl = data;
                // The share icon is shown only after the link exists, so the share popup cannot
                // open before shareUrl is set.
                viewHeadBar.setRightImageView(R.drawable.ic_share);
            }
        },shopid,userId);
    }

	@Override
    protected void initData() {
    	//对加载浏览器设置了相关的处理，如进度条什么的
        WebChromeClient webChromeClient = new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden; any lower value updates it and makes it visible again,
                // for example when a new page starts loading.
                if(newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        };
        WebViewClient webViewClient = new WebViewClient(){

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The URL is stored so that onRequestPermissionsResult can dial the same number
                // after the user grants the permission.
                ShopDetailActivity.this.url = url;
                if (url.equals("exithtml5://HTML5.exit")) {
                    finish();
                } else if (url.startsWith("")) {
                    // Dialing needs CALL_PHONE. If the permission is missing, a request is sent
                    // and the call continues in onRequestPermissionsResult; otherwise the number
                    // is dialed at once.
                    if (ActivityCompat.checkSelfPermission(thisContext , Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(thisContext, new String[]{Manifest.permission.CALL_PHONE},
                                permissionRequestCode);
                    } else {
                        callPhone(url);
                    }
                } else {
                    if (!isPathEqual(url,"detail.htm")) {
                        viewHeadBar.hideRightImageView();
                    }else{
                        viewHeadBar.setRightImageView(R.drawable.ic_share);
                    }
                    view.loadUrl(url);
                }
                // Returning true means the WebView never navigates by itself; every load goes
                // through the explicit loadUrl above.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // Cancelling stops any page with a certificate error from loading, and the user
                // gets no prompt.
                handler.cancel();
            }
        };
        WebSettings settings = webView.getSettings();
        //允许 JavaScript 自动打开窗口
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置是否支持缩放
        settings.setSupportZoom(true);
        //设置是否允许执行 JavaScript 脚本
        settings.setJavaScriptEnabled(true);
        //启用 DOM storage
        settings.setDomStorageEnabled(true);
        //支持 viewport 宽度设置
        settings.setUseWideViewPort(true);
        //让网页自适应屏幕宽度
        settings.setLoadWithOverviewMode(true);

        // Makes ClientJSImpl callable from the page's JavaScript, which is enabled above.
        webView.addJavascriptInterface(new ClientJSImpl(this),"");
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.requestFocus();
        // The page load and the detail requests start together; loadPage does nothing if url is
        // empty or not a valid URL.
        loadPage(url);
        loadShopDetail();
    }

    private void callPhone(String url) {
        // Keeps only the authority part of the link as the number and opens the dialer with it,
        // which does not place the call by itself.
        url = "" + Uri.parse(url).getAuthority();
        Intent in = new Intent(Intent.ACTION_DIAL, Uri.parse("" + url));
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(in);
    }

    private void loadPage(String url) {
        if (TextUtils.isEmpty(url) || !URLUtil.isValidUrl(url)) {
            return;
        }
        webView.loadUrl(url);
    }

    /**
     * Compares only the last path segment and ignores host, query and earlier segments; a URL with
     * no path gives null, which is never equal to path.
     */
    private boolean isPathEqual(String urlStr, String path) {
        Uri uri = Uri.parse(urlStr);
        String page = uri.getLastPathSegment();
        if (path.equals(page)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onClickRight() {
    	//弹出分享窗口
        new SharePopupWindow(thisContext) {
            @Override
            protected void shareLink() {
                ClipboardManager manager = (ClipboardManager) ShopDetailActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                manager.setPrimaryClip(ClipData.newPlainText(null, shareUrl));
                ToastUtil.show("");
            }

            @Override
            protected void shareQrCode() {
                // serviceDetail is non-null once prePlaceOrder has succeeded, so the toast is
                // shown only before that.
                if(serviceDetail!=null) {
                    Navigator.openQrCode(ShopDetailActivity.this.thisContext,
                            shareUrl, serviceDetail.comboName,
                            serviceDetail.salePrice);
                } else {
                    ToastUtil.show("");
                }
            }

            @Override
            public void shareWechat() {
                shareToPlatform(shareWechatType);
                dismiss();
            }

            @Override
            public void shareFriends() {
                shareToPlatform(shareFriendsType);
            }
        }.showAtLocation(viewHeadBar,Gravity.BOTTOM,0,0);
    }

    //分享到微信好友或朋友圈
    private void shareToPlatform(String platform) {
    	
        //检查是否安装微信
        if (!WXAPIFactory.createWXAPI(AppUtils.getAppContext(),null).isWXAppInstalled()){
            ToastUtil.show("");
            return;
        }
        //详情还未取到时无可分享的内容
        if (serviceDetail == null) {
            return;
        }
        //分享结果回调
        UMShareListener umShareListener = new UMShareListener() {

            @Override
            public void onResult(SHARE_MEDIA media) {
                ToastUtil.show("");
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable throwable) {
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
            }};
        ShareAction shareAction = new ShareAction(thisContext);

        shareAction.withTitle(serviceDetail.comboName)
                .withText(serviceDetail.productDes)
                .withTargetUrl(shareUrl)
                .setCallback(umShareListener);
        
        //分享图片处理
        if (!TextUtils.isEmpty(serviceDetail.img) && URLUtil.isValidUrl(serviceDetail.img)) {
            UMImage image = new UMImage(AppConfig.appContext,serviceDetail.img);
            shareAction.withMedia(image);
        }else {
        	//没有图片时使用应用图标
        	UMImage image = new UMImage(AppConfig.appContext, R.mipmap.ic_launcher);
        	shareAction.withMedia(image);
        }
        // The platform strings match shareWechatType and shareFriendsType; any other value builds
        // the action but never shares it.
        switch (platform) {
            case "wechat":
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN).share();
                break;
            case "friends":
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void init() {
        extras = getIntent().getExtras();
        if (extras != null) {
            url = extras.getString("url");
            titleName = extras.getString("titleName");
            // If there are no extras, url and shopId stay null, so loadPage skips loading and the
            // detail requests are sent with a null id.
            shopId = extras.getString("");

        }
        viewHeadBar.setTitle("");
    }

    @Override
    protected void onClickLeft() {
        handleBack();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, true is returned when handleBack stepped back in history. Otherwise
        // handleBack has already finished the activity and false is returned. Other keys go to
        // super, but false is returned for them anyway.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handleBack()) {
                return true;
            }
        } else {
            super.onKeyDown(keyCode, event);
        }
        return false;
    }

    /**
     * Returns true after going back one page in history and false after finishing the activity. In
     * between, it sets the share icon according to whether the current URL's last segment is
     * "mustInfo.htm".
     */
    private boolean handleBack() {
        if (webView.canGoBack()) {
            LoadingDialog.dismiss();
            webView.goBack();//返回上一页面
            if (isPathEqual(webView.getUrl(),"mustInfo.htm")){
                viewHeadBar.setRightImageView(R.drawable.ic_share);
            }else{
                viewHeadBar.hideRightImageView();
            }
            return true;
        } else {
            finish();//关闭页面
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // Only the first result is checked because exactly one permission is requested. It
            // dials the URL saved by shouldOverrideUrlLoading.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                callPhone(url);
            }
        }
    }
}
