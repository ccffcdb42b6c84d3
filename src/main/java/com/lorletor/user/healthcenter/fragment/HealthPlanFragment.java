/*
 * Drives a two-tab health-plan screen that uses one RecyclerView and one default page for both
 * tabs. currentTab 1 lists tasks for the calendar's selected date, and currentTab 2 shows trend
 * data. Switching tabs updates the selected states, clears the adapter, animates the header height
 * between 170 dp and 50 dp, and fires that tab's request. Each callback checks currentTab and
 * drops replies that arrive for the tab no longer shown. On resume, tab 1 loads only when the user
 * has service "Y" and the JKJH permission; otherwise a blocking no-plan overlay appears.
 */
package com.lorletor.user.healthcenter.fragment;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;
import com.lorletor.user.R;
import com.lorletor.user.UI.CalendarView;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.healthcenter.PlanActivity;
import com.lorletor.user.healthcenter.adapter.HealthPlanAdapter;
import com.lorletor.user.healthcenter.adapter.HealthyTaskAdapter;
import com.lorletor.user.healthcenter.bean.HealthyTaskBean;
import com.lorletor.user.healthcenter.bean.TaskItem;

import java.util.ArrayList;
import java.util.Iterator;

public class HealthPlanFragment extends BaseFragment {
    @ViewId(R.id.tv_detail)
    private TextView tvDetail;

    @ViewId(R.id.tv_todayTask)
    private TextView tvTodayTask;

    @ViewId(R.id.tv_healthPlan)
    private TextView tvHealthPlan;

    @ViewId(R.id.ll_title)
    private LinearLayout linearHead;

    @ViewId(R.id.calendarView)
    private CalendarView calendarView;

    @ViewId(R.id.recyclerView)
    private RecyclerView recyclerView;

    @ViewId(R.id.default_page)
    private UserDefaultPage userDefaultPage;

    @ViewId(R.id.title)
    private RelativeLayout relTitle;

    @ViewId(R.id.rel_no_healthPlan)
    private RelativeLayout relNoHeathPlan;

    @ViewId(R.id.tv_book)
    private TextView tvBook;

