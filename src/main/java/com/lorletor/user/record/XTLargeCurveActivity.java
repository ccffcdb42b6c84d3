/*
 * Shows a full-screen curve page in a WebView, built from a base URL plus a type suffix: "1" for
 * daily and "2" for hourly. The type comes from the Intent; when it is absent the day/hour
 * selector is hidden and hourly is used. Changing the radio selection rewrites type and reloads,
 * and the zoom-out icon closes the screen.
 */
package com.lorletor.user.record;

import android.net.http.SslError;
import android.support.annotation.IdRes;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;

public class XTLargeCurveActivity extends BaseActivity {
    @ViewId(R.id.wv_large_curve)
    private WebView wv_large_curve;
    @ViewId(R.id.iv_zoom_out)
    private ImageView iv_zoom_out;
    @ViewId(R.id.rg_type)
    private RadioGroup rg_type;
    /**
     * 曲线链接
     */
    private String url;
    /**
     * 曲线类型  1 表示按天显示，2表示按小时显示
     */
    private String type;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_xtlarge_curve;
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void init() {
        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");

        iv_zoom_out.setOnClickListener(this);

        // A type other than "1" or "2" keeps the selector visible with nothing checked and is
        // still appended to the URL as given.
        if (type != null) {//1 表示按天显示，2表示按小时显示
            rg_type.setVisibility(View.VISIBLE);
            switch (type) {
                case "1":
                    // check() runs before the change listener is attached below, so this preset
                    // does not trigger a load; the single initial load is the loadCurve call at
                    // the end of init.
                    rg_type.check(R.id.rb_day);
                    break;
                case "2":
                    rg_type.check(R.id.rb_hour);
                    break;
            }
        } else {//默认按小时
            rg_type.setVisibility(View.GONE);
            type = "2";
        }

        WebSettings webSettings = wv_large_curve.getSettings();//获取WebSetting对象

        // The curve page relies on scripts, and LOAD_NO_CACHE below makes every switch fetch fresh
        // data.
        webSettings.setJavaScriptEnabled(true);//支持JS的执行

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//缓存模式

        wv_large_curve.setWebViewClient(new WebViewClient() {
            //证书错误时取消加载
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling leaves the page unloaded whenever the certificate check fails.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.rb_day:
                        // type is updated before loadCurve, which reads the field when it builds
                        // the URL.
                        type = "1";
                        loadCurve();
                        break;
                    case R.id.rb_hour:
                        type = "2";
                        loadCurve();
                        break;
                }
            }
        });

        loadCurve();

    }

    private void loadCurve() {
        // Example: url ".../curve?type=" with type "2" loads ".../curve?type=2".
        String requestUrl = url + type;
        wv_large_curve.loadUrl(requestUrl);//加载的url
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_zoom_out:
                finish();
                break;
        }
    }
}
