/*
 * Shows a list of KPI charts for the current user, or for the user named by a "patientId"
 * argument, with a blood-test and a time selection that can be changed through popups. Loading
 * runs as a chain: initData calls loadXyTests, which picks the first test and calls loadTimeList;
 * parseTimeList then picks the first time entry and calls loadKpiItems, which builds the chart
 * adapter. Any empty step shows showErrorDialog and stops the chain. Clicks on chart rows come
 * back through the adapter's onKpiClick and open one of two popups, whose picks are pushed into
 * the same adapter. setChartType and onResume send later changes through refreshChart.
 */
package com.lorletor.user.record.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyListView;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.HealthDataApi;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.record.adapter.KpiChartAdapter;
import com.lorletor.user.record.adapter.TimeAdapter;
import com.lorletor.user.record.adapter.XYTestTimeAdapter;
import com.lorletor.user.record.bean.KpiItemBean;
import com.lorletor.user.record.bean.TimeBean;
import com.lorletor.user.record.bean.XYTestTimeBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图表版块
 */

public class DataH5DivideFragment extends BaseFragment {

    /**
     * List that hosts one chart row per KPI item, filled by the KpiChartAdapter.
     */
    @ViewId(R.id.mlv_chart) private MyListView mlv_chart;

    /**
     * Passed to the adapter as its date type; starts at 2 and changes only through setChartType.
     */
    private int chartType = 2;
    /**
     * Current selections, empty until the loading chain fills them; they are copied into the
     * adapter when it is built, and later changes are sent with setXyTime or setXtTime.
     */
    private String timeCode = "", timeName = "", testId = "", testName = "";
    private KpiChartAdapter kpiAdapter;
    private ArrayList<KpiItemBean> kpiItems;
    private ArrayList<XYTestTimeBean> xyTestList;
    private List<TimeBean> timeList;
    /**
     * Lets onResume skip the first resume, since initData already starts the full load.
     */
    private boolean firstResume = true;

