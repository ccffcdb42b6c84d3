/*
 * Builds a daily health-plan screen with two parts: a row of radio labels, one per test item
 * loaded from the server, and a list of tasks for a chosen date. Picking a label swaps a
 * LastTestFragment for that item's kpiCode and kpiName into the child container. The task list is
 * fetched for userId and the shared selectedDate, which the date dialog changes and which the task
 * click handlers also read. onResume, while isInitialized is false, and onHiddenChanged, when the
 * fragment is shown, both refresh the no-service banner and reload the labels and tasks. Tapping a
 * task branches on its code and status and opens a measuring screen, a web form or detail page, or
 * a plan screen.
 */
package com.lorletor.user.healthcenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.healthcenter.AddSportActivity;
import com.lorletor.user.healthcenter.NewAddMealActivity;
import com.lorletor.user.healthcenter.PlanActivity;
import com.lorletor.user.healthcenter.adapter.TaskAdapter;
import com.lorletor.user.healthcenter.bean.HealthyTaskBean;
import com.lorletor.user.healthcenter.bean.TaskItem;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.util.DateChangeListener;
import com.lorletor.user.record.util.DateInputDialog;
import com.lorletor.user.record.util.KpiTypeUtil;
import com.lorletor.user.record.bean.TestItemBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * titleBar, userInfo, userId and context are not declared here and are inherited from
 * BaseFragment; every handler below relies on them.
 */
public class HealthCenterFragment extends BaseFragment {
    @ViewId(R.id.tv_date)
    private TextView tv_date;
    @ViewId(R.id.rg_label)
    private RadioGroup rg_label;
    @ViewId(R.id.lv_task)
    private ListView lv_task;
    @ViewId(R.id.tv_task)
    private TextView tv_task;
    @ViewId(R.id.ll_no_service)
    private LinearLayout ll_no_service;
    @ViewId(R.id.tv_buy_service)
    private TextView tv_buy_service;
    @ViewId(R.id.rl_health_plan)
    private RelativeLayout rl_health_plan;
    @ViewId(R.id.default_page)
    private UserDefaultPage defaultPageView;

    /**
     * List order is the label id scheme: the label at index i gets view id i, and the check
     * listener uses that id to index back into this list.
     */
    private List<TestItemBean> testItems;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    /**
     * Holds a yyyy-MM-dd date that starts as today. dateListener updates it, and it is passed to
     * the task request and to PlanActivity.
     */
    private String selectedDate;
    /**
     * Holds the last successfully parsed task response. The item click handler indexes its data by
     * list position, so it must match what the adapter shows.
     */
    private HealthyTaskBean taskBean;
    private TaskAdapter taskAdapter;
    private DateChangeListener dateListener;
    private String serviceStatus;
    private boolean isInitialized;

