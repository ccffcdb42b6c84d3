/*
 * Lists a user's test values grouped by month in an expandable list, for the current user or for
 * the one given by "patientId". loadMonths is triggered by onResume, setMonthIndex and
 * setPatientId; it rebuilds monthList and then loads the first month through loadRecords.
 * parseRecords appends one page of records to that month's bean, moves its paging cursor, and
 * calls refreshAdapter. The adapter reports month expansion and "load more" back through
 * loadRecords, so every page of data goes through the same parse step.
 */
package com.lorletor.user.record.fragment;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.record.adapter.ValueMonthAdapter;
import com.lorletor.user.record.util.KpiTypeUtil;
import com.lorletor.user.record.bean.ValueBean;
import com.lorletor.user.record.bean.ValueMonthBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 数据版块
 */

public class DataH5NumFragment extends BaseFragment {

    /**
     * Expandable list whose groups are months and whose children are that month's records.
     */
    @ViewId(R.id.elv_num) private ExpandableListView elv_num;
    /**
     * Shown when there are no months or the month request fails, and hidden once months load.
     */
    @ViewId(R.id.rl_no_data) private RelativeLayout rl_no_data;

    /**
     * Turned into a KPI type by KpiTypeUtil and sent with both the month and the record requests.
     */
    private int monthIndex = 0;
    private ValueMonthAdapter recordAdapter;
    private List<ValueMonthBean> monthList;
    private String patientId;
    /**
     * Handed to the adapter and defaults to true when the argument is missing.
     */
    private boolean isWrite = true;

