/*
 * Shows a list of indicator charts for one user and, above it, an optional web chart; both follow
 * a table type of 1, 2 or 3. initData takes the user from the patientId argument when it is
 * present, sets up the web view and starts two requests. One request returns the indicator list
 * that feeds KpiChartAdapter, and the other returns a count that decides whether the web chart
 * exists. The host calls setDataType, and every resume after the first calls refreshList.
 * refreshList pushes the current type into the adapter and shows the web chart only when data
 * exists and the type is not 1.
 */
package com.lorletor.user.record.fragment;

import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyListView;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.record.adapter.KpiChartAdapter;
import com.lorletor.user.record.bean.KpiItemBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * “全部”数据视图
 */
public class DataH5AllFragment extends BaseFragment {
    // 指标列表
    @ViewId(R.id.mlv_chart)
    private MyListView mlv_chart;

    // 指标列表实体
    private ArrayList<KpiItemBean> kpiItems;

    // 适配器
    private KpiChartAdapter adapter;

    // YQTZ视图
    @ViewId(R.id.rl_yqtz)
    private RelativeLayout rl_yqtz;

    // YQTZ图布局
    @ViewId(R.id.ll_yqtz)
    private LinearLayout ll_yqtz;

    // YQTZ图
    @ViewId(R.id.wv_yqtz)
    private WebView wv_yqtz;

    // 是否有YQTZ数据
    private boolean hasYqtzData = false;
    // 是否第一次
    private boolean firstResume = true;

    // 表格类型
    private int dataType = 2;

    @Override
    public void onRefresh() {

    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_data_h5_all;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击YQTZ图
            case R.id.ll_yqtz:
                // Opens the history page for the same userId the charts use, so it follows the
                // patientId override set in initData.
                Navigator.openRecordHistory(context, userId, "TZ");
                break;
        }
    }

    @Override
    protected void initData() {
        // 查看他人档案时显示档案所属用户的数据
        if (getArguments() != null && getArguments().getString("patientId") != null) {
            // userId must be set before the two requests below, because both of them send it.
            userId = getArguments().getString("patientId");
        }
        // 给YQTZ图绑定点击
        ll_yqtz.setOnClickListener(this);
        // 设置WebView
        setupWebView(wv_yqtz, ll_yqtz);
        // 是否有YQTZ数据
        loadYqtzStatus();
        // 加载列表数据
        loadKpiList();
    }

    /**
     * 加载指标列表
     */
    private void loadKpiList() {
        // 调用接口，获取指标列表
        TestDataRequests.getUserArchivesTest(new SimpleResponseCallback() {
            @Override
            protected void handleSuccess(String result, String code, String message) {
                // 获取json数组，转成实体列表，然后给list绑定适配器
                if (result != null && result.length() > 0) {
                    // A null or empty result leaves kpiItems and adapter unchanged, so refreshList
                    // may build the adapter itself later.
                    kpiItems = JsonUtil.fromJson(result, new TypeReference<ArrayList<KpiItemBean>>() {
                    });
                    // The adapter takes dataType as it stands when the response arrives, so a type
                    // chosen while the request was pending still applies.
                    adapter = new KpiChartAdapter(kpiItems, context, userId, dataType);
                    mlv_chart.setAdapter(adapter);
                }
            }
        }, userId, "1");
    }

    /**
     * 初始化WebView
     *
     * @param wv
     * @param ll_container
     */
    private void setupWebView(WebView wv, final LinearLayout ll_container) {
        // 支持js
        wv.getSettings().setJavaScriptEnabled(true);
        // 不使用缓存
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 证书错误时不加载，加载出错时显示背景图
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ll_container.setBackgroundResource(R.drawable.bg_biaoge);
            }
        });
    }

    /**
     * 加载是否有YQTZ数据
     */
    private void loadYqtzStatus() {
        // 设置ResponseCallback
        ResponseCallback callback = new ResponseCallback(context) {

            @Override
            public void OnSucess(String data, String code, String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing num defaults to -1, so a missing, zero or negative count keeps the
                    // chart hidden. For example, num 3 with dataType 2 loads the YQBMI page and
                    // shows it.
                    int num = jsonObject.optInt("num", -1);
                    // hasYqtzData is only ever set to true, so refreshList keeps relying on this
                    // answer.
                    if (num > 0)
                        hasYqtzData = true;
                    if (hasYqtzData && dataType != 1) {
                        wv_yqtz.loadUrl(ApiConfig.yqtzUrl + "userId=" + userId + "&kpiCode=YQBMI");
                        rl_yqtz.setVisibility(View.VISIBLE);
                    } else {
                        rl_yqtz.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    rl_yqtz.setVisibility(View.GONE);
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                rl_yqtz.setVisibility(View.GONE);
            }
        };

        // 调用接口,判断是否有YQTZ数据
        TestDataRequests.checkUserWeightService(callback, userId, "YQTIZZ");
    }

    /**
     * 按当前表格类型刷新列表和YQTZ图
     */
    protected void refreshList() {
        // Reuses the adapter once the list has loaded; otherwise it builds one from whatever
        // kpiItems holds at this moment.
        if (adapter != null) {
            adapter.setDateType(dataType);
        } else {
            adapter = new KpiChartAdapter(kpiItems, context, userId, dataType);
            mlv_chart.setAdapter(adapter);
        }

        // The URL carries no type, so types 2 and 3 load the same page with caching off, and type
        // 1 only hides it.
        if (hasYqtzData && dataType != 1) {
            wv_yqtz.loadUrl(ApiConfig.yqtzUrl + "userId=" + userId + "&kpiCode=YQBMI");
            rl_yqtz.setVisibility(View.VISIBLE);
        } else {
            rl_yqtz.setVisibility(View.GONE);
        }
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
        refreshList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume follows initData, whose requests already apply dataType, so only later
        // resumes refresh.
        if (firstResume)
            firstResume = false;
        else
            refreshList();
    }
}