    @Override
    protected void initView() {
        titleBar.setTitle("健康计划");
        titleBar.hideLeftButton();
        defaultPageView.setFirstEmptyPage(R.drawable.default_page_no_content, "暂无内容","","");
        defaultPageView.setBadActionListener(new BadActionListener() {
            @Override
            public void onBadAction() {
                // Retry reloads the test items and the task list.
                loadTestItems();
                loadTaskList();
            }
        });
        userInfo = UserInfoManager.getUserInfo();
        serviceStatus = userInfo.hasService;
        // A null value or any value other than "Y" shows the buy-service banner.
        if(serviceStatus==null || !serviceStatus.equals("Y")) {
            ll_no_service.setVisibility(View.VISIBLE);
        }else {
            ll_no_service.setVisibility(View.GONE);
        }
        tv_buy_service.setOnClickListener(this);
        selectedDate = DateUtils3.formatNow("yyyy-MM-dd");
        tv_date.setText(selectedDate);
        tv_date.setOnClickListener(this);
        rl_health_plan.setOnClickListener(this);
        // A date picked in the dialog reloads only the task list, because the test-item request
        // takes no date.
        dateListener = new DateChangeListener() {
            @Override
            public void onDateSelected(String date) {
                selectedDate = date;
                loadTaskList();
            }
        };

        fragmentManager = getChildFragmentManager();
        rg_label.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the index given by setId(i) in refreshLabels, so tapping the third
                // label gives id 2 and selects testItems.get(2).
                TestItemBean bean = testItems.get(checkedId);
                currentFragment = new LastTestFragment();
                Bundle bundle = new Bundle();
                bundle.putString("kpiCode", bean.kpiCode);
                bundle.putString("kpiName", bean.kpiName);
                currentFragment.setArguments(bundle);
                // replace rather than add, so the container holds one LastTestFragment at a time.
                fragmentManager.beginTransaction().replace(R.id.fl_health_center, currentFragment).commit();
                ActionStats.collectEvent("1","健康计划_"+bean.kpiName+"监测");
            }
        });
        lv_task.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight into taskBean.data because the adapter is built from, or
                // updated with, that same list.
                TaskItem item = taskBean.data.get(position);
                // Items whose status is "0" ignore taps entirely.
                if(!item.status.equals("0")) {
                    switch (item.code) {
                        case "TEST":
                            ActionStats.collectEvent("1","健康计划_监测");
                            // TEST tasks open MeasureActivity with the KPI type and task id,
                            // except the single case where kpiCode is "XL" and status is "3".
                            if(!(item.kpiCode.equals("XL") && item.status.equals("3"))){
                                Intent intent = new Intent(context, MeasureActivity.class);
                                intent.putExtra("type", KpiTypeUtil.getKpiType(item.kpiCode));
                                intent.putExtra("planTaskId", item.taskId);
                                startActivity(intent);
                            }
                            break;
                        case "SURVEY":
                            ActionStats.collectEvent("1","健康计划_随访");
                            if("1".equals(item.status) || "3".endsWith(item.status)){
                                //填写随访
                                String url = ApiConfig.surveyFillUrl + "&recordId=" + item.taskId;
                                url = url + "&userId=" + userId;
                                Navigator.openWebView(getActivity(),url,"详情");
                            }else if("2".equals(item.status)){
                                //查看随访
                                String url = ApiConfig.surveyDetailUrl + "&recordId=" + item.taskId;
                                // The survey detail URL carries only the record id, while the fill
                                // URL above also appends userId.
                                Navigator.openWebView(getActivity(),url,"随访表详情");
                            }
                            break;
                        case "NUTRITION":  //营养
                            Intent meal = new Intent(context, NewAddMealActivity.class);
                            startActivity(meal);
                            ActionStats.collectEvent("1","记录健康_记营养");
                            break;
                        case "MENTALITY":  //心理
                            ActionStats.collectEvent("1","健康计划_心理");
                            if (selectedDate.equals(DateUtils3.formatNow("yyyy-MM-dd"))) {   //当天计划才可点击
                                Intent intent = new Intent(context, PlanActivity.class);
                                // Both MENTALITY (type 4) and DRUGS (type 1) open PlanActivity
                                // with selectedDate; only the type extra differs.
                                intent.putExtra("type", 4);
                                intent.putExtra("date", selectedDate);
                                startActivity(intent);
                            }
                            break;

                        case "WARDS":
                            ActionStats.collectEvent("1","健康计划_查房");
                            if("1".equals(item.status)) {
                                //填写查房
                                String url = ApiConfig.assessmentFillUrl + "recordId=" + item.taskId + "&userId=" + userId;
                                Navigator.openWebView(context,url,"查房");
                            }else if("2".equals(item.status)){
                                //查看查房
                                String url = ApiConfig.wardDetailUrl + "recordId=" + item.taskId;
                                Navigator.openWebView(context,url,"查房详情");
                            }
                            break;

                        case "SPORTS":  //运动
                            ActionStats.collectEvent("1","健康计划_运动");
                            Intent sport = new Intent(context, AddSportActivity.class);
                            startActivity(sport);
                            break;
                        case "DRUGS":  //用药
                            ActionStats.collectEvent("1","健康计划_用药");
                            Intent drug = new Intent(context, PlanActivity.class);
                            drug.putExtra("type", 1);
                            drug.putExtra("date", selectedDate);
                            startActivity(drug);
                            break;
                        case "ASSESSMENT":  //评估
                            ActionStats.collectEvent("1","健康计划_评估");
                            // Status "1" or "3" opens the fill form, "2" opens the read-only
                            // details, and any other status does nothing.
                            if("1".equals(item.status) || "3".equals(item.status)){
                                String url = ApiConfig.assessmentFillUrl + "recordId=" + item.taskId + "&userId=" + userId;
                                Navigator.openWebView(context,url,"填评估");
                            }else if("2".equals(item.status)) {
                                //查看评估详情
                                String url = ApiConfig.assessmentDetailUrl + "newc/pingg/danxpg_detail.htm?vType=YH" + "&recordId=" + item.taskId + "&type=3";
                                Navigator.openWebView(context,url,"评估详情");
                            }
                            break;

                        case "REVIEW":  //复查
                            // REVIEW tasks, and any code not listed here, take no action on tap.
                            break;

                    }
                }

            }
        });
    }


    /**
     * Requests tasks for userId and selectedDate. A "SUCCESS" code parses into taskBean and
     * renders it. Any other code empties the list and shows either the empty page with a toast
     * (WARN_MESSAGE) or the error page.
     */
    private void loadTaskList() {
        HealthPlanApi.getUserHealthyTask(new ResponseCallback(context) {
            @Override
            public void OnSucess(String result, String code, String message) {
                if (code.equals("SUCCESS")) {
                    taskBean = JsonUtil.fromJson(result, new TypeReference<HealthyTaskBean>() {
                    });
                    showTaskList();
                } else {
                    // Emptying the adapter keeps tasks from an earlier date from staying on
                    // screen, and leaves no row to tap against the older taskBean.
                    if(taskAdapter!=null) {
                        List<TaskItem> items = new ArrayList<>();
                        taskAdapter.updateDataSet(items);
                    }
                    if(code.equals("WARN_MESSAGE")) {
                        defaultPageView.showFirstEmptyPage();
                        ToastUtil.show(message);
                    }else {
                        defaultPageView.showError();
                    }
                }
            }

            @Override
            public void OnFail(String error, String message) {
                if(taskAdapter!=null) {
                    List<TaskItem> items = new ArrayList<>();
                    taskAdapter.updateDataSet(items);
                }
                // Error code "4" gets the network-error page; every other failure gets the generic
                // error page, and both retry through the bad-action listener.
                if("4".equals(error)){
                    defaultPageView.showNetworkError();
                }else {
                    defaultPageView.showError();
                }
            }
        }, userId, selectedDate);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_date:
                // The dialog opens on the current selectedDate and reports the new choice through
                // dateListener.
                DateInputDialog dialog = new DateInputDialog(context, selectedDate, 1, dateListener);
                dialog.show(tv_date);
                break;
            case R.id.tv_buy_service:
                Navigator.openShopMall(context);
                ActionStats.collectEvent("1","健康计划_购买套餐");
                break;
            case R.id.rl_health_plan:
                ActionStats.collectEvent("1","健康计划_更多");
                Intent intent = new Intent(context, PlanActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void showTaskList() {
        // Builds the header from the counts, so taskCount 5 and alertExecute 2 produce "任务 5
        // 已完成 2".
        tv_task.setText("任务 " + taskBean.taskCount + "    已完成 " + taskBean.alertExecute);
        // The adapter is created once on the first success; later responses only swap its data.
        if (taskAdapter == null) {
            taskAdapter = new TaskAdapter(taskBean.data, context);
            lv_task.setAdapter(taskAdapter);
        } else {
            taskAdapter.updateDataSet(taskBean.data);
        }
        if(taskBean!= null && taskBean.data!=null && taskBean.data.size()>=1) {
            defaultPageView.showContent();  //一天有任务就显示为内容页，无论有没有套餐
        } else {
            // Reached when data is null or empty.
            defaultPageView.showFirstEmptyPage();
        }

    }

    /**
     * Left empty because all listeners are attached in initView.
     */
    @Override
    protected void initListener() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health_center;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    /**
     * Runs when the fragment is shown again after being hidden. It re-reads user info so a service
     * bought elsewhere clears the banner, then reloads both lists.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            userInfo = UserInfoManager.getUserInfo();
            serviceStatus = userInfo.hasService;
            // Comparing with "Y".equals treats a null status as no service without a null check.
            if ("Y".equals(serviceStatus)) {
                ll_no_service.setVisibility(View.GONE);
            } else {
                ll_no_service.setVisibility(View.VISIBLE);
            }
            loadTestItems();
            loadTaskList();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The full reload runs only while isInitialized is false. Page statistics start on every
        // resume and pair with onPageEnd in onPause.
        if(!isInitialized) {
            userInfo = UserInfoManager.getUserInfo();
            serviceStatus = userInfo.hasService;
            if("Y".equals(serviceStatus)) {
                ll_no_service.setVisibility(View.GONE);
            }else {
                ll_no_service.setVisibility(View.VISIBLE);
            }
            loadTestItems();
            loadTaskList();
        }
        MobclickAgent.onPageStart("页面_健康计划");
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("页面_健康计划");
    }

    /**
     * Fetches test items for userId only. Success parses them and rebuilds the labels. A
     * non-success code or a failure only toasts the server message, or net_error when the message
     * is empty, and leaves the default page untouched.
     */
    private void loadTestItems() {
        HealthPlanApi.getUserHealthyBaseTest(new ResponseCallback(context) {
            @Override
            public void OnSucess(String result, String code, String message) {
                if (code.equals("SUCCESS")) {
                    parseTestItems(result);
                } else {
                    if(TextUtils.isEmpty(message))
                        ToastUtil.show(getResources().getString(R.string.net_error));
                    else
                        ToastUtil.show(message);
                }
            }

            @Override
            public void OnFail(String error, String message) {

                if(TextUtils.isEmpty(message))
                    ToastUtil.show(getResources().getString(R.string.net_error));
                else
                    ToastUtil.show(message);
            }
        }, userId);
    }

    /**
     * Replaces testItems with the new list before rebuilding, so label ids and list indexes agree.
     */
    private void parseTestItems(String result) {
        testItems = JsonUtil.fromJson(result, new TypeReference<List<TestItemBean>>() {
        });
        refreshLabels();
    }

    private void refreshLabels() {
        // Removing the old buttons lets ids restart at 0 and match the new list.
        rg_label.removeAllViews();
        for (int i = 0; i < testItems.size(); i++) {
            RadioButton button = (RadioButton) LayoutInflater.from(context).inflate(R.layout.label_item, null);
            button.setText(testItems.get(i).kpiName);
            // Each label has a fixed size of 80 by 40 dp, converted to pixels for this device.
            int width = AppUtils.dpToPx(80);
            int height = AppUtils.dpToPx(40);
            button.setLayoutParams(new RadioGroup.LayoutParams(width, height));
            button.setId(i);
            // The first label starts checked, and its LastTestFragment is committed here, so a
            // result panel shows without a tap.
            if (i == 0) {
                button.setChecked(true);
                TestItemBean bean = testItems.get(0);
                currentFragment = new LastTestFragment();
                Bundle bundle = new Bundle();
                bundle.putString("kpiCode", bean.kpiCode);
                bundle.putString("kpiName", bean.kpiName);
                currentFragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.fl_health_center, currentFragment).commit();
            }

            rg_label.addView(button);
        }
    }
}
