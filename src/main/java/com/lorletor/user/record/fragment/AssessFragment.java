/*
 * Shows a patient's assessment records grouped by month in an expandable list. It first fetches
 * the list of months for the patient id passed in the fragment arguments. It then fetches the
 * records of the first month and builds the adapter. The adapter asks for other months through
 * loadChildren, which runs the same per-month request. All results are written into the shared
 * months list, one AssessMothBean per month, and the adapter reads from that list. The retry
 * action on the default page restarts from the month request.
 */
package com.lorletor.user.record.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.record.adapter.AssessExpandableAdapter;
import com.lorletor.user.record.bean.AssessBean;
import com.lorletor.user.record.bean.AssessMothBean;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康测评
 */
public class AssessFragment extends BaseFragment {

    /**
     * Read once from the arguments in initView and sent with both the month request and every
     * per-month request.
     */
    private String patientId;
    /**
     * One entry per month, in the order the server returned them. The position that loadChildren
     * receives is used as an index into this list, both to pick the month key and to store that
     * month's count and records.
     */
    private List<AssessMothBean> months;
    @ViewId(R.id.fragmentAssess_elv_assess)
    private ExpandableListView elvAssess;
    private AssessExpandableAdapter adapter;
    @ViewId(R.id.default_page)
    private UserDefaultPage defaultPageView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_assess;
    }

    @Override
    protected void initView() {
        // Passing null removes the default group arrow from the list.
        elvAssess.setGroupIndicator(null);
        defaultPageView.setFirstEmptyPage(R.drawable.default_no_record, "暂无记录", "", "");
        // The retry action on an error page reruns the whole chain, starting with the month list.
        defaultPageView.setBadActionListener(new BadActionListener() {
            @Override
            public void onBadAction() {
                loadMonths();
            }
        });

        Bundle arguments = getArguments();
        // The fragment must be created with an arguments Bundle, because getArguments() returns
        // null when none was set and this call would then throw.
        patientId = arguments.getString("patientId");
        loadMonths();
    }

    private void loadMonths() {
        TestDataRequests.getUserAssessmentMonth(new ResponseCallback(context) {
            @Override
            public void OnSucess(String response, String responseCode, String responseTips) {
                try {
                    // Rebuilt on every successful response, so a retry replaces the earlier months
                    // instead of adding to them.
                    months = new ArrayList<AssessMothBean>();
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        AssessMothBean assessMothBean = new AssessMothBean();
                        // Each array element becomes the month key that loadMonthData later sends
                        // to the server.
                        assessMothBean.month = jsonArray.optString(i);
                        // Only the first month is flagged as shown, and it is also the only month
                        // whose records are requested up front.
                        if (i == 0) {
                            assessMothBean.isShow = true;
                        }
                        months.add(assessMothBean);
                    }
                    if (months != null && months.size() > 0) {
                        //请求月份数据
                        loadMonthData(0);
                        defaultPageView.showContent();
                    } else {
                        defaultPageView.showFirstEmptyPage();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A body that is not a JSON array is treated the same as a patient with no
                    // records.
                    defaultPageView.showFirstEmptyPage();
                }
            }

            @Override
            public void OnFail(String errorCode, String errorTip) {
                // Error code "4" gets the network-error page, and any other code gets the generic
                // error page.
                if ("4".equals(errorCode))
                    defaultPageView.showNetworkError();
                else
                    defaultPageView.showError();
            }
        },patientId);
    }

    /**
     * 请求月份数据
     */
    private void loadMonthData(final int position) {
        TestDataRequests.getUserAssessmentByPage(new SimpleResponseCallback() {
            @Override
            protected void handleSuccess(String data, String code, String message) {
                parseMonthRecords(data, position);
            }
        },patientId,months.get(position).month);
    }

    /**
     * 解析月份数据
     */
    private void parseMonthRecords(String data, final int position) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt returns 0 when "count" is missing.
            months.get(position).count = jsonObject.optInt("count");
            String list = jsonObject.optString("list");
            // The "list" value is read back as a string and parsed again by JsonUtil into
            // AssessBean objects. If the JSONObject parse throws, nothing is stored and the
            // adapter is not touched, so that month keeps its earlier data.
            months.get(position).list = JsonUtil.fromJson(list, new TypeReference<ArrayList<AssessBean>>() {
            });
            updateAdapter();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateAdapter() {
        // The adapter is built on the first parsed month and reused afterwards. Later months and
        // retries only hand it the current months list.
        if (adapter == null) {
            // The anonymous subclass sends the adapter's loadChildren requests back to
            // loadMonthData, so on-demand months follow the same request-and-parse path as the
            // first month.
            adapter = new AssessExpandableAdapter(context, months, elvAssess, patientId) {
                @Override
                public void loadChildren(int position) {
                    //请求月份数据
                    loadMonthData(position);
                }
            };
            elvAssess.setAdapter(adapter);
        } else {
            adapter.setData(months);
        }
    }

    @Override
    protected void initData() {
    }


    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

}