    /**当前tab*/
    private int currentTab = 1;
    private HealthPlanAdapter monitorAdapter;
    /**
     * Tasks whose title is in this list are moved to the end of the task list in taskCallback.
     */
    private ArrayList<String> titleList = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_health_plan;
    }

    @Override
    protected void initView() {
        titleList.add("记饮食");
        titleList.add("记心情");
        titleList.add("做运动");
        titleList.add("记录服药");
        titleList.add("复查");

        tvDetail.setOnClickListener(this);
        tvTodayTask.setOnClickListener(this);
        tvHealthPlan.setOnClickListener(this);
        linearHead.setSelected(true);
        tvTodayTask.setSelected(true);
        tvHealthPlan.setSelected(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        userDefaultPage.setFirstEmptyPage(R.drawable.default_page_no_content, "暂无内容","","");
        // The no-plan overlay starts hidden and is shown only by showNoPlanView.
        relNoHeathPlan.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (calendarView != null)
            calendarView.resetBaseDate();

        if (currentTab == 1) {
            // A null userInfo counts as no service and no permission, which leads to the no-plan
            // overlay.
            String hasService = userInfo == null ? null : userInfo.hasService;
            boolean hasJkjhPermission = userInfo == null ? false : userInfo.userPermission.getJKJH();
            if (TextUtils.equals("Y", hasService)&& hasJkjhPermission)
                HealthPlanApi.getUserHealthyTask(taskCallback, userId, calendarView.getSelectDateString());
            else
                showNoPlanView();
        }

        if (currentTab == 2)
            HealthPlanApi.getTrendData(monitorCallback, userId);
    }

    @Override
    protected void initListener() {
        // Picking a date reloads tasks directly; this path does not repeat the service and
        // permission check done in onResume.
        calendarView.setOnDateSelectListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HealthPlanApi.getUserHealthyTask(taskCallback, userId, calendarView.getSelectDateString());
            }
        });

        userDefaultPage.setBadActionListener(new BadActionListener() {
            @Override
            public void onBadAction() {
                if (currentTab == 1)
                    HealthPlanApi.getUserHealthyTask(taskCallback, userId, calendarView.getSelectDateString());
                else if (currentTab == 2)
                    HealthPlanApi.getTrendData(monitorCallback, userId);
            }
        });
    }

    /** 任务回调*/
    ResponseCallback taskCallback = new ResponseCallback() {
        @Override
        public void OnSucess(String result, String code, String message) {
           userDefaultPage.showContent();
            // A task reply that arrives after switching to tab 2 is dropped, so it cannot
            // overwrite the trend view.
            if (currentTab == 2)
                return;
            if (code.equals("SUCCESS")) {
                relNoHeathPlan.setVisibility(View.GONE);
                HealthyTaskBean bean = JsonUtil.fromJson(result, new TypeReference<HealthyTaskBean>() {});
                if (bean.data.isEmpty()) {
                    recyclerView.setAdapter(null);
                    userDefaultPage.showFirstEmptyPage();
                } else {
                    userDefaultPage.showContent();
                    ArrayList<TaskItem> temps = new ArrayList<>();
                    // Splits the tasks: items with a titleList title move into temps, items with
                    // code WARDS are dropped, and the rest stay in place. For example [A, 记饮食,
                    // B(WARDS), C] becomes data [A, C] and temps [记饮食].
                    for (Iterator<TaskItem> iterator = bean.data.iterator(); iterator.hasNext();) {
                        TaskItem mItem = iterator.next();
                        if (titleList.contains(mItem.title)) {
                            temps.add(mItem);
                            iterator.remove();
                        } else {
                            if(TextUtils.equals("WARDS", mItem.code))
                                iterator.remove();
                        }
                    }
                    // taskSize counts the remaining items before temps are appended; in the
                    // example it is 2, and the final list is [A, C, 记饮食].
                    int taskSize = bean.data.size();
                    bean.data.addAll(temps);
                    recyclerView.setAdapter(new HealthyTaskAdapter(bean, calendarView.isAfterToday(), taskSize,userId));
                }
            }else {
                // Any code other than "SUCCESS" shows the server message as the empty-page text.
                recyclerView.setAdapter(null);
                userDefaultPage.setFirstEmptyPage(R.drawable.default_page_no_content, message, "", "");
                userDefaultPage.showFirstEmptyPage();
            }
        }

        @Override
        public void OnFail(String error, String message) {
            if("4".equals(error)){
                userDefaultPage.showNetworkError();
            }else {
                userDefaultPage.showError();
            }
        }
    };

    /** 健康计划回调*/
    ResponseCallback monitorCallback = new ResponseCallback() {
        @Override
        public void OnSucess(String result, String code, String message) {
            if (currentTab == 1)
                return;
            // An empty trend result is recognised only by the exact text "[]".
            if (result.equals("[]")) {
                recyclerView.setAdapter(null);
                userDefaultPage.setFirstEmptyPage(R.drawable.default_page_no_content, "您还没有监测计划哦", "", "");
                userDefaultPage.showFirstEmptyPage();
            } else {
                userDefaultPage.showContent();
                recyclerView.setAdapter(new HealthPlanAdapter(result));
            }
        }

        @Override
        public void OnFail(String error, String message) {
            // A trend failure that arrives while tab 1 is active is ignored.
            if (currentTab == 1)
                return;
            recyclerView.setAdapter(null);
            if("4".equals(error)){
                userDefaultPage.showNetworkError();
            }else {
                userDefaultPage.showError();
            }
        }
    };

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == tvTodayTask) {
            // Tapping the tab that is already active does nothing, which avoids a repeat animation
            // and request.
            if (currentTab != 2) return;
            currentTab = 1;
            linearHead.setSelected(true);
            tvTodayTask.setSelected(true);
            tvHealthPlan.setSelected(false);
            recyclerView.setAdapter(null);
            animateTitleHeight(AppUtils.dpToPx(50), AppUtils.dpToPx(170));
            userDefaultPage.showContent();
            HealthPlanApi.getUserHealthyTask(taskCallback, userId, calendarView.getSelectDateString());
        } else if (v == tvHealthPlan) {
            if (currentTab != 1) return;
            currentTab = 2;
            linearHead.setSelected(false);
            tvTodayTask.setSelected(false);
            tvHealthPlan.setSelected(true);
            recyclerView.setAdapter(null);
            animateTitleHeight(AppUtils.dpToPx(170), AppUtils.dpToPx(50));
            userDefaultPage.showContent();
            HealthPlanApi.getTrendData(monitorCallback, userId);
        } else if (v == tvDetail) {
            ActionStats.collectEvent("1","健康计划_更多");
            Intent intent = new Intent(context, PlanActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 动画展现隐藏日历
     */
    private void animateTitleHeight(final int start, final int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        // CycleInterpolator(0.25f) traces a quarter of a sine wave, sin(2π·0.25·t). It reaches 1
        // at t = 1, so the height eases out and ends exactly on end.
        animator.setInterpolator(new CycleInterpolator(0.25f));
        animator.setDuration(500);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer value = (Integer) animation.getAnimatedValue();
                // Writing the height into the existing layout params and calling requestLayout
                // resizes the header on each frame.
                relTitle.getLayoutParams().height = value;
                relTitle.requestLayout();
            }
        });
        animator.start();
    }


    private void showNoPlanView() {
        relNoHeathPlan.setVisibility(View.VISIBLE);
        relNoHeathPlan.setOnTouchListener(new View.OnTouchListener()  { // 点击无健康计划时的空页面不可以触摸传递至下层
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The book button on the overlay opens the shop mall.
        tvBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openShopMall(getActivity());
            }
        });
    }
}