    @Override
    public void onClick(View v) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_data_h5_num;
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
        // Removing the group indicator leaves the expand state to be drawn by the adapter's rows.
        elv_num.setGroupIndicator(null);
        if (getArguments() != null) {
            patientId = getArguments().getString("patientId");
            isWrite = getArguments().getBoolean("isWrite", true);
        }
        // A null or empty patientId keeps the inherited userId. No request is made here; the first
        // load comes from onResume.
        if (patientId != null && !patientId.equals(""))
            userId = patientId;
    }

    public void setMonthIndex(int monthIndex) {
        this.monthIndex = monthIndex;
        loadMonths();
    }

    /**
     * Sets userId directly, without the empty check used in initData, and reloads the months.
     */
    public void setPatientId(String patientId) {
        this.userId = patientId;
        loadMonths();
    }

    /**
     * Each call replaces monthList with new beans, so records appended to the old beans are
     * dropped from this fragment's list.
     */
    private void loadMonths() {
        TestDataRequests.getValueRecordMonth(new ResponseCallback(context) {
            @Override
            public void OnSucess(String result, String code, String msg) {
                try {
                    monthList = new ArrayList<ValueMonthBean>();
                    JSONArray jArray = new JSONArray(result);
                    for (int i = 0; i < jArray.length(); i++) {
                        ValueMonthBean bean = new ValueMonthBean();
                        bean.month = (jArray.optString(i));
                        // Only the newest entry, the first in the array, starts marked isShow.
                        if (i == 0)
                            bean.isShow = (true);
                        monthList.add(bean);
                    }
                    if (monthList != null && monthList.size() > 0) {
                        // Only the first month is fetched automatically; the others load when the
                        // adapter calls loadMonth.
                        loadRecords(0);
                        rl_no_data.setVisibility(View.GONE);
                    } else
                        rl_no_data.setVisibility(View.VISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    rl_no_data.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void OnFail(String result, String code) {
                rl_no_data.setVisibility(View.VISIBLE);
            }
        }, userId, KpiTypeUtil.getKpiType(monthIndex));
    }

    /**
     * Requests one page for the month at index, using that bean's startRow and rows as the window;
     * a failed request changes nothing.
     */
    protected void loadRecords(final int index) {
        TestDataRequests.getUserTestValueRecord(new ResponseCallback(context) {
            @Override
            public void OnSucess(String result, String code, String msg) {
                parseRecords(result, index);
            }

            @Override
            public void OnFail(String result, String code) {
            }
        }, monthList.get(index).month, userId, KpiTypeUtil.getKpiType(monthIndex), monthList.get(index).startRow,
                monthList.get(index).rows);
    }

    /**
     * Reads the total count and a "list" array, turns each element into a ValueBean and appends it
     * to the month's list.
     */
    protected void parseRecords(String result, int index) {
        try {
            JSONObject jo = new JSONObject(result);
            monthList.get(index).count = (jo.optInt("count"));
            JSONArray jArray = jo.optJSONArray("list");
            // An empty or missing page changes nothing: startRow, isShowMore and the adapter all
            // stay as they were.
            if (jArray != null && jArray.length() > 0) {
                for (int i = 0; i < jArray.length(); i++) {
                    ValueBean recordBean = new ValueBean();
                    JSONObject jo2 = jArray.optJSONObject(i);
                    // Holds the detail values; the branches below read the result fields from it
                    // depending on kpiCode.
                    JSONObject jo3 = jo2.optJSONObject("dataDets");
                    recordBean.testId = jo2.optString("testDataId");
                    recordBean.setKpiCode(jo2.optString(""));
                    recordBean.testResult = jo2.optString("userAlertResult");
                    recordBean.testTime = jo2.optString("testTime");
                    recordBean.testType = jo2.optString("sourceKpiCode");
                    recordBean.alertGrade = jo2.optString("alertGrade");
                    if (recordBean.kpiCode.equals("")) {
                        recordBean.resultValue = jo3.optString("") + "/" + jo3.optString("");
                    } else if (recordBean.kpiCode.equals("")) {
                        recordBean.resultValue = jo3.optString("testValue");
                    } else if (recordBean.kpiCode.equals("")) {
                        recordBean.resultValue = jo3.optString("HX_SUB");
                    } else if (recordBean.kpiCode.equals("")) {
                        recordBean.resultValue = jo3.optString("testValue");
                        recordBean.testTimeName = jo3.optString("");
                    } else if (recordBean.kpiCode.equals("")) {
                        recordBean.resultValue = jo3.optString("");
                        recordBean.piVal = jo2.optString("piVal");
                    } else if (recordBean.kpiCode.equals("")) {
                        recordBean.resultValue = jo3.optString("TZ_SUB");
                        recordBean.userBmi = jo3.optString("");
                    } else if (recordBean.kpiCode.equals("")) {
                        recordBean.resultValue = jo3.optString("XL_SUB");
                        // For this branch the record id comes from sourceTestDataId when the
                        // source type is "XY" or "XD", and from testDataId for other or missing
                        // types.
                        if (recordBean.testType != null) {
                            switch (recordBean.testType) {
                                case "XY":
                                case "XD": // 血压，心电都是传过来sourceTestDataId
                                    recordBean.testId = jo2.optString("sourceTestDataId");
                                    break;
                                default:
                                    recordBean.testId = jo2.optString("testDataId");
                                    break;
                            }
                        } else
                            recordBean.testId = jo2.optString("testDataId");
                    } else if (recordBean.kpiCode.equals("")) {
                        recordBean.resultValue = jo3.optString("");
                    } else if (recordBean.kpiCode.equals("")) {
                        recordBean.hdlC = jo3.optString("");
                        recordBean.hdlCSymbol = jo3.optString("");
                        recordBean.ldlC = jo3.optString("");
                        recordBean.ldlCSymbol = jo3.optString("");
                        recordBean.tc = jo3.optString("");
                        recordBean.tcSymbol = jo3.optString("");
                        recordBean.tg = jo3.optString("");
                        recordBean.tgSymbol = jo3.optString("");
                        recordBean.tcDivisionHdlC = jo3.optString("");
                    } else if (recordBean.kpiCode.equals("")) {
                        recordBean.resultValue = jo3.optString("");
                    } else if (recordBean.kpiCode.equals("")) {
                        recordBean.resultValue = jo3.optString("");
                        recordBean.testTimeName = jo2.optString("testTimeName");
                    } else {
                        recordBean.resultValue = "";
                    }
                    monthList.get(index).list.add(recordBean);
                }
                // Moves the paging cursor forward. With a count of 25 and pages of 10, startRow
                // goes 10, 20, 25, and isShowMore is false only after the third page.
                monthList.get(index).startRow += jArray.length();
                if (monthList.get(index).startRow >= monthList.get(index).count)
                    monthList.get(index).isShowMore = (false);
                else
                    monthList.get(index).isShowMore = (true);
                refreshAdapter();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the adapter once and routes both of its callbacks to loadRecords; later calls give
     * the existing adapter the current monthList.
     */
    private void refreshAdapter() {
        if (recordAdapter == null) {
            recordAdapter = new ValueMonthAdapter(context, monthList, elv_num, isWrite) {

                @Override
                public void loadMore(int index) {
                    loadRecords(index);
                }

                @Override
                public void loadMonth(int index) {
                    loadRecords(index);
                }
            };
            elv_num.setAdapter(recordAdapter);
        } else
            recordAdapter.setMonths(monthList);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the months on every resume, which also makes the first load after initData.
        loadMonths();
    }
}
