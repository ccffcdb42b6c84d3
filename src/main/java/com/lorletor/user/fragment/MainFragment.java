/*
 * Drives the app's home tab: the service team strip, a rotating doctor-care line, a pop-up of
 * unread cares, a grid of health targets and the notification bell. initData embeds
 * MainBottomFragment and sets the bell from the system session's unread count. loadData runs on
 * every resume and whenever the fragment is shown again. It registers this fragment as the IM
 * listener and fires four independent requests, whose callbacks fill teamDetail, doctorCares,
 * popupCares and targetList and update the views. A Timer cycles the doctor cares every five
 * seconds on the UI thread and is stopped when the fragment is hidden or its view is destroyed.
 */
package com.lorletor.user.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.QRCode.CaptureActivity;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyGridView;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.adapter.TargetAdapter;
import com.lorletor.user.adapter.TeamDocAdapter2;
import com.lorletor.user.appoint.ApplyAppointActivity;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.helper.SelectionListener;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.jujk.famousteam.model.TeamDetail;
import com.lorletor.user.model.Care;
import com.lorletor.user.model.TargetBean;
import com.lorletor.user.popup.DoctorAskPopup;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.TestListActivity;
import com.lorletor.user.record.util.KpiTypeUtil;
import com.lorletor.user.report.ReportActivity;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.util.IMUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends BaseFragment implements OnIMMessageListener {
    private TeamDetail teamDetail;
    private TeamDocAdapter2 teamStaffAdapter;

    @ViewId(R.id.tv_title)
    private TextView tv_title;
    @ViewId(R.id.tv_report)
    private TextView tv_report;

    @ViewId(R.id.rv_TeamStaffs)
    private RecyclerView rvTeamStaffs;// 团队人员

    @ViewId(R.id.FragmentMain_tvDoctorAskContent)
    private TextView tvDoctorAskContent;// 医生咨询内容

    @ViewId(R.id.tv_ask)
    private TextView tv_ask;
    @ViewId(R.id.tv_dating)
    private TextView tv_dating;
    @ViewId(R.id.mgv_target)
    private MyGridView mgv_target;
    @ViewId(R.id.tv_record)
    private TextView tv_record;
    @ViewId(R.id.iv_bell)
    private ImageView ivBell;
    @ViewId(R.id.iv_qr_code)
    private ImageView iv_qr_code;
    @ViewId(R.id.tv_unread_num)
    private ImageView tvUnreadNum;
    @ViewId(R.id.ll_record)
    private LinearLayout ll_record;

    private DoctorAskPopup doctorAskPopup;

    private Timer careTimer;
    private TimerTask careTimerTask;
    /**
     * Starts at -1 so the first tick shows index 0. It is never reset, so after a reload the
     * rotation continues from its current count, taken modulo the new list size.
     */
    private int careIndex = -1;
    private ArrayList<TargetBean> targetList;
    private ArrayList<Care> doctorCares;
    private ArrayList<Care> popupCares;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected boolean needsLazyLoad() {
        return false;
    }

    @Override
    protected void initData() {
        // 下半部分
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainFragment_fl_bottom, new MainBottomFragment()).commit();

        // Runs only when the IM layer has a stored "key_uid". It finds the "PUSH@SYS" session and
        // sets the bell from that session's unread count; if no such session exists, the bell
        // keeps its layout image.
        if (!TextUtils.isEmpty(IMUtil.getInstance().getStringValue("key_uid"))) {
            List<SessionItem> sessions = IMMessageManager.getInstance().getSession();
            for (SessionItem item : sessions) {
                if (item.getOppositeName().equals("PUSH@SYS")) {
                    if (item.getUnread() > 0) {
                        this.updateBellIcon(true);
                    } else {
                        this.updateBellIcon(false);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Called from onResume and when the fragment becomes visible again, so every return
     * re-registers the IM listener and repeats all four requests. Their callbacks can arrive in
     * any order.
     */
    protected void loadData() {
        IMMessageManager.getInstance().setOnIMMessageListener(MainFragment.this);

        HealthApi.getUserServiceTeamByUserId(new ResponseCallback(context) {
            @Override
            public void OnSucess(String result, String status, String msg) {
                // Only a "SUCCESS" status updates the team; failures are ignored and the previous
                // team stays on screen.
                if ("SUCCESS".equals(status)) {
                    handleTeamDetail(result);
                }
            }

            @Override
            public void OnFail(String status, String msg) {
            }
        }, userId);

        loadDoctorCares();
        loadPopupCares();
        loadTargets();
    }

    private void loadTargets() {
        HealthApi.getUserTestTargetByDashboard(new SimpleResponseCallback() {
            @Override
            protected void handleSuccess(String result, String status, String msg) {
                targetList = JsonUtil.fromJson(result, new TypeReference<ArrayList<TargetBean>>() {
                });
                showTargets();
            }
        }, userId);
    }

    private void showTargets() {
        // Filters targetList in place rather than copying it, so the adapter and the click handler
        // index the same filtered list.
        Iterator<TargetBean> iterator = targetList.iterator();
        //循环
        while (iterator.hasNext()) {
            TargetBean bean = iterator.next();
            // 过滤最大最小值为空的数据
            if (bean.targetValue == null || "".equals(bean.targetValue) || bean.targetMaxValue == null || "".equals(bean.targetMaxValue)) {
                iterator.remove();
            }
        }

        // Columns are capped at 3: 5 targets give 3 columns over two rows, while 2 targets give 2
        // columns.
        if (targetList.size() > 3) {
            mgv_target.setNumColumns(3);
        } else {
            mgv_target.setNumColumns(targetList.size());
        }
        TargetAdapter targetAdapter = new TargetAdapter(targetList, context);
        mgv_target.setAdapter(targetAdapter);
        mgv_target.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TargetBean targetBean = targetList.get(position);
                // Targets without a root KPI code do nothing when tapped; otherwise the code is
                // mapped through KpiTypeUtil into the measure screen's "type" extra.
                if (targetBean.rootKpiCode == null) {
                    return;
                }
                Intent intent = new Intent(context, MeasureActivity.class);
                intent.putExtra("type", KpiTypeUtil.getKpiType(targetBean.rootKpiCode));
                startActivity(intent);
                ActionStats.collectEvent("1", "首页_测" + targetBean.subKpiName);
            }
        });
    }

    private void loadDoctorCares() {
        HealthApi.getSystemUserCare(new ResponseCallback(context) {
            @Override
            public void OnSucess(String result, String code, String message) {
                if ("SUCCESS".equals(code) && result != null) {
                    handleCares(result);
                }
            }

            private void handleCares(String result) {
                JsonUtil js = new JsonUtil();
                doctorCares = JsonUtil.fromJson(result, new TypeReference<ArrayList<Care>>() {
                });
                startCareTicker();
            }

            @Override
            public void OnFail(String code, String message) {

            }
        }, userId);
    }

    private void startCareTicker() {
        // Stopping first ensures a reload never leaves two timers running at once.
        stopCareTicker();
        // With no cares, no timer is created and the text keeps its last value.
        if (doctorCares != null && doctorCares.size() > 0) {
            careTimer = new Timer();
            careTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer thread may tick after the fragment has detached; getActivity then
                    // returns null and that tick is skipped.
                    FragmentActivity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This runs on the UI thread, so careIndex and the text view are
                                // only touched there. With 3 cares, the shown index goes 0, 1, 2,
                                // 0 and so on.
                                careIndex++;
                                tvDoctorAskContent.setText(doctorCares.get(careIndex % doctorCares.size()).careCon);
                            }
                        });
                    }
                }
            };
            // A zero delay shows the first care at once, then a new one every 5000 ms.
            careTimer.schedule(careTimerTask, 0, 5000);
        }
    }

    private void loadPopupCares() {
        HealthApi.getUnReadUserCare(new SimpleResponseCallback(context) {
            @Override
            protected void handleSuccess(String result, String status, String msg) {
                if (result != null) {
                    handlePopupCares(result);
                }
            }

            private void handlePopupCares(String result) {
                JsonUtil js = new JsonUtil();
                popupCares = JsonUtil.fromJson(result, new TypeReference<ArrayList<Care>>() {
                });
                if (popupCares != null && popupCares.size() > 0) {
                    // The pop-up is posted with a 1.5 second delay through a Handler tied to the
                    // looper of the thread that runs this callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAskPopup(popupCares);
                        }
                    }, 1500);
                }
            }
        }, userId, "1");
    }

    private void handleTeamDetail(String result) {
        teamDetail = JsonUtil.fromJson(result, new TypeReference<TeamDetail>() {
        });
        if (teamDetail != null) {
            // 更新本地存储的服务团队ID
            if (userInfo != null) {
                // teamId is stored as a string and saved through UserInfoManager, so later reads
                // of the stored user see the current team.
                userInfo.teamId = teamDetail.teamId + "";
                UserInfoManager.setUserInfo(userInfo);
            }

            if (teamDetail.teamDocs != null) {
                final ArrayList<TeamDetail.TeamDoc> teamDocs = teamDetail.teamDocs;
                int size = teamDocs.size();
                for (int i = 0; i < size; i++) {
                    // Moves the doc whose staffId equals teamDetail.teamStaffId to the front of
                    // the list, so that doc is shown first.
                    if (teamDetail.teamStaffId.equals(teamDocs.get(i).staffId)) {
                        teamDocs.add(0, teamDocs.remove(i));
                    }
                }
                // The first response creates the adapter and the click handler; later responses
                // only replace its data. The handler reads teamDetail.teamDocs at click time, so
                // it always uses the newest team.
                if (teamStaffAdapter == null) {
                    teamStaffAdapter = new TeamDocAdapter2(context, teamDocs, teamDetail);
                    rvTeamStaffs.setAdapter(teamStaffAdapter);
                    teamStaffAdapter.setSelectionListener(new SelectionListener() {
                        @Override
                        public void onSelect(int position) {
                            Navigator.openDoctorDetail(context, teamDetail.teamDocs.get(position).staffId);
                            ActionStats.collectEvent("1", "首页_医生详情");
                        }
                    });
                } else {
                    teamStaffAdapter.setData(teamDetail.teamDocs);
                }
            }
        }
    }

    private void showAskPopup(List<Care> popupCares) {
        try {
            // One pop-up instance is reused across loads, and bindCares replaces its content each
            // time.
            if (doctorAskPopup == null) {
                doctorAskPopup = new DoctorAskPopup(getActivity());
            }
            doctorAskPopup.bindCares(popupCares);
            doctorAskPopup.showAtLocation(tvDoctorAskContent, Gravity.CENTER, 0, AppUtils.dpToPx(10));
            // Only the first care is marked read, both locally and through markCareReaded, and
            // only if it was unread, so showing the same list again sends no repeat request.
            if (popupCares != null && popupCares.size() > 0 && !popupCares.get(0).isRead) {
                popupCares.get(0).isRead = true;
                HealthApi.markCareReaded(popupCares.get(0).careId);
            }
        } catch (Exception e) {
            // Any exception while building or showing the pop-up is printed and not rethrown, so
            // the home screen keeps working.
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        int environment = 1;
        // The switch picks the title suffix from environment; the value 1 gives the plain title.
        switch (environment) {
            case 0:
                tv_title.setText("我的专家团队(测试)");
                break;
            case 1:
                tv_title.setText("我的专家团队");
                break;
            case 2:
                tv_title.setText("我的专家团队(仿真)");
                break;
            default:
                tv_title.setText("我的专家团队(未知)");
                break;
        }

        tv_report.setOnClickListener(this);
        tv_record.setOnClickListener(this);
        ll_record.setOnClickListener(this);
        tv_dating.setOnClickListener(this);
        tv_ask.setOnClickListener(this);
        ivBell.setOnClickListener(this);
        iv_qr_code.setOnClickListener(this);

        // A horizontal layout manager lays the team members out in a single sideways-scrolling
        // row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvTeamStaffs.setLayoutManager(linearLayoutManager);
    }

    /**
     * Switches the bell between its unread drawable and its normal drawable.
     */
    private void updateBellIcon(boolean hasUnread) {
        if (hasUnread) {
            ivBell.setImageResource(R.drawable.me_ic_ytz);
        } else {
            ivBell.setImageResource(R.drawable.me_ic_tz);
        }
    }

    /**
     * Cancels and nulls both the task and the timer, so startCareTicker can start fresh; purge
     * removes cancelled tasks from the queue. It does nothing when no ticker is running.
     */
    private void stopCareTicker() {
        if (careTimerTask != null) {
            careTimerTask.cancel();
            careTimerTask = null;
        }
        if (careTimer != null) {
            careTimer.cancel();
            careTimer.purge();
            careTimer = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding stops the ticker. Showing the fragment again reloads the stored user and all
        // data, the same way onResume does.
        if (hidden) {
            stopCareTicker();
        } else {
            userInfo = UserInfoManager.getUserInfo();
            loadData();
            ((MainActivity) context).refreshHasService();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the stored user before loadData, so the requests use current info; the following
        // cast requires the host to be a MainActivity.
        userInfo = UserInfoManager.getUserInfo();
        loadData();
        ((MainActivity) context).refreshHasService();
        // Starting the page here pairs with onPageEnd in onPause for MobclickAgent page tracking.
        MobclickAgent.onPageStart("页面_首页");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("页面_首页");
    }

    @Override
    public void onDestroyView() {
        // Stopping the ticker before super means no later tick writes into tvDoctorAskContent once
        // the view is gone.
        stopCareTicker();
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.tv_report:
                startActivity(new Intent(context, ReportActivity.class));
                ActionStats.collectEvent("1", "首页_健康报告");
                break;
            case R.id.tv_record:
                Navigator.openHealthRecord(context, userId);
                ActionStats.collectEvent("1", "首页_健康档案");
                break;
            case R.id.tv_dating:
                // Opens the appointment screen only when the permission check passes, otherwise
                // shows a toast; the stats event is recorded either way.
                if (userInfo.userPermission.getYZ()) {
                    startActivity(new Intent(context, ApplyAppointActivity.class));
                } else {
                    ToastUtil.show("您的服务包中不包含约诊服务");
                }

                ActionStats.collectEvent("1", "首页_约专家");
                break;
            case R.id.iv_bell:
                // Marks the "PUSH@SYS" session's messages read, then opens the mail message
                // screen.
                IMMessageManager.getInstance().readMessageAndUpdateSession("PUSH@SYS");
                Navigator.openMailMsg(getActivity());
                ActionStats.collectEvent("1", "首页_站内信");
                break;
            case R.id.tv_ask:
                ((MainActivity) context).showMsgCenter();
                break;
            case R.id.iv_qr_code:
                startActivity(new Intent(context, CaptureActivity.class));
                ActionStats.collectEvent("2", "首页_扫一扫");
                break;
            case R.id.ll_record:
                // The flag defaults to true, so the first tap opens the guidance screen and clears
                // the flag; every later tap opens the test list directly.
                if (PrefsUtils.getBoolean("isFirstGuidance", true)) {
                    Navigator.openGuidance(getContext(),"mainActivity");
                    PrefsUtils.putBoolean("isFirstGuidance", false);
                }else{
                    startActivity(new Intent(context, TestListActivity.class));
                }
                ActionStats.collectEvent("1", "首页_记录健康");
                break;
        }
    }

    /**
     * Builds a full-screen, focusable pop-up asking the user to order a service. Confirm opens the
     * shop mall, while cancel or a tap on the root layout dismisses it.
     */
    private void showOrderDialog() {
        PopupWindow popupWindow = new PopupWindow(mgv_target, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.black_alpha8));

        View popupView = View.inflate(context, R.layout.item_not_order_service, null);
        popupWindow.setContentView(popupView);

        TextView tv_content = (TextView) popupView.findViewById(R.id.tv_pop_hint);
        TextView tv_cancel = (TextView) popupView.findViewById(R.id.iv_pop_cancel);
        TextView tv_qd = (TextView) popupView.findViewById(R.id.iv_pop_sure);
        LinearLayout ll_ppwindow = (LinearLayout) popupView.findViewById(R.id.ll_root);

        tv_qd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openShopMall(context);
                popupWindow.dismiss();
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ll_ppwindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        tv_content.setText("请先订购服务套餐！");
        popupWindow.showAtLocation(mgv_target, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onStatusChanged(String status) {

    }

    @Override
    public void onSession(List<SessionItem> items) {
        // Applies the same bell logic as initData, driven by IM session updates; only the
        // "PUSH@SYS" session is considered.
        for (SessionItem item : items) {
            if (item.getOppositeName().equals("PUSH@SYS")) {
                if (item.getUnread() > 0) {
                    this.updateBellIcon(true);
                } else {
                    this.updateBellIcon(false);
                }
                break;
            }
        }
    }

    @Override
    public void onMessage(MessageItem message) {
        if (message.getFromLoginName().equals("PUSH@SYS") && IMUtil.isAppOnForeground() && message.getInfoEntity() == null) {
        }
    }

    @Override
    public void onMessageCallBack(MessageItem item, int code) {

    }
}
