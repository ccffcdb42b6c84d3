/*
 * Shows a paged history list of one kind of health test record, chosen by the integer "type"
 * intent extra, above a WebView chart for the same user. init reads the type and userId, builds
 * the chart URL, sets up per-type header views and wires pull-to-refresh. onResume and pull-down
 * call clearData and then loadData, while scrolling to the bottom calls loadData alone, so
 * loadedCount acts as the paging offset. requestData picks the endpoint, parseResponse appends
 * parsed beans to the list for dataType and recomputes hasMoreData from the reported count, and
 * refreshAdapter creates or updates the matching adapter and row click handler. For type 2 a
 * RadioGroup switches between two heart-rate sources, which resets paging and reloads both the
 * list and the chart.
 */
package com.lorletor.user.record;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.support.annotation.IdRes;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthDataApi;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.adapter.BreathAdapter;
import com.lorletor.user.record.adapter.FlszAdapter;
import com.lorletor.user.record.adapter.RecordAdapter;
import com.lorletor.user.record.adapter.TemperatureAdapter;
import com.lorletor.user.record.adapter.UrineAdapter;
import com.lorletor.user.record.adapter.WeightAdapter;
import com.lorletor.user.record.adapter.WristbandAdapter;
import com.lorletor.user.record.adapter.XLBeanAdapter;
import com.lorletor.user.record.adapter.XYangAdapter;
import com.lorletor.user.record.adapter.XZAdapter;
import com.lorletor.user.record.util.ViewUtils;
import com.lorletor.user.record.bean.BreathBean;
import com.lorletor.user.record.bean.FlszBean;
import com.lorletor.user.record.bean.NLBean;
import com.lorletor.user.record.bean.TemperatureBean;
import com.lorletor.user.record.bean.WeightBean;
import com.lorletor.user.record.bean.XLBean;
import com.lorletor.user.record.bean.XLWristband;
import com.lorletor.user.record.bean.XTBean;
import com.lorletor.user.record.bean.XYBean;
import com.lorletor.user.record.bean.XYangBean;
import com.lorletor.user.record.bean.XZBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecordHistoryActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Pull-to-refresh wrapper looked up in init. finishRefresh stops its header and footer
     * indicators after every request, whether it succeeded or failed.
     */
    private PullToRefreshListView refreshListView;
    /**
     * Inner ListView taken from refreshListView in init. refreshAdapter and onCheckedChanged set
     * its adapter and click listener, so neither may run before init.
     */
    private ListView listView;
    /**
     * Set to this in init. It is used for the request callback, intents and inflation, so
     * requestData must not run before init.
     */
    private Context context;
    private boolean isFirstLoad = true;
    private String userId;
    /**
     * Record kind from the "type" extra, -1 when absent. It selects the request parameters, the
     * parseResponse branch, the adapter and the header setup. With -1 no switch case matches, so
     * responses are ignored and no adapter is ever created.
     */
    private int dataType = -1;
    /**
     * Count reported by the last response. It is compared with loadedCount to decide hasMoreData,
     * and clearData resets it to 0.
     */
    private int totalCount = 0;


    /**
     * Page size sent only to getUserTestDataList; the wristband request carries just the offset.
     */
    private static final int PAGE_SIZE = 20;

    @ViewId(R.id.wv_h5)
    private WebView wv_h5;

    /**
     * Visible and listened to only for type 2. Its checked button decides which endpoint, which
     * list and which adapter are used in requestData, parseResponse, refreshAdapter and clearData.
     */
    @ViewId(R.id.activityRecordHistory_rgTab)
    private RadioGroup rgTab;//切换心率 xl wristbandadapter
    /**
     * Offset of the next page. It grows by the length of each non-empty "list" array and is reset
     * to 0 by clearData and onCheckedChanged. Example: after two full pages of 20 it is 40, so the
     * next request asks for records from 40 on.
     */
    private int loadedCount = 0;

    /**
     * Column header shown only for type 4.
     */
    @ViewId(value = R.id.ll_xz_table_head)
    private LinearLayout ll_xz_table_head;//血脂表头部
    /**
     * Hidden for types 2 and 4, left as laid out for the others.
     */
    @ViewId(value = R.id.tv_all_data)
    private TextView tv_all_data;
    /**
     * This and the next three rows get click listeners only for type 4; onClick opens a hint popup
     * anchored on the tapped row.
     */
    @ViewId(value = R.id.rl_tg)
    private RelativeLayout rl_tg;//甘油三酯
    @ViewId(value = R.id.rl_tc)
    private RelativeLayout rl_tc;
    @ViewId(value = R.id.rl_hdl_c)
    private RelativeLayout rl_hdl_c;
    @ViewId(value = R.id.rl_ldl_c)
    private RelativeLayout rl_ldl_c;
    /**
     * Shown only for type 5, where its listener switches the chart between the TZ_SUB and TZ_BMI
     * child codes without reloading the list.
     */
    @ViewId(value = R.id.rg_weight)
    private RadioGroup rg_weight;
    /**
     * Chart container. Its background becomes bg_biaoge when the WebView reports a load error, and
     * the type 5 toggle resets it to transparent.
     */
    @ViewId(value = R.id.ll)
    private LinearLayout ll;
    private int chartMode = 1;//1代表体重，2代表BMI

    private String kpiCode = "";

    /**
     * Each of these lists accumulates rows across pages for one record kind and is handed to its
     * adapter. clearData empties all of them at once, whatever the current dataType.
     */
    private List<XYBean> xyList = new ArrayList<>();
    private List<XLBean> xlList = new ArrayList<>();//心电心率
    private List<XLWristband> wristbandList = new ArrayList<>();//心电心率 wristbandadapter
    private List<XTBean> xtList = new ArrayList<>();//血糖
    private List<WeightBean> weightList = new ArrayList<>();//体重
    private List<XZBean> xzList = new ArrayList<>();//血脂
    private List<NLBean> nlList = new ArrayList<>();//尿蛋白
    private List<XYangBean> yangList = new ArrayList<>();//血氧
    private List<BreathBean> breathList = new ArrayList<>();//呼吸氮
    private List<TemperatureBean> temperatureList = new ArrayList<>();//体温
    private List<FlszBean> flszList = new ArrayList<>();//放疗皮肤反应记录

    /**
     * Shared by every type except 8 and the wristband tab. It is created on the first
     * refreshAdapter call and later cast back to the concrete class for that dataType; since
     * dataType is fixed for the activity's life, the cast matches the class that was created.
     */
    private BaseAdapter adapter;
    /**
     * Kept apart from adapter so type 2 can swap between the device and wristband lists on the
     * same ListView without rebuilding either adapter.
     */
    private WristbandAdapter wristbandAdapter;
    /**
     * Type 8 keeps its adapter here rather than in the shared adapter field.
     */
    private BreathAdapter breathAdapter;

    /**
     * Chart URL loaded into wv_h5 on every resume and every tab change. init sets it per type, and
     * onCheckedChanged replaces it for type 2.
     */
    private String pageUrl;
    /**
     * Built once in init, ending in "kpiCode=" so that each type only has to append its code and
     * any extra chart parameters.
     */
    private String baseUrl;

    /**
     * Passed to the list after each request so scroll loading stops once everything is loaded. It
     * starts true and changes only when a response carries a non-empty list, so an empty page
     * leaves the previous value in place.
     */
    private boolean hasMoreData = true;
    private int pageIndex = 0;

    /**
     * Single loading entry point used by onResume, both pull callbacks and the tab switch; it just
     * forwards to requestData.
     */
    private void loadData() {
        requestData();
    }

    /**
     * 根据不同的dataType请求历史记录不同数据
     */
    private void requestData() {
        // Success parses before finishRefresh runs, so hasMoreData is already updated when it is
        // handed to the list. Failure only stops the indicators and leaves the lists and counters
        // untouched.
        ResponseCallback callback = new ResponseCallback(context) {
            @Override
            public void OnSucess(String data, String msg, String status) {
                parseResponse(data);
                finishRefresh(refreshListView);
            }

            @Override
            public void OnFail(String errorCode, String errorMesg) {
                finishRefresh(refreshListView);
            }
        };
        // The wristband tab of type 2 uses its own endpoint, which takes the offset but not
        // PAGE_SIZE, kpiCode or dataType.
        if (dataType == 2 && rgTab.getCheckedRadioButtonId() == R.id.activityRecordHistory_rbWristband) {
            HealthDataApi.findHeartRateList(callback, userId,loadedCount);
        } else {
            // Every other case, including the device tab of type 2, goes through one endpoint,
            // with dataType and kpiCode telling the server which records to return.
            HealthDataApi.getUserTestDataList(callback, userId, loadedCount, PAGE_SIZE, kpiCode, dataType);
        }
    }

    /**
     * 解析返回的json数据
     * @param data
     */
    protected void parseResponse(String data) {
        // Every branch expects an object with a "count" number and a "list" array and appends one
        // bean per element to the list for its type. It then moves loadedCount forward and
        // refreshes the adapter. A JSONException, for instance from data that is not a JSON
        // object, is caught below and printed, so that page adds no rows and the paging state
        // stays as it was.
        try {
            switch (dataType) {
                case 1:
                    JSONObject xyObj = new JSONObject(data);
                    // optInt yields 0 when "count" is missing, which makes hasMoreData false after
                    // any non-empty page.
                    totalCount = xyObj.optInt("count");
                    JSONArray xyArray = xyObj.optJSONArray("list");
                    // The null check sits in the loop condition, so a missing "list" simply adds
                    // no rows.
                    for (int i = 0; xyArray != null && i < xyArray.length(); i++) {
                        JSONObject xyTempObj = xyArray.optJSONObject(i);
                        XYBean bean = new XYBean();
                        bean.testId = xyTempObj.optString("testDataId");
                        bean.testTime = xyTempObj.optString("testTime");
                        bean.alertGrade = xyTempObj.optString("alertGrade");
                        bean.testCount = xyTempObj.optString("testCount");

                        // Measured values sit in the nested "dataDets" object; when it is absent
                        // the bean keeps its default field values.
                        JSONObject dataObj = xyTempObj.optJSONObject("dataDets");
                        if (dataObj != null) {
                            bean.heartRate = dataObj.optInt("XL_SUB");
                            bean.highTension = dataObj.optInt("");
                            bean.lowTension = dataObj.optInt("");
                        }
                        xyList.add(bean);
                    }
                    // Paging step, repeated in every branch. Example: count 45 and pages of 20
                    // give loadedCount 20 and then 40, both below 45, so more data is reported.
                    // After the third page of 5 it reaches 45, which is not greater, so
                    // hasMoreData turns false. An empty page skips this step entirely.
                    if (xyArray != null && xyArray.length() > 0) {
                        loadedCount += xyArray.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    refreshAdapter();
                    break;
                case 2:
                    JSONObject xlObj = new JSONObject(data);
                    JSONArray xlArray = xlObj.optJSONArray("list");
                    // The same "list" array feeds one of two lists, depending on which tab is
                    // checked when the response arrives.
                    if (rgTab.getCheckedRadioButtonId() == R.id.activityRecordHistory_rbWristband) {
                        totalCount = xlObj.optInt("count");
                        // The wristband array is mapped to XLWristband objects through Jackson
                        // from its JSON text. A null result is skipped, so nothing is appended to
                        // wristbandList.
                        List<XLWristband> list = JsonUtil.fromJson(xlArray == null ? null : xlArray.toString(),new TypeReference<ArrayList<XLWristband>>(){});
                        if (list != null) {
                            wristbandList.addAll(list);
                        }
                    }else {
                        totalCount = xlObj.optInt("count");
                        for (int i = 0; xlArray != null && i < xlArray.length(); i++) {
                            JSONObject xlTempObj = xlArray.optJSONObject(i);
                            XLBean bean = new XLBean();
                            JSONObject dataObj = xlTempObj.optJSONObject("dataDets");
                            if (dataObj != null) {
                                bean.rate = dataObj.optInt("XL_SUB");
                            }
                            // sourceKpiCode decides which id opens the detail screen. For "XY" and
                            // "XD" rows it is sourceTestDataId, the originating test; for any
                            // other code it is testDataId. The null branch keeps the string switch
                            // from throwing on a null value.
                            bean.testType = xlTempObj.optString("sourceKpiCode");

                            if (bean.testType != null) {
                                switch (bean.testType) {
                                    case "XY":
                                    case "XD":
                                        bean.testSourceId = xlTempObj.optString("sourceTestDataId");
                                        break;
                                    default:
                                        bean.testSourceId = xlTempObj.optString("testDataId");
                                        break;
                                }
                            } else {
                                bean.testSourceId = xlTempObj.optString("testDataId");
                            }
                            bean.testTime = xlTempObj.optString("testTime");
                            bean.alertGrade = xlTempObj.optString("alertGrade");
                            xlList.add(bean);
                        }
                    }

                    // The offset and hasMoreData update covers both tabs, because onCheckedChanged
                    // resets loadedCount when the source changes.
                    if (xlArray != null && xlArray.length() > 0) {
                        loadedCount += xlArray.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    refreshAdapter();
                    break;
                case 3:
                    JSONObject xtObj = new JSONObject(data);
                    totalCount = xtObj.optInt("count");
                    JSONArray xtArray = xtObj.optJSONArray("list");
                    for (int i = 0; xtArray != null && i < xtArray.length(); i++) {
                        JSONObject xtTempObj = xtArray.optJSONObject(i);
                        XTBean bean = new XTBean();
                        bean.testId = xtTempObj.optString("testDataId");
                        bean.testTime = xtTempObj.optString("testTime");
                        bean.alertGrade = xtTempObj.optString("alertGrade");
                        JSONObject xyObj2 = xtTempObj.optJSONObject("dataDets");
                        if (xyObj2 != null) {
                            bean.testValueStr = xyObj2.optString("testValue");
                        }
                        xtList.add(bean);
                    }

                    if (xtArray != null && xtArray.length() > 0) {
                        loadedCount += xtArray.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    refreshAdapter();
                    break;
                case 4:
                    JSONObject xzObj = new JSONObject(data);
                    // Unlike the other branches this uses getInt, so a missing or non-numeric
                    // "count" throws and discards the whole page rather than defaulting to 0.
                    totalCount = xzObj.getInt("count");
                    JSONArray xzArray = xzObj.optJSONArray("list");
                    for (int i = 0; xzArray != null && i < xzArray.length(); i++) {
                        JSONObject xzTempObj = xzArray.optJSONObject(i);
                        XZBean bean = new XZBean();
                        bean.testId = xzTempObj.optString("testDataId");
                        bean.testTime = xzTempObj.optString("testTime");
                        JSONObject xzXYObj = xzTempObj.optJSONObject("dataDets");
                        if (xzXYObj != null) {
                            bean.hdlC = xzXYObj.optString("");
                            bean.hdlCSymbol = xzXYObj.optString("");
                            bean.ldlC = xzXYObj.optString("");
                            bean.ldlCSymbol = xzXYObj.optString("");
                            bean.tc = xzXYObj.optString("");
                            bean.tcSymbol = xzXYObj.optString("");
                            bean.tg = xzXYObj.optString("");
                            bean.tgSymbol = xzXYObj.optString("");
                            bean.tcDivisionHdlC = xzXYObj.optString("");
                        }
                        xzList.add(bean);
                    }
                    if (xzArray != null && xzArray.length() > 0) {
                        loadedCount += xzArray.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    refreshAdapter();
                    break;
                case 5:
                    JSONObject weightObj = new JSONObject(data);
                    totalCount = weightObj.optInt("count");
                    JSONArray weightArray = weightObj.optJSONArray("list");
                    for (int i = 0; weightArray != null && i < weightArray.length(); i++) {
                        JSONObject weightTempObj = weightArray.optJSONObject(i);
                        WeightBean bean = new WeightBean();
                        bean.testId = weightTempObj.optString("testDataId");
                        bean.testTime = weightTempObj.optString("testTime");
                        bean.alertGrade = weightTempObj.optString("alertGrade");
                        JSONObject weightXYObj = weightTempObj.optJSONObject("dataDets");
                        if (weightXYObj != null) {
                            bean.userBmi = (float) weightXYObj.optDouble("");
                            // optDouble yields NaN for a missing key, and the float cast keeps
                            // NaN.
                            bean.userWeight = (float) weightXYObj.optDouble("TZ_SUB");
                        }
                        weightList.add(bean);
                    }
                    if (weightArray != null && weightArray.length() > 0) {
                        loadedCount += weightArray.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    refreshAdapter();
                    break;
                case 6:
                    JSONObject nlObj = new JSONObject(data);
                    totalCount = nlObj.optInt("count");
                    JSONArray nlArray = nlObj.optJSONArray("list");
                    for (int i = 0; nlArray != null && i < nlArray.length(); i++) {
                        JSONObject nlTempObj = nlArray.optJSONObject(i);
                        NLBean bean = new NLBean();
                        bean.testId = nlTempObj.optString("testDataId");
                        bean.testTime = nlTempObj.optString("testTime");
                        bean.alertGrade = nlTempObj.optString("alertGrade");
                        JSONObject nlXyObj = nlTempObj.optJSONObject("dataDets");
                        if (nlXyObj != null) {
                            bean.testTimeName = nlXyObj.optString("");
                            bean.urineVal = nlXyObj.optString("testValue");
                        }
                        nlList.add(bean);
                    }
                    if (nlArray != null && nlArray.length() > 0) {
                        loadedCount += nlArray.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    refreshAdapter();
                    break;
                case 7:
                    JSONObject yangObj = new JSONObject(data);
                    totalCount = yangObj.optInt("count");
                    JSONArray yangArray = yangObj.optJSONArray("list");
                    for (int i = 0; yangArray != null && i < yangArray.length(); i++) {
                        JSONObject yangTempObj = yangArray.optJSONObject(i);
                        XYangBean bean = new XYangBean();
                        JSONObject yangXyObj = yangTempObj.optJSONObject("dataDets");
                        bean.testTime = yangTempObj.optString("testTime");
                        bean.testId = yangTempObj.optString("testDataId");
                        bean.alertGrade = yangTempObj.optString("alertGrade");
                        if (yangXyObj != null) {
                            bean.bloodOxygenVal = yangXyObj.optString("");
                            bean.pulseRate = yangXyObj.optString("PULSE_RATE");
                        }

                        yangList.add(bean);
                    }
                    if (yangArray != null && yangArray.length() > 0) {
                        loadedCount += yangArray.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    refreshAdapter();
                    break;
                case 8:
                    JSONObject breathObj = new JSONObject(data);
                    totalCount = breathObj.optInt("count");
                    JSONArray breathArray = breathObj.optJSONArray("list");
                    for (int i = 0; breathArray != null && i < breathArray.length(); i++) {
                        JSONObject breathTempObj = breathArray.optJSONObject(i);
                        JSONObject breathTempXyObj = breathTempObj.optJSONObject("dataDets");
                        BreathBean bean = new BreathBean();
                        if (breathTempXyObj != null) {
                            bean.breatheVal = breathTempXyObj.optString("HX_SUB");
                        }
                        bean.testTime = breathTempObj.optString("testTime");
                        bean.testId = breathTempObj.optString("testDataId");
                        bean.alertGrade = breathTempObj.optString("alertGrade");
                        breathList.add(bean);
                    }
                    if (breathArray != null && breathArray.length() > 0) {
                        loadedCount += breathArray.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    refreshAdapter();
                    break;
                case 9:
                    // The local JSONArray here shadows the field of the same name, which is why
                    // the bean is added through this.temperatureList below.
                    JSONObject temperature = new JSONObject(data);
                    totalCount = temperature.optInt("count");
                    JSONArray temperatureList = temperature.optJSONArray("list");
                    for (int i = 0; temperatureList != null && i < temperatureList.length(); i++) {
                        JSONObject temperatureObject = temperatureList.optJSONObject(i);
                        JSONObject temperatureXyObj = temperatureObject.optJSONObject("dataDets");
                        TemperatureBean bean = new TemperatureBean();
                        bean.testId = temperatureObject.optString("testDataId");
                        bean.alertGrade = temperatureObject.optString("alertGrade");
                        bean.userAlertResult = temperatureObject.optString("userAlertResult");
                        bean.testTime = temperatureObject.optString("testTime");
                        if (temperatureXyObj != null) {
                            bean.temperature = temperatureXyObj.optString("");
                        }
                        bean.kpiCode = temperatureObject.optString("");
                        bean.kpiTitle = temperatureObject.optString("kpiTitle");
                        bean.diet = temperatureObject.optString("diet");
                        this.temperatureList.add(bean);
                    }
                    // These checks read the local JSONArray, not the field list.
                    if (temperatureList != null && temperatureList.length() > 0) {
                        loadedCount += temperatureList.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    refreshAdapter();
                    break;
                case 10:
                    JSONObject flsz = new JSONObject(data);
                    totalCount = flsz.optInt("count");
                    // The local array again shadows the field, so rows are appended through
                    // this.flszList.
                    JSONArray flszList = flsz.optJSONArray("list");
                    for (int i = 0; flszList != null && i < flszList.length(); i++) {
                        JSONObject flszObject = flszList.optJSONObject(i);
                        JSONObject flszXyObj = flszObject.optJSONObject("dataDets");
                        FlszBean bean = new FlszBean();
                        bean.testDataId = flszObject.optString("testDataId");
                        bean.testTime = flszObject.optString("testTime");
                        bean.testTimeName = flszObject.optString("testTimeName");
                        if (flszXyObj != null) {
                            bean.FLSZ_SUB = flszXyObj.optString("");
                        }
                        bean.kpiCode = flszObject.optString("");
                        bean.kpiTitle = flszObject.optString("kpiTitle");
                        this.flszList.add(bean);
                    }
                    if (flszList != null && flszList.length() > 0) {
                        loadedCount += flszList.length();
                        if (totalCount > loadedCount) {
                            hasMoreData = true;
                        } else {
                            hasMoreData = false;
                        }
                    }
                    refreshAdapter();
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onClickRight() {
        Intent intent = new Intent(context, MeasureActivity.class);
        intent.putExtra("type", dataType);
        startActivity(intent);
    }

    /**
     * 选择不同的adapter进行初始化和改变
     */
    private void refreshAdapter() {
        // The first call for a type creates the adapter, attaches it to listView and registers a
        // click listener. Later calls pass the same, now longer, list back to the adapter so it
        // redraws. Each click handler indexes the list that adapter shows by row position to find
        // the id for the detail screen.
        switch (dataType) {
            case 1:
            case 3:
                if (adapter == null) {
                    // RecordAdapter receives both lists plus dataType; the click handler below
                    // checks dataType at click time to choose the list and the result screen.
                    adapter = new RecordAdapter(context, dataType, xyList, xtList);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            switch (dataType) {
                                case 1:
                                    Intent xyIntent = new Intent(context, XYResultActivity.class);
                                    xyIntent.putExtra("testId", xyList.get(position).testId);
                                    startActivity(xyIntent);
                                    break;
                                case 3:
                                    Intent xtIntent = new Intent(context, XTResultActivity.class);
                                    xtIntent.putExtra("testId", xtList.get(position).testId);
                                    startActivity(xtIntent);
                                    break;
                            }
                        }
                    });
                } else {
                    ((RecordAdapter) adapter).updateData(xyList, xtList);
                }
                break;
            case 2:
                // Wristband rows have no detail screen, so any click listener left by the device
                // tab is removed.
                if (rgTab.getCheckedRadioButtonId() == R.id.activityRecordHistory_rbWristband) {
                    if (wristbandAdapter == null) {
                        wristbandAdapter = new WristbandAdapter(context, wristbandList);
                        listView.setAdapter(wristbandAdapter);
                    } else {
                        wristbandAdapter.setWristbands(wristbandList);
                    }
                    listView.setOnItemClickListener(null);
                } else {
                    /**
                     * 这就是心电检测历史记录
                     */
                    if (adapter == null) {
                        adapter = new XLBeanAdapter(context, xlList);
                        listView.setAdapter(adapter);
                    } else {
                        ((XLBeanAdapter) adapter).setItems(xlList);
                    }
                    // The listener is set again on every refresh here, unlike other types, because
                    // showing the wristband tab clears it.
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The first two branches compare testType and open XYResultActivity or
                            // EcgResultActivity with testSourceId. Rows matching neither are
                            // handed to Navigator.openXlResult.
                            final XLBean bean = xlList.get(position);
                            Intent intent1 = new Intent(context, EcgResultActivity.class);

                            if (bean.testType.equals("")) {
                                Intent intent = new Intent(context, XYResultActivity.class);
                                intent.putExtra("testId", bean.testSourceId);
                                startActivity(intent);
                            } else if (bean.testType.equals("")) {
                                intent1.putExtra("type", bean.testType);
                                intent1.putExtra("testId", bean.testSourceId);
                                startActivity(intent1);
                            } else {
                                Navigator.openXlResult(context, bean.testSourceId);
                            }
                        }
                    });
                }
                break;

            case 4:
                if (adapter == null) {
                    adapter = new XZAdapter(xzList, context);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(context, XZResultActivity.class);
                            intent.putExtra("testId", xzList.get(position).testId);
                            startActivity(intent);
                        }
                    });
                } else {
                    ((XZAdapter) adapter).updateDataSet(xzList);
                }
                break;

            case 5:
                if (adapter == null) {
                    adapter = new WeightAdapter(context, weightList);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(context, WeightResultActivity.class);
                            intent.putExtra("testId", weightList.get(position).testId);
                            startActivity(intent);
                        }
                    });
                } else {
                    ((WeightAdapter) adapter).setWeights(weightList);
                }
                break;

            // Type 6 rows get no click listener and open no detail screen.
            case 6:
                if (adapter == null) {
                    adapter = new UrineAdapter(nlList, context);
                    listView.setAdapter(adapter);
                } else {
                    ((UrineAdapter) adapter).updateDataSet(nlList);
                }
                break;
            case 7:
                if (adapter == null) {
                    adapter = new XYangAdapter(yangList, context);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(context, XYangResultActivity.class);
                            intent.putExtra("testId", yangList.get(position).testId);
                            startActivity(intent);
                        }
                    });
                } else {
                    ((XYangAdapter) adapter).updateDataSet(yangList);
                }
                break;
            case 8:
                // Type 8 checks and fills breathAdapter rather than the shared adapter field.
                if (breathAdapter == null) {
                    breathAdapter = new BreathAdapter(breathList, context);
                    listView.setAdapter(breathAdapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(context, BreathResultActivity.class);
                            intent.putExtra("testId", breathList.get(position).testId);
                            startActivity(intent);
                        }
                    });
                } else {
                    breathAdapter.updateDataSet(breathList);
                }
                break;
            case 9:
                if (adapter == null) {
                    adapter = new TemperatureAdapter(temperatureList, context);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(context, TemperatureResultActivity.class);
                            intent.putExtra("testId", temperatureList.get(position).testId);
                            startActivity(intent);
                        }
                    });
                } else {
                    ((TemperatureAdapter) adapter).updateDataSet(temperatureList);
                }
                break;
            case 10:
                if (adapter == null) {
                    adapter = new FlszAdapter(flszList, thisContext);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(thisContext, FlszResultActivity.class);
                            // This result screen takes its id under the "testDataId" key instead
                            // of "testId".
                            intent.putExtra("testDataId", flszList.get(position).testDataId);
                            startActivity(intent);
                        }
                    });
                } else {
                    ((FlszAdapter) adapter).updateDataSet(flszList);
                }
                break;
        }
    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_record_history;
    }

    @Override
    protected void initData() {

    }

    /**
     * 切换心电数据来源（设备/手环）的点击事件
     * @param group 选中状态改变的RadioGroup
     * @param checkedId 更改后选中的RadioButton的id
     */
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Registered only for type 2. The device tab clears the wristband adapter and puts the
        // shared adapter back, while the wristband tab empties the XLBean adapter and puts the
        // wristband adapter back. Whichever adapter does not exist yet is created by
        // refreshAdapter when the first response for that tab arrives; until then the ListView
        // keeps its current adapter.
        switch (checkedId) {
            case R.id.activityRecordHistory_rbDevice:
                pageUrl = baseUrl + "";
                if (wristbandAdapter != null) {
                    wristbandAdapter.setWristbands(new ArrayList<>());
                }
                if (adapter != null) {
                    listView.setAdapter(adapter);
                }
                break;
            case R.id.activityRecordHistory_rbWristband:
                // The wristband chart has its own base URL and takes only the userId.
                pageUrl = ApiConfig.WRISTBAND_CHART_URL + "userId=" + userId;
                if (adapter != null) {
                    ((XLBeanAdapter) adapter).setItems(new ArrayList<>());
                }
                if (wristbandAdapter != null) {
                    listView.setAdapter(wristbandAdapter);
                }
                break;
        }
        loadedCount = 0;
        clearData();
        loadData();
        // The chart reload runs alongside the list request just issued; neither waits for the
        // other.
        wv_h5.loadUrl(pageUrl);
    }

    /**
     * Both indicators are stopped, because the same callback serves pull-down and scroll loading.
     * hasMoreData then tells the footer whether further scroll loads should be triggered, and the
     * label is stamped with the current time.
     */
    public void finishRefresh(PullToRefreshListView listView) {
        listView.onPullDownRefreshComplete();
        listView.onPullUpRefreshComplete();
        listView.setHasMoreData(hasMoreData);
        SimpleDateFormat sdf = new SimpleDateFormat("");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        listView.setLastUpdatedLabel(date);
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    /**
     * Runs every time the activity comes back to the foreground, for example after MeasureActivity
     * or a result screen. Each time it reloads the chart and restarts the list from offset 0, so
     * pages loaded earlier are dropped and fetched again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //页面再次恢复可见的时候刷新网页,刷新数据
        wv_h5.loadUrl(pageUrl);
        clearData();
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Only the four lipid header rows register this activity as their click listener, and only
        // for type 4. Each tap shows a hint popup anchored on the tapped row.
        switch (v.getId()) {
            case R.id.rl_tg:
                showHintPopup(rl_tg, "");
                break;
            case R.id.rl_tc:
                showHintPopup(rl_tc, "");
                break;
            case R.id.rl_hdl_c:
                showHintPopup(rl_hdl_c, "");
                break;
            case R.id.rl_ldl_c:
                showHintPopup(rl_ldl_c, "");
                break;
        }
    }

    /**
     * Builds a focusable popup from layout_xz_hint holding the given text. The touch interceptor
     * dismisses it on any touch and returns false, so the touch is still delivered normally.
     */
    private void showHintPopup(View v, String text) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_xz_hint, null);
        TextView tv_xz_hint = (TextView) contentView.findViewById(R.id.tv_xz_hint);
        tv_xz_hint.setText(text);

        final PopupWindow p = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        p.setTouchable(true);
        p.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                p.dismiss();
                return false;
            }
        });
        p.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_xz_hint));
        int windowsWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Shifts the popup left by its measured width minus a fifth of the screen width. Example:
        // a 300px popup on a 1080px screen gives 300 - 216 = 84, so the popup starts 84px left of
        // the anchor and ends 216px right of the anchor's left edge.
        int offsetX = -(ViewUtils.measureWidth(contentView) - windowsWidth / 5);
        // Negative y lifts the popup from the anchor's bottom edge by its own measured height plus
        // 55dp, so it is shown above that edge instead of below it.
        int offsetY = -(AppUtils.dpToPx(55) + ViewUtils.measureHeight(contentView));
        p.showAsDropDown(v, offsetX, offsetY);
    }

    /**
     * 所有数据清空 列表置空
     */
    private void clearData() {
        // Empties every list, not only the current type's, then pushes the empty list to the
        // active adapter so stale rows disappear while the next request is pending. It also resets
        // loadedCount and totalCount, so the next loadData starts at offset 0. hasMoreData is left
        // for the next response to set.
        xyList.clear();
        xlList.clear();
        xtList.clear();
        weightList.clear();
        xzList.clear();
        nlList.clear();
        yangList.clear();
        breathList.clear();
        temperatureList.clear();
        flszList.clear();
        wristbandList.clear();
        if (adapter != null) {
            switch (dataType) {
                case 1:
                case 3:
                    ((RecordAdapter) adapter).updateData(xyList, xtList);
                    break;
                case 2:
                    // For type 2 only the adapter of the checked tab is refreshed, since the other
                    // one is not attached to the ListView.
                    if (rgTab.getCheckedRadioButtonId() == R.id.activityRecordHistory_rbWristband) {
                        if (wristbandAdapter != null) {
                            wristbandAdapter.setWristbands(wristbandList);
                        }
                    } else {
                        ((XLBeanAdapter) adapter).setItems(xlList);
                    }
                    break;
                case 4:
                    ((XZAdapter) adapter).updateDataSet(xzList);
                    break;
                case 5:
                    ((WeightAdapter) adapter).setWeights(weightList);
                    break;
                case 6:
                    ((UrineAdapter) adapter).updateDataSet(nlList);
                    break;
                case 7:
                    ((XYangAdapter) adapter).updateDataSet(yangList);
                    break;
                case 8:
                    breathAdapter.updateDataSet(breathList);
                    break;
                case 9:
                    ((TemperatureAdapter) adapter).updateDataSet(temperatureList);
                    break;
                case 10:
                    ((FlszAdapter) adapter).updateDataSet(flszList);
                    break;
            }
        }
        loadedCount = 0;
        totalCount = 0;
    }

    /**
     * Sets up the screen for the requested type and configures the WebView and the pull-to-refresh
     * list. No request is made here; loading starts from onResume and the refresh listeners.
     */
    @Override
    protected void init() {
        //根据传入的type显示相应界面
        dataType = getIntent().getIntExtra("type", -1);
        userId = getIntent().getStringExtra("userId");
        // Example: with userId 42 this is CHART_URL + "userId=42&dateType=2&kpiCode=", and type 5
        // appends "TZ&islegend=1&childKpiCode=TZ_SUB". A missing userId extra becomes the text
        // "null" in the URL.
        baseUrl = ApiConfig.CHART_URL + "userId=" + userId + "&dateType=2&kpiCode=";
        context = this;

        switch (dataType) {
            case 1:
                viewHeadBar.setTitle("");
                rg_weight.setVisibility(View.GONE);
                pageUrl = baseUrl + "";
                break;
            case 2:
                /**
                 * 心电检测历史记录
                 */
                rgTab.setVisibility(View.VISIBLE);
                // Only type 2 listens for tab changes, so only it ever calls onCheckedChanged.
                rgTab.setOnCheckedChangeListener(this);
                tv_all_data.setVisibility(View.GONE);
                viewHeadBar.setTitle("");
                rg_weight.setVisibility(View.GONE);
                pageUrl = baseUrl + "";
                break;
            case 3:
                /**
                 * 血糖记录
                 */
                viewHeadBar.setTitle("");
                rg_weight.setVisibility(View.GONE);
                pageUrl = baseUrl + "";
                break;

            case 4:
                /**
                 * 血脂记录
                 */
                viewHeadBar.setTitle("");
                ll_xz_table_head.setVisibility(View.VISIBLE);
                tv_all_data.setVisibility(View.GONE);
                // The four lipid header rows open hint popups through onClick.
                rl_tc.setOnClickListener(this);
                rl_tg.setOnClickListener(this);
                rl_hdl_c.setOnClickListener(this);
                rl_ldl_c.setOnClickListener(this);
                rg_weight.setVisibility(View.GONE);
                pageUrl = baseUrl + "";
                break;

            case 5:
                /**
                 * 体重BMI记录
                 */
                viewHeadBar.setTitle("");
                rg_weight.setVisibility(View.VISIBLE);
                pageUrl = baseUrl + "TZ&islegend=1&childKpiCode=TZ_SUB";
                // The type 5 toggle swaps only the chart's childKpiCode and clears any error
                // background on ll. The list and pageUrl stay as they were, so a later resume
                // shows the weight chart again.
                rg_weight.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            case R.id.rb_weight:
                                chartMode = 1;
                                ll.setBackgroundResource(android.R.color.transparent);
                                wv_h5.loadUrl(baseUrl + "TZ&islegend=1&childKpiCode=TZ_SUB");
                                break;
                            case R.id.rb_bmi:
                                chartMode = 2;
                                ll.setBackgroundResource(android.R.color.transparent);
                                wv_h5.loadUrl(baseUrl + "TZ&islegend=1&childKpiCode=TZ_BMI");
                                break;
                        }

                    }
                });
                break;
            case 6:
                /**
                 * 尿蛋白记录
                 */
                pageUrl = baseUrl + "";
                viewHeadBar.setTitle("");
                rg_weight.setVisibility(View.GONE);
                break;

            case 7:
                /**
                 * 血氧记录
                 */
                pageUrl = baseUrl + "";
                viewHeadBar.setTitle("");
                rg_weight.setVisibility(View.GONE);
                break;
            case 8:
                /**
                 * 呼吸氮记录
                 */
                viewHeadBar.setTitle("");
                rg_weight.setVisibility(View.GONE);
                pageUrl = baseUrl + "";
                break;

            case 9:
                /**
                 * 体温记录
                 */
                viewHeadBar.setTitle("");
                rg_weight.setVisibility(View.GONE);
                pageUrl = baseUrl + "";
                break;
            case 10:
                /**
                 * 放疗皮肤反应记录
                 */
                viewHeadBar.setTitle("");
                rg_weight.setVisibility(View.GONE);
                pageUrl = baseUrl + "";
                break;

        }
        viewHeadBar.setRightTextView("");
        // JavaScript is enabled for the chart page. LOAD_NO_CACHE makes every loadUrl fetch fresh
        // chart data from the network.
        wv_h5.getSettings().setJavaScriptEnabled(true);
        wv_h5.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // On a load error the WebView is hidden and ll shows the bg_biaoge background in its
        // place.
        wv_h5.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                wv_h5.setVisibility(View.INVISIBLE);
                ll.setBackgroundResource(R.drawable.bg_biaoge);
            }

            // Cancelling the handler stops loading any page whose certificate fails validation.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        refreshListView = (PullToRefreshListView) findViewById(R.id.ptr_record);
        // Pull-up gestures are off, but scroll loading is on. Reaching the bottom fires
        // onPullUpToRefresh, which requests the next page from loadedCount.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            // 下拉刷新
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplicationContext(),
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                //下拉刷新，应该相当于重新开始
                clearData();
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // No clearing here, so the new page is appended after the rows already loaded.
                loadData();
            }
        });
        // listView is assigned last in init; refreshAdapter and onCheckedChanged depend on it.
        listView = refreshListView.getRefreshableView();
        listView.setFooterDividersEnabled(true);
    }

}