    @Override
    public void onClick(View v) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_data_h5_divide;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }


    @Override
    protected void initData() {
        // 查看他人档案时显示档案所属用户的数据
        if (getArguments() != null && getArguments().getString("patientId") != null) {
            userId = getArguments().getString("patientId");
        }
        // First link of the loading chain; no other request is made from here.
        loadXyTests();
    }

    /**
     * Fetches the list of tests, stores it in xyTestList and selects the first one as the default
     * before moving on to the time list.
     */
    private void loadXyTests() {
        HealthDataApi.getXyTestTimes(new SimpleResponseCallback(context) {

            @Override
            protected void handleSuccess(String result, String code, String msg) {
                xyTestList = JsonUtil.fromJson(result, new TypeReference<ArrayList<XYTestTimeBean>>() {});
                // An empty list stops the chain here: no time list or KPI items are requested, and
                // the error dialog is shown instead.
                if (xyTestList.size() > 0) {
                    testName = xyTestList.get(0).name;
                    testId = xyTestList.get(0).id;
                    loadTimeList();
                } else
                    showErrorDialog("");
            }
        }, "");
    }

    /**
     * Last link of the chain, called from parseTimeList once a time has been chosen; it requests
     * the KPI items for userId with the fixed argument "2".
     */
    private void loadKpiItems() {
        TestDataRequests.getUserArchivesTest(new SimpleResponseCallback() {
            @Override
            protected void handleSuccess(String result, String code, String msg) {
                // A null or empty result builds no adapter, so row clicks and popups stay
                // unavailable until refreshChart creates one.
                if (result != null && result.length() > 0) {
                    kpiItems = JsonUtil.fromJson(result, new TypeReference<ArrayList<KpiItemBean>>() {});
                    // The anonymous subclass keeps the click handling inside this fragment, so row
                    // clicks can open popups that read and write this fragment's selections.
                    kpiAdapter = new KpiChartAdapter(kpiItems, context, userId, chartType, timeCode, timeName, testId,
                            testName) {
                        @Override
                        public void onKpiClick(String kpiCode) {
                            // The three codes share the test popup, and "XT" uses the time popup;
                            // if the matching list is still empty the click reloads it instead,
                            // and other codes do nothing.
                            switch (kpiCode) {
                                case "XY":
                                case "SSY":
                                case "SZY":
                                    if (xyTestList != null && xyTestList.size() > 0)
                                        showXyTestPopup();
                                    else
                                        loadXyTests();
                                    break;
                                case "XT":
                                    if (timeList != null && timeList.size() > 0)
                                        showTimePopup();
                                    else
                                        loadTimeList();
                                    break;
                            }
                        }
                    };
                    mlv_chart.setAdapter(kpiAdapter);
                }
            }
        }, userId, "2");
    }

    /**
     * Opens a centered full-screen popup that lists xyTestList; picking an item updates the test
     * selection in both this fragment and the adapter.
     */
    private void showXyTestPopup() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        View pop_window = LayoutInflater.from(context).inflate(
                R.layout.pop_window, null);
        ListView lv_pop_window = (ListView) pop_window
                .findViewById(R.id.lv_pop_window);
        LinearLayout ll_pop = (LinearLayout) pop_window
                .findViewById(R.id.ll_pop);
        TextView tv_pop_title = (TextView) pop_window
                .findViewById(R.id.tv_pop_title);
        tv_pop_title.setText("");

        XYTestTimeAdapter popAdapter = new XYTestTimeAdapter(xyTestList, context);
        lv_pop_window.setAdapter(popAdapter);

        LayoutParams params = ll_pop.getLayoutParams();
        // The inner panel is half the screen tall and four fifths of it wide; on a 1080 x 1920
        // screen that gives 960 by 864 pixels, with integer division.
        params.height = (screenHeight / 2);
        params.width = (screenWidth * 4 / 5);
        ll_pop.setLayoutParams(params);

        // The last argument makes the popup focusable, and the full-screen size lets taps outside
        // the inner panel reach the root view's click listener.
        final PopupWindow mPopWindow = new PopupWindow(pop_window,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);

        mPopWindow.setHeight(LayoutParams.MATCH_PARENT);
        mPopWindow.setWidth(LayoutParams.MATCH_PARENT);

        pop_window.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Tapping the dimmed area around the panel closes the popup without changing the
        // selection.
        pop_window.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });

        lv_pop_window
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // The popup opens only from the adapter's click callback, so kpiAdapter is
                        // already set when this runs.
                        mPopWindow.dismiss();
                        testName = xyTestList.get(position).name;
                        testId = xyTestList.get(position).id;
                        kpiAdapter.setXyTime(testId, testName);
                    }
                });

        // rootView comes from BaseFragment and only serves as the anchor window; Gravity.CENTER
        // with zero offsets centers the popup.
        mPopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Public entry point for the host to switch the chart's date type; the change reaches the
     * adapter through refreshChart.
     */
    public void setChartType(int chartType) {
        this.chartType = chartType;
        refreshChart();
    }

    /**
     * Same layout and sizing as showXyTestPopup, but it lists timeList, and a pick changes the
     * time code and name sent to setXtTime.
     */
    private void showTimePopup() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        View pop_window = LayoutInflater.from(context).inflate(R.layout.pop_window, null);
        ListView lv_pop_window = (ListView) pop_window.findViewById(R.id.lv_pop_window);
        LinearLayout ll_pop = (LinearLayout) pop_window.findViewById(R.id.ll_pop);
        TextView tv_pop_title = (TextView) pop_window.findViewById(R.id.tv_pop_title);
        tv_pop_title.setText("");

        TimeAdapter timeAdapter = new TimeAdapter(context, timeList);
        lv_pop_window.setAdapter(timeAdapter);

        LayoutParams params = ll_pop.getLayoutParams();
        params.height = (screenHeight / 2);
        params.width = (screenWidth * 4 / 5);
        ll_pop.setLayoutParams(params);

        final PopupWindow mPopWindow = new PopupWindow(pop_window, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);

        mPopWindow.setHeight(LayoutParams.MATCH_PARENT);
        mPopWindow.setWidth(LayoutParams.MATCH_PARENT);

        pop_window.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        pop_window.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mPopWindow.dismiss();
            }
        });
        lv_pop_window.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopWindow.dismiss();
                timeName = timeList.get(position).name;
                timeCode = timeList.get(position).code;
                kpiAdapter.setXtTime(timeCode, timeName);
            }
        });
        mPopWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
    }

    /**
     * Uses a plain ResponseCallback so that a failed request also opens the error dialog; a
     * success is handed to parseTimeList.
     */
    private void loadTimeList() {
        HealthDataApi.getXyTestTimes(new ResponseCallback(context) {
            @Override
            public void OnSucess(String result, String code, String msg) {
                parseTimeList(result);
            }

            @Override
            public void OnFail(String result, String code) {
                showErrorDialog("");
            }
        }, "");
    }

    /**
     * Rebuilds timeList from a JSON array; if parsing stops part way, the items read before the
     * exception are kept and used.
     */
    protected void parseTimeList(String result) {
        timeList = new ArrayList<TimeBean>();
        try {
            JSONArray jArray = new JSONArray(result);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject object = jArray.optJSONObject(i);
                TimeBean timeBean = new TimeBean();
                // Each entry becomes a TimeBean with code and name; optString gives an empty
                // string for a missing key instead of throwing.
                timeBean.code = object.optString("");
                timeBean.name = object.optString("name");
                timeList.add(timeBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (timeList.size() > 0) {
            timeName = timeList.get(0).name;
            timeCode = timeList.get(0).code;
            // Chooses the first entry as the default time, then continues the chain; an empty list
            // stops it with the error dialog.
            loadKpiItems();
        } else
            showErrorDialog("");
    }

    /**
     * The positive button retries loadXyTests or loadTimeList depending on type, and the negative
     * button closes the host activity; any exception from building or showing the dialog is
     * printed and ignored.
     */
    private void showErrorDialog(final String type) {
        try {
            new AlertDialog.Builder(context)
                    .setTitle("")
                    .setMessage("")
                    .setPositiveButton("", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            switch (type) {
                                case "XY":
                                    loadXyTests();
                                    break;
                                case "XT":
                                    loadTimeList();
                                    break;
                            }
                        }

                    })
                    .setNegativeButton("", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            getActivity().finish();
                        }
                    }).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns on JavaScript and disables the cache for the given WebView, and installs a client that
     * handles load errors.
     */
    private void setupWebView(WebView webView, final LinearLayout ll_head) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the page load whenever the certificate check fails.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the header row gets the fallback background so it still has a
                // drawn appearance.
                ll_head.setBackgroundResource(R.drawable.bg_biaoge);
            }
        });
    }

    /**
     * Updates the date type on an existing adapter; otherwise it builds one from the current
     * kpiItems and selections, with the same click routing as loadKpiItems.
     */
    protected void refreshChart() {
        if (kpiAdapter != null)
            kpiAdapter.setDateType(chartType);
        else {
            kpiAdapter = new KpiChartAdapter(kpiItems, context, userId, chartType, timeCode, timeName, testId,
                    testName) {
                @Override
                public void onKpiClick(String kpiCode) {
                    switch (kpiCode) {
                        case "XY":
                        case "SSY":
                        case "SZY":
                            if (xyTestList != null && xyTestList.size() > 0)
                                showXyTestPopup();
                            else
                                loadXyTests();
                            break;
                        case "XT":
                            if (timeList != null && timeList.size() > 0)
                                showTimePopup();
                            else
                                loadTimeList();
                            break;
                    }
                }
            };
            mlv_chart.setAdapter(kpiAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only resumes after the first one refresh the chart, so returning to the screen applies
        // the current chartType.
        if (firstResume)
            firstResume = false;
        else
            refreshChart();
    }

}
