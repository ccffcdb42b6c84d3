/*
 * Loads the user's plan list through HealthApi.getUserTest and shows it in a ListView. A
 * UserDefaultPage switches between content, empty, error and network-error states. initView must
 * run before loadData, because it builds the shared planCallback that loadData passes; the retry
 * action reuses the same callback. A successful response is parsed into Plan objects and handed to
 * showPlans, which builds the adapter once and refreshes it afterwards.
 */
package com.lorletor.user.healthcenter.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.JsonParser;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.healthcenter.adapter.PlanAdapter;
import com.lorletor.user.healthcenter.bean.Plan;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;

import java.util.ArrayList;

public class MonitorFragment extends BaseFragment
{
    private PlanAdapter<Plan> planAdapter = null;
    private ResponseCallback planCallback;
    @ViewId (R.id.lv_list)
    private ListView lvList;
    @ViewId(R.id.default_page)
    private UserDefaultPage defaultPageView;

    @Override
    protected int getLayoutId() {
        return R.layout.listview;
    }

    @Override
    protected void initView() {
        defaultPageView.setFirstEmptyPage(R.drawable.default_page_no_content, "暂无内容", "", "");
        // Tapping the retry action on the error or empty page repeats the request with the same
        // callback.
        defaultPageView.setBadActionListener(new BadActionListener() {
            @Override
            public void onBadAction() {
                loadData();
            }
        });
        planCallback = new ResponseCallback(mContext) {
            @Override
            public void OnSucess(String response, String code, String message) {
                // Only "SUCCESS" yields a list; "WARN_MESSAGE" shows the empty page, and any other
                // code shows the error page.
                if ("SUCCESS".equals(code)) {
                    handleResponse(response);
                }else if (TextUtils.equals(code, "WARN_MESSAGE")) {//无数据

                    defaultPageView.showFirstEmptyPage();
                } else {
                    defaultPageView.showError();
                }
            }
            @Override
            public void OnFail(String code, String message) {
                // Fail code "4" gets the network-error page; every other failure code gets the
                // generic error page.
                if ("4".equals(code)) {
                    defaultPageView.showNetworkError();
                }else {
                    defaultPageView.showError();
                }

            }
        };
    }

    @Override
    public void loadData() {

        HealthApi.getUserTest(planCallback, userId);
    }

    @Override
    protected boolean isLazy() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    private void handleResponse(String response) {
        try {
            ArrayList<Plan> plans = JsonParser.parseList(response, Plan.class);
            showPlans(plans);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void showPlans(ArrayList<Plan> plans) {

        // The adapter is created on the first result only; later loads swap its data, so the
        // ListView keeps the same adapter.
        if (planAdapter == null) {
            planAdapter = new PlanAdapter<>(plans,mContext,2);
            lvList.setAdapter(planAdapter);
        } else {
            planAdapter.updateDataSet(plans);
        }

        // A null or empty list shows the empty page, even though the adapter was still set or
        // updated above.
        if ((plans == null || plans.size() < 1 )){
            defaultPageView.showFirstEmptyPage();

        } else {
            defaultPageView.showContent();

        }
    }
}
