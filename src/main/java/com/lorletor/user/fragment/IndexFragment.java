/*
 * Builds and drives the home screen. It binds the header, banner, doctor team, task, health class,
 * toolbox and test-target views from the host activity. On each visible resume it fetches the step
 * count, the home-page JSON, the weather and the saved bracelet. The home-page response is split
 * by key and handed to one apply method per section; applyOrderInfo runs first because later
 * sections read the user info and healthy-plan flag it sets. A paired band is driven through a
 * shared BleManager whose listener is the inner callback, and a background thread polls the band
 * until a final record sets syncDone, after which the steps are uploaded. The toolbar swaps
 * artwork from the app bar offset, and the bell follows unread counts from the IM session list.
 */
package com.lorletor.user.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.Logger;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.uimodule.popup.BaseRecyclerAdapter.OnItemClickListener;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;
import com.lorletor.user.QRCode.CaptureActivity;
import com.lorletor.user.R;
import com.lorletor.user.UI.DamnRotationPager;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.activity.MainActivity;
import com.lorletor.user.adapter.ADPagerAdapter;
import com.lorletor.user.adapter.HealthClassAdapter;
import com.lorletor.user.adapter.TeamDocAdapter;
import com.lorletor.user.adapter.TestTargetAdapter;
import com.lorletor.user.adapter.TodayTaskAdapter;
import com.lorletor.user.adapter.ToolboxAdapter;
import com.lorletor.user.base.BaseSimpleFragment;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.api.HealthDataApi;
import com.lorletor.user.common.util.FileUtils;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.LocationUtils;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.healthcenter.bean.TaskItem;
import com.lorletor.user.healthclass.bean.HealthClassBean;
import com.lorletor.user.jujk.famousteam.model.TeamDetail;
import com.lorletor.user.mine.bean.BraceletBean;
import com.lorletor.user.model.ADBean;
import com.lorletor.user.model.Care;
import com.lorletor.user.model.StepBean;
import com.lorletor.user.step.StepService;
import com.lorletor.user.model.TargetBean;
import com.lorletor.user.model.UserInfo;
import com.lorletor.user.model.WeatherInfo;
import com.lorletor.user.popup.DoctorCarePopup;
import com.lorletor.user.record.TestListActivity;
import com.lorletor.user.helper.NoticePopup;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.ixrelor.imkit.entity.MessageItem;
import com.ixrelor.imkit.entity.SessionItem;
import com.ixrelor.imkit.listener.OnIMMessageListener;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.network.OnResponseListener;
import com.melsavia.android_melsavia_ble.connection.command.CommandPacket;
import com.melsavia.android_melsavia_ble.connection.command.CommandQueue;
import com.melsavia.android_melsavia_ble.connection.BleManager;
import com.melsavia.android_melsavia_ble.connection.ResponseParser;
import com.melsavia.android_melsavia_ble.model.BaseModel;
import com.melsavia.android_melsavia_ble.model.WristBand;
import com.melsavia.android_melsavia_ble.model.Alarm;
import com.melsavia.android_melsavia_ble.model.CurrData0x29;
import com.melsavia.android_melsavia_ble.model.DeviceSetting;
import com.melsavia.android_melsavia_ble.model.FmDeviceInfo;
import com.melsavia.android_melsavia_ble.model.HeartRateDetail;
import com.melsavia.android_melsavia_ble.model.HeartRateParams;
import com.melsavia.android_melsavia_ble.model.KeyModel;
import com.melsavia.android_melsavia_ble.model.PowerKey;
import com.melsavia.android_melsavia_ble.model.QuietModeInfo;
import com.melsavia.android_melsavia_ble.model.ScheduleResult;
import com.melsavia.android_melsavia_ble.model.SedentaryInfo;
import com.melsavia.android_melsavia_ble.model.SleepData;
import com.melsavia.android_melsavia_ble.model.SportData;
import com.melsavia.android_melsavia_ble.model.SportType;
import com.melsavia.android_melsavia_ble.model.HeartRateData;
import com.melsavia.android_melsavia_ble.model.UserInfo2;
import com.melsavia.android_melsavia_ble.constants.debug.DebugConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to app bar offsets to restyle the toolbar and to IM sessions to update the bell. The IM
 * registration made in initViews is removed in onDestroy.
 */
public class IndexFragment extends BaseSimpleFragment implements AppBarLayout.OnOffsetChangedListener, OnIMMessageListener {
    /**
     * Tracks which toolbar artwork is showing, so updateBellIcon picks the matching bell image. It
     * is set only by showCollapsedToolbar and showExpandedToolbar.
     */
    private boolean toolbarCollapsed = false;

    /**
     * Last known unread state of the system push session. It is read whenever the toolbar artwork
     * is swapped, so the bell keeps its unread image across style changes.
     */
    private boolean hasUnread = false;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private ImageView logoImage;
    private ImageView bellImage;
    private ImageView scanImage;

    private TextView stepText;

    private DamnRotationPager bannerPager;
    private ADPagerAdapter bannerAdapter;

    private View doctorServiceView;
    private RecyclerView teamRecycler;
    private TeamDocAdapter teamAdapter;

    private View taskColumn;
    private RecyclerView taskRecycler;
    private TodayTaskAdapter taskAdapter;

    private View healthClassColumn;
    private RecyclerView healthClassRecycler;
    private HealthClassAdapter healthClassAdapter;

    private View toolboxColumn;
    private RecyclerView toolboxRecycler;
    private ToolboxAdapter toolboxAdapter;

    private TextView taskTypeText;
    private TextView classTypeText;
    private TextView toolboxTypeText;

    private TextView recordHealthText;

    private LinearLayout diyTargetLayout;
    private LinearLayout targetBackLayout;
    private RecyclerView targetRecycler;
    private TestTargetAdapter healthTargetAdapter;

    private LinearLayout uploadLayout;
    private TextView bindBraceletText;
    private TextView weatherText;
    private ImageView uploadIcon;
    private ImageView uploadAnimIcon;
    private TextView braceletHintText;
    /**
     * Holds the doctor-care popup, created on first use in applyDoctorCares and reused on later
     * loads.
     */
    private DoctorCarePopup doctorServiceAdapter;
    private UserDefaultPage defaultPage;

    /**
     * Raw hasHealthyPlan value from orderInfo. applyTasks shows the task column only when it
     * equals "Y".
     */
    private String hasHealthyPlan;

    /**
     * Parallel to toolNames: entry i of each array makes tool i in initToolbox, so both arrays
     * must keep the same length and order.
     */
    private int[] toolIcons = new int[]{R.drawable.ic_yuezhuanjia, R.drawable.ic_yinyangku, R.drawable.ic_yaopinku};
    private int[] toolNames = new int[]{R.string.tool_doctor, R.string.tool_nutrient, R.string.tool_drug};
    private NestedScrollView scrollView;

    /**
     * Set by the band callback when the final current-data record arrives. It is volatile because
     * the polling thread reads it in its loop condition while the callback writes it.
     */
    private volatile boolean syncDone = false;
    /**
     * Current polling thread, or null when none runs. It is volatile so stopBandSyncLoop sees the
     * thread that startBandSyncLoop stored.
     */
    private volatile Thread syncThread;
    /**
     * Set true on the first battery report and never reset here, so the battery value is saved at
     * most once per fragment instance.
     */
    private boolean powerRead = false;

    /**
     * Looks up views through the host activity rather than the fragment's own view, so these ids
     * are resolved in the activity's hierarchy. The three section columns share one header layout,
     * so each tv_type gets its own title, left icon and, for tasks and classes, a tag; onClick
     * switches on that tag to tell the headers apart. The toolbox header gets no tag, no right
     * arrow and no click listener, and its see-all link is hidden.
     */
    @Override
    protected void initViews() {

        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        appBarLayout = (AppBarLayout) activity.findViewById(R.id.appbarlayout);
        bannerPager = (DamnRotationPager) activity.findViewById(R.id.rotation_pager);
        logoImage = (ImageView) activity.findViewById(R.id.iv_jy_logo);
        bellImage = (ImageView) activity.findViewById(R.id.iv_bell);
        scanImage = (ImageView) activity.findViewById(R.id.iv_scan);

        weatherText = (TextView) activity.findViewById(R.id.tv_weather);
        teamRecycler = (RecyclerView) activity.findViewById(R.id.recyclerview_team);
        recordHealthText = (TextView) activity.findViewById(R.id.tv_record_health);
        doctorServiceView = activity.findViewById(R.id.view_doctor_service);

        taskColumn = activity.findViewById(R.id.task_column);
        healthClassColumn = activity.findViewById(R.id.healthclass_column);
        toolboxColumn = activity.findViewById(R.id.toolbox_column);

        // One arrow drawable is shared as the right icon of the task and class headers. setBounds
        // is required because setCompoundDrawables, unlike its WithIntrinsicBounds variant, draws
        // nothing without bounds.
        Drawable rightDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_time_after);
        rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getMinimumHeight());

        taskTypeText = (TextView) taskColumn.findViewById(R.id.tv_type);
        taskTypeText.setText("今日任务");
        taskTypeText.setTag("今日任务");

        Drawable leftDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_renwu);
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getMinimumHeight());
        taskTypeText.setCompoundDrawables(leftDrawable, null, rightDrawable, null);

        taskRecycler = (RecyclerView) taskColumn.findViewById(R.id.recyclerview_type);

        classTypeText = (TextView) healthClassColumn.findViewById(R.id.tv_type);
        classTypeText.setText("健康课堂");
        classTypeText.setTag("健康课堂");
        Drawable leftDrawable2 = ContextCompat.getDrawable(getContext(), R.drawable.ic_ketang);
        leftDrawable2.setBounds(0, 0, leftDrawable2.getIntrinsicWidth(), leftDrawable2.getMinimumHeight());
        classTypeText.setCompoundDrawables(leftDrawable2, null, rightDrawable, null);

        healthClassRecycler = (RecyclerView) healthClassColumn.findViewById(R.id.recyclerview_type);

        toolboxTypeText = (TextView) toolboxColumn.findViewById(R.id.tv_type);
        ((TextView) toolboxColumn.findViewById(R.id.tv_see_all)).setVisibility(View.GONE);
        toolboxTypeText.setText("工具箱");
        Drawable leftDrawable3 = ContextCompat.getDrawable(getContext(), R.drawable.ic_gongju);
        leftDrawable3.setBounds(0, 0, leftDrawable3.getIntrinsicWidth(), leftDrawable3.getMinimumHeight());
        toolboxTypeText.setCompoundDrawables(leftDrawable3, null, null, null);

        toolboxRecycler = (RecyclerView) toolboxColumn.findViewById(R.id.recyclerview_type);

        diyTargetLayout = (LinearLayout) this.activity.findViewById(R.id.ll_diy_traget);
        targetBackLayout = (LinearLayout) this.activity.findViewById(R.id.rl_target_back);
        targetRecycler = (RecyclerView) this.activity.findViewById(R.id.recycler_target);

        uploadLayout = (LinearLayout) this.activity.findViewById(R.id.ll_upload);
        stepText = (TextView) this.activity.findViewById(R.id.tv_step);
        braceletHintText = (TextView) this.activity.findViewById(R.id.tv_bracelet_hint);
        uploadIcon = (ImageView) this.activity.findViewById(R.id.iv_upload);
        uploadAnimIcon = (ImageView) this.activity.findViewById(R.id.iv_upload_anim);

        bindBraceletText = (TextView) this.activity.findViewById(R.id.tv_bind_bracelet);
        bindBraceletText.setOnClickListener(this);
        uploadIcon.setOnClickListener(this);
        stepText.setOnClickListener(this);

        defaultPage = (UserDefaultPage) this.activity.findViewById(R.id.default_page);
        scrollView = (NestedScrollView) this.activity.findViewById(R.id.nestedscrollView);


        scanImage.setOnClickListener(this);
        bellImage.setOnClickListener(this);
        recordHealthText.setOnClickListener(this);
        taskTypeText.setOnClickListener(this);
        classTypeText.setOnClickListener(this);

        // Registers for IM callbacks so onSession can drive the bell icon; the matching removal is
        // in onDestroy.
        IMMessageManager.getInstance().setOnIMMessageListener(this);
    }

    /**
     * Dereferences bannerPager, appBarLayout and the recyclers, so the view fields must already be
     * set when this runs. It sizes the banner, sets layout managers, starts with the app bar
     * collapsed, and hides the scroll content until requestHomeData succeeds.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns off the BLE library's static debug flag, which is shared by every user of that
        // library in the process.
        DebugConfig.enabled = false;

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int w_screen = dm.widthPixels;
        CollapsingToolbarLayout.LayoutParams layoutParams = (CollapsingToolbarLayout.LayoutParams) bannerPager.getLayoutParams();
        // 轮播图高度按屏幕宽度 34:75 缩放
        layoutParams.height = w_screen * 34 / 75;

        // The height uses integer math, so a 1080-pixel-wide screen gives 36720 / 75 = 489 pixels
        // with the fraction dropped. This log prints the height and then the width.
        Log.i("layoutParams.height", layoutParams.height + " " + w_screen);
        // The offset listener added here is removed again by setAppBarCollapsed(true) just below,
        // and re-added only when ads expand the bar.
        appBarLayout.addOnOffsetChangedListener(this);

        teamRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.HORIZONTAL, false));
        taskRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.HORIZONTAL, false));
        healthClassRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), OrientationHelper.HORIZONTAL, false));
        toolboxRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        // Nested scrolling is turned off on the app bar and on every horizontal and grid list, so
        // they move as part of the outer NestedScrollView.
        ViewCompat.setNestedScrollingEnabled(appBarLayout, false);
        ViewCompat.setNestedScrollingEnabled(teamRecycler, false);
        ViewCompat.setNestedScrollingEnabled(taskRecycler, false);
        ViewCompat.setNestedScrollingEnabled(healthClassRecycler, false);
        ViewCompat.setNestedScrollingEnabled(toolboxRecycler, false);
        ViewCompat.setNestedScrollingEnabled(targetRecycler, false);
        // Starts collapsed with the banner hidden; applyAds expands it only when at least one ad
        // arrives.
        setAppBarCollapsed(Boolean.valueOf(true));
        initToolbox();

        // Content stays hidden until the home request succeeds. The retry action on the default
        // page re-issues that same request.
        scrollView.setVisibility(View.GONE);
        defaultPage.showContent();
        defaultPage.setBadActionListener(new BadActionListener() {
            @Override
            public void onBadAction() {
                requestHomeData();
            }
        });
        // 计步服务从首页起在后台计步
        activity.startService(new Intent(activity, StepService.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_index;
    }

    /**
     * Stops banner auto-scroll while paused. It restarts through resetAutoScroll in applyAds after
     * the next home load, which onResume triggers.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (bannerPager != null)
            bannerPager.stopAutoScroll();
    }

    /**
     * Interrupts any band polling thread and unregisters from IM, so the poller stops and IM
     * callbacks no longer reach this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerPager != null)
            bannerPager.stopAutoScroll();
        stopBandSyncLoop();
        IMMessageManager.getInstance().removeOnIMMessageListener(this);
    }

    /**
     * Only a visible fragment refreshes. Resetting lastHeartState to -1 lets the next heart-rate
     * record upload even if its index matches the last one seen. The four requests are
     * independent, and their callbacks may complete in any order.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            lastHeartState = -1;
            requestStepCount();
            requestHomeData();
            refreshBracelet();
            requestWeather();
        }
    }

    /**
     * Runs two chained calls: the first resolves a city, and its adcode feeds the second, which
     * returns live weather. Each listener's isDisable reports true once the fragment is no longer
     * added.
     */
    private void requestWeather() {
        LocationUtils.requestCity(new OnResponseListener() {//根据IP获取城市
            @Override
            public void onResponse(Object response, String url, boolean success) {
                // The adcode from the city lookup is the only value carried into the weather
                // request.
                final String adcodeStr = JsonUtil.getString(response.toString(), "adcode");
                LocationUtils.requestWeather(new OnResponseListener() {//根据城市获取天气
                    @Override
                    public void onResponse(Object response, String url, boolean success) {
                        WeatherInfo weatherInfo = JsonUtil.fromJson(response.toString(), WeatherInfo.class);
                        if (weatherInfo != null) {
                            // Only the first live entry is shown. A null parse result or an empty
                            // list leaves the weather text unchanged.
                            List<WeatherInfo.Weather> weatherList = weatherInfo.getLives();
                            if (weatherList != null && weatherList.size() > 0) {
                                WeatherInfo.Weather weather = weatherList.get(0);

                                String cityStr = weather.city;
                                // A name ending in 市 is shown without it.
                                if (cityStr.endsWith("市"))
                                    cityStr = cityStr.substring(0, cityStr.length() - 1);

                                // When getWeatherRes returns 0, no icon is set and any earlier
                                // icon stays. Otherwise the icon is bounded to its minimum size,
                                // because setCompoundDrawables needs bounds.
                                if (weather.getWeatherRes() != 0) {
                                    Drawable leftDrawable = getResources().getDrawable(weather.getWeatherRes());
                                    leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                                    weatherText.setCompoundDrawables(leftDrawable, null, null, null);
                                }
                                // The text reads weather, then temperature with ℃, then the
                                // trimmed city, separated by single spaces. For example, "Sunny",
                                // "25" and a city give "Sunny 25℃ city".
                                String weatherStr = weather.weather + " " + weather.temperature + "℃" + " " + cityStr;


                                weatherText.setText(weatherStr);
                            }
                        }
                    }

                    @Override
                    public boolean isDisable() {
                        return !isAdded();
                    }
                }, adcodeStr);
            }

            @Override
            public boolean isDisable() {
                // 首页已不在时不再处理天气应答
                return !isAdded();
            }
        });
    }

    /**
     * Bracelet saved in preferences, reloaded on each refreshBracelet call. Its power field is
     * updated and saved back when the band reports battery.
     */
    private BraceletBean bracelet;


    /**
     * Created once and reused. getBandManager sets it as the BleManager listener on every call.
     */
    private WristBandCallback bandCallback;

    /**
     * With a saved bracelet, shows the upload row with a spinning icon. For the one type handled
     * in the switch, it either hands a new WristBand to BleManager on first use or asks the
     * manager to reconnect to the last band; other types only show the row. With no saved
     * bracelet, the bind prompt is shown instead. The spinner stops when the callback reports a
     * disconnect or the sync completes.
     */
    private void refreshBracelet() {
        bracelet = (BraceletBean) PrefsUtils.getBracelet(getContext());
        if (bracelet != null) {
            bindBraceletText.setVisibility(View.GONE);
            uploadIcon.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.VISIBLE);
            startUploadAnimation();
            switch (bracelet.type) {
                case "iwown":
                    // The callback is registered before the first connect so state and data events
                    // reach this fragment.
                    if (bandCallback == null) {
                        bandCallback = new WristBandCallback(getContext());
                        getBandManager().setListener(bandCallback);
                    }
                    // wristBand persists across calls, so later refreshes (on resume or from
                    // tapping the upload icon) call connectLast instead of creating a new band
                    // object.
                    if (wristBand == null) {
                        wristBand = new WristBand(bracelet.braceletName, bracelet.address, bracelet.rssi);
                        BleManager.getInstance(getContext()).onWristBand(wristBand);
                    } else {
                        getBandManager().connectLast();
                    }
                    break;
            }
        } else {
            bindBraceletText.setVisibility(View.VISIBLE);
            uploadIcon.setVisibility(View.GONE);
            uploadLayout.setVisibility(View.GONE);
        }


    }

    /**
     * Latest step summary, from either the server's daily total or the response to a step upload.
     */
    private StepBean stepBean;

    /**
     * Reads today's step total for userId from the server and shows it. A null parse result leaves
     * the step text as it was.
     */
    private void requestStepCount() {
        HealthApi.getTodayUserStep(new SimpleResponseCallback() {
            @Override
            protected void handleSuccess(String content, String time, String source) {
                stepBean = JsonUtil.fromJson(content, new TypeReference<StepBean>() {
                });
                if (stepBean != null) {
                    stepText.setText("今日步数：" + stepBean.stepCount);
                }
            }
        }, userId);
    }


    /**
     * Reloaded on every startUploadAnimation call; stopUploadAnimation clears it from the view.
     */
    private Animation rotateAnimation;

    /**
     * Makes the spinner visible and starts the rotation. Repeated calls load a fresh animation and
     * restart it.
     */
    private void startUploadAnimation() {
        uploadAnimIcon.setVisibility(View.VISIBLE);
        rotateAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_round_rotate);
        uploadAnimIcon.setAnimation(rotateAnimation);
        uploadAnimIcon.startAnimation(rotateAnimation);
    }

    /**
     * INVISIBLE rather than GONE keeps the icon's space in the layout.
     */
    private void stopUploadAnimation() {
        uploadAnimIcon.clearAnimation();
        uploadAnimIcon.setVisibility(View.INVISIBLE);
    }

    /**
     * On success the content becomes visible and scrolls to the top, then each section reads its
     * own key from the same JSON. applyOrderInfo runs first because it refreshes userInfo, userId
     * and hasHealthyPlan, which applyTeam and applyTasks read. On failure the content hides:
     * status "4" picks the network-error page, and any other status shows the generic error page,
     * whose retry calls this method again.
     */
    private void requestHomeData() {

        HealthApi.loadHomePage(new ResponseCallback(getContext()) {
            @Override
            public void OnSucess(String content, String time, String source) {
                defaultPage.showContent();
                scrollView.setVisibility(View.VISIBLE);
                scrollView.setScrollY(0);
                applyOrderInfo(content);
                applyTeam(content);
                applyTasks(content);
                applyHealthClasses(content);
                applyCares(content);
                applyAds(content);
                applyTestTargets(content);
                applyDoctorCares(content);
            }

            @Override
            public void OnFail(String status, String content) {
                scrollView.setVisibility(View.GONE);
                if ("4".equals(status)) {
                    defaultPage.showNetworkError();
                } else {
                    defaultPage.showError();
                }
            }
        }, userId, "");
    }

    /**
     * Copies service and permission flags from orderInfo into the cached user info, creating one
     * if none is stored, then stamps the refresh time and saves it. optString gives "" for a
     * missing key, so an absent field clears the stored value. A missing privilege object leaves
     * earlier permission values untouched. If orderInfo is not a JSON object, the exception is
     * printed and nothing is saved.
     */
    private void applyOrderInfo(String content) {
        String orderInfo = JsonUtil.getString(content, "orderInfo");
        if (!TextUtils.isEmpty(orderInfo)) {
            try {
                JSONObject orderInfoJson = new JSONObject(orderInfo);
                UserInfo userInfo = UserInfoManager.getUserInfo();
                if (userInfo == null)
                    userInfo = new UserInfo();
                userInfo.hasService = orderInfoJson.optString("hasService");
                hasHealthyPlan = orderInfoJson.optString("hasHealthyPlan");
                JSONObject userPermission = orderInfoJson.optJSONObject("privilege");
                if (userPermission != null) {
                    userInfo.userPermission.YZ = userPermission.optString("YZ");
                    userInfo.userPermission.JKBG = userPermission.optString("JKBG");
                    userInfo.userPermission.JKDA = userPermission.optString("JKDA");
                    userInfo.userPermission.JKJH = userPermission.optString("JKJH");
                    userInfo.userPermission.TWZX = userPermission.optString("TWZX");
                }
                Date date = new Date();
                userInfo.userPermission.lastRefreshTime = date.getTime();
                UserInfoManager.setUserInfo(userInfo);
                // Also refreshes the fragment's own userInfo and userId, so later sections in this
                // load and later requests use the values returned by the server.
                this.userInfo = userInfo;
                this.userId = this.userInfo.user.userId + "";
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the user's test targets in a grid and hides the custom-target prompt. Entries missing
     * either targetValue or targetMaxValue are dropped before display. Without a userTestTarget
     * value the whole target block is hidden.
     */
    private void applyTestTargets(String content) {
        String userTestTarget = JsonUtil.getString(content, "userTestTarget");
        if (!TextUtils.isEmpty(userTestTarget)) {
            // A background resource id of 0 removes any background from the block.
            targetBackLayout.setBackgroundResource(0);
            targetBackLayout.setVisibility(View.VISIBLE);
            diyTargetLayout.setVisibility(View.GONE);
            ArrayList<TargetBean> dataList = JsonUtil.fromJson(userTestTarget, new TypeReference<ArrayList<TargetBean>>() {
            });
            Iterator<TargetBean> iterator = dataList.iterator();
            while (iterator.hasNext()) {
                TargetBean data = iterator.next();
                if (data.targetValue == null || TextUtils.isEmpty(data.targetValue) || data.targetMaxValue == null || TextUtils.isEmpty(data.targetMaxValue)) {
                    iterator.remove();
                }
            }

            // The column count follows the list size up to three: 5 targets use 3 columns, and 2
            // targets use 2.
            if (dataList.size() > 3) {
                targetRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            } else {
                // 列数至少为 1，避免全部目标被过滤后崩溃
                targetRecycler.setLayoutManager(new GridLayoutManager(getActivity(), Math.max(1, dataList.size())));
            }
            // The adapter is created once; later loads swap its data instead of rebuilding it.
            if (healthTargetAdapter == null) {
                healthTargetAdapter = new TestTargetAdapter(dataList);
                targetRecycler.setAdapter(healthTargetAdapter);
            } else {
                healthTargetAdapter.replaceData(dataList);
            }
        } else {
            targetBackLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the ad list nested under ads.ad. The app bar expands and auto-scroll restarts only
     * when that list has at least one entry. A missing key at either level, or a null or empty
     * list, collapses the bar and hides the banner.
     */
    private void applyAds(String content) {
        String appendData = JsonUtil.getString(content, "ads");
        if (!TextUtils.isEmpty(appendData)) {
            appendData = JsonUtil.getString(appendData, "ad");
            if (!TextUtils.isEmpty(appendData)) {
                List<ADBean> ads = JsonUtil.fromJson(appendData, new TypeReference<ArrayList<ADBean>>() {
                });
                if (bannerAdapter == null) {
                    bannerAdapter = new ADPagerAdapter(getContext(), ads);
                    bannerPager.setAdapter(bannerAdapter);
                } else {
                    // Auto-scroll is stopped before the ads are swapped and the indicators
                    // rebuilt, and resumed below only if ads remain.
                    bannerPager.stopAutoScroll();
                    bannerAdapter.setAds(ads);
                    bannerPager.rebuildIndicators();
                }

                if (ads != null && ads.size() >= 1) {
                    setAppBarCollapsed(false);
                    bannerPager.resetAutoScroll();
                } else setAppBarCollapsed(true);
            } else setAppBarCollapsed(true);
        } else setAppBarCollapsed(true);
    }

    private void applyCares(String content) {
        String cares = JsonUtil.getString(content, "systemUserCares");
        if (!TextUtils.isEmpty(cares)) {

            JsonUtil json = new JsonUtil();
            ArrayList<Care> careList = json.fromJson(cares, new TypeReference<ArrayList<Care>>() {
            });
            ArrayList<String> texts = new ArrayList<>();
            for (Care care : careList) {
                texts.add(care.careCon);
            }
        }
    }

    /**
     * Creates the doctor-care popup once and calls show each time the response carries a non-empty
     * doctorCares list, so every such home load shows it again.
     */
    private void applyDoctorCares(String content) {
        String cares = JsonUtil.getString(content, "doctorCares");
        if (!TextUtils.isEmpty(cares)) {
            JsonUtil json = new JsonUtil();
            List<Care> careList = json.fromJson(cares, new TypeReference<ArrayList<Care>>() {
            });

            if (doctorServiceAdapter == null)
                doctorServiceAdapter = new DoctorCarePopup(getActivity());
            if (careList != null && careList.size() > 0) {
                doctorServiceAdapter.showCares(careList);
                doctorServiceAdapter.show();
            }
        }
    }

    /**
     * Builds one map per tool holding name and icon resource ids plus an open flag: entries 0 and
     * 1 get 1, and entry 2 gets 0. The adapter subclass supplies showNoDoctorServiceTip, a popup
     * whose confirm button dismisses it and opens the doctor service mall.
     */
    private void initToolbox() {
        List<Map<String, Object>> dataList = new ArrayList<>();
        for (int i = 0; i < toolNames.length; i++) {
            Map<String, Object> data = new HashMap<>();
            data.put("name", toolNames[i]);
            data.put("icon", toolIcons[i]);
            if (i == 2) {
                data.put("open", 0);
            } else {
                data.put("open", 1);
            }
            dataList.add(data);
        }
        toolboxAdapter = new ToolboxAdapter(dataList) {
            @Override
            public void showNoDoctorServiceTip() {
                new NoticePopup(IndexFragment.this.getActivity(), "您还没有购买约诊服务，是否前去购买", "暂不购买", "立即购买") {
                    @Override
                    public void onConfirm() {
                        dismiss();
                        Navigator.openDoctorServiceMall(IndexFragment.this.getActivity());
                    }
                }.showAtLocation(toolboxRecycler, Gravity.CENTER, 0, 0);
            }
        };
        toolboxRecycler.setAdapter(toolboxAdapter);
    }

    /**
     * Shows the team's doctors and stores the team id on the cached user. A missing orgTeam, a
     * null parsed team or a null doctor list hides the doctor section.
     */
    private void applyTeam(String content) {
        String orgTeam = JsonUtil.getString(content, "orgTeam");
        if (!TextUtils.isEmpty(orgTeam)) {
            TeamDetail team = JsonUtil.fromJson(orgTeam, new TypeReference<TeamDetail>() {
            });
            if (team != null) {

                // userInfo here is the copy refreshed by applyOrderInfo earlier in the same load.
                if (userInfo != null) {
                    userInfo.teamId = team.teamId + "";
                    UserInfoManager.setUserInfo(userInfo);
                }
                if (team.teamDocs != null) {
                    ArrayList<TeamDetail.TeamDoc> teamDocs = team.teamDocs;
                    int size = teamDocs.size();
                    // Moves the doctor whose staffId equals teamStaffId to the front. Removing
                    // index i and inserting at 0 keeps the size unchanged, so the loop bound stays
                    // valid. For example, ids A, B, C with teamStaffId C end as C, A, B.
                    for (int i = 0; i < size; i++) {
                        if (team.teamStaffId.equals(teamDocs.get(i).staffId)) {
                            teamDocs.add(0, teamDocs.remove(i));
                        }
                    }
                    if (teamAdapter == null) {
                        teamAdapter = new TeamDocAdapter(teamDocs);
                        teamRecycler.setAdapter(teamAdapter);
                        // The click listener is attached only when the adapter is first created.
                        // It opens the tapped doctor and logs a stats event.
                        teamAdapter.setOnItemClickListener(new OnItemClickListener<TeamDetail.TeamDoc>() {
                            @Override
                            public void onItemClick(TeamDetail.TeamDoc data, int position) {
                                Navigator.openDoctorDetail(getActivity(), data.staffId);
                                ActionStats.collectEvent("1", "首页_医生详情");
                            }
                        });
                    } else {
                        teamAdapter.replaceData(teamDocs);
                    }
                    doctorServiceView.setVisibility(View.VISIBLE);
                } else {
                    doctorServiceView.setVisibility(View.GONE);
                }
            } else {
                doctorServiceView.setVisibility(View.GONE);
            }
        } else {
            doctorServiceView.setVisibility(View.GONE);
        }
    }

    /**
     * The column shows only when the user has the plan permission and both hasHealthyPlan and
     * hasService equal "Y"; these values are set by applyOrderInfo. Task items are then reordered,
     * and the list is scrolled to the first item whose status is not "3", before being handed to
     * the adapter.
     */
    private void applyTasks(String content) {
        if (userInfo.userPermission.getJKJH() && TextUtils.equals(hasHealthyPlan, "Y") && TextUtils.equals(userInfo.hasService, "Y")) {
            taskColumn.setVisibility(View.VISIBLE);
        } else taskColumn.setVisibility(View.GONE);
        String jhtask_today_list = JsonUtil.getString(content, "healthyTask");
        if (!TextUtils.isEmpty(jhtask_today_list)) {
            List<TaskItem> taskList = JsonUtil.fromJson(jhtask_today_list, new TypeReference<ArrayList<TaskItem>>() {
            });

            // Lists of zero or one item skip reordering and scrolling and go straight to the
            // adapter.
            if (taskList != null && taskList.size() > 1) {
                // 营养、心理、运动、用药任务及已过一小时的复查任务移到末尾，病房任务不显示
                Iterator<TaskItem> iterator = taskList.iterator();
                List<TaskItem> finishedItemList = new ArrayList<>();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long now = System.currentTimeMillis();

                while (iterator.hasNext()) {
                    TaskItem item = iterator.next();
                    switch (item.code) {
                        case "REVIEW":
                            try {
                                long excTime = simpleDateFormat.parse(item.excTime).getTime();
                                // Example: excTime 10:00:00 and now 11:30:00 differ by 5,400,000
                                // ms, which is over the 3,600,000 ms limit, so the review moves to
                                // the end. An unparsable time leaves the item in place.
                                if (now - excTime > (long) (60 * 60 * 1000)) {
                                    iterator.remove();
                                    finishedItemList.add(item);
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            break;
                        case "WARDS":
                            iterator.remove();
                            break;
                        case "SPORTS":
                        case "DRUGS":
                        case "MENTALITY":
                        case "NUTRITION":
                            iterator.remove();
                            finishedItemList.add(item);
                            break;
                    }
                }
                // Moved items are appended in the order they were met, after every item that
                // stayed.
                taskList.addAll(finishedItemList);
                // Counts leading items whose status is "3" and scrolls to the first other item, 90
                // dp from the start. For example, statuses 3, 3, 1 scroll to position 2; if every
                // item is "3", no scroll happens.
                int count = 0;
                for (TaskItem task : taskList) {
                    if (TextUtils.equals(task.status, "3")) {
                        count++;
                    } else {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) taskRecycler.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(count, AppUtils.dpToPx(90));
                        break;
                    }
                }
            }

            // The reordered list object is the one given to the adapter.
            if (taskAdapter == null) {
                taskAdapter = new TodayTaskAdapter(taskList);
                taskRecycler.setAdapter(taskAdapter);
            } else {
                taskAdapter.replaceData(taskList);
            }
        }
    }

    /**
     * Reads classes under mcClassList.list. When either key is missing, the adapter keeps whatever
     * it showed before.
     */
    private void applyHealthClasses(String content) {
        String appendData = JsonUtil.getString(content, "mcClassList");
        if (!TextUtils.isEmpty(appendData)) {
            appendData = JsonUtil.getString(appendData, "list");
            if (!TextUtils.isEmpty(appendData)) {
                List<HealthClassBean> healthClassList = JsonUtil.fromJson(appendData, new TypeReference<List<HealthClassBean>>() {
                });
                if (healthClassAdapter == null) {
                    healthClassAdapter = new HealthClassAdapter(healthClassList);
                    healthClassRecycler.setAdapter(healthClassAdapter);
                } else {
                    healthClassAdapter.replaceData(healthClassList);
                }
            }
        }
    }

    /**
     * Single click handler for the views registered in initViews. Both section headers share the
     * id tv_type, so the inner switch uses the tag set in initViews. Tapping the bell marks the
     * system push session read before opening mail.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_scan:
                startActivity(new Intent(getActivity(), CaptureActivity.class));
                ActionStats.collectEvent("2", "首页_扫一扫");
                break;
            case R.id.iv_bell:
                IMMessageManager.getInstance().readMessageAndUpdateSession("PUSH@SYS");
                Navigator.openMailMsg(getActivity());
                ActionStats.collectEvent("1", "首页_站内信");
                break;
            case R.id.tv_type:
                // Only the task and class headers carry a tag, and they are the only tv_type views
                // given this listener.
                String type = v.getTag().toString();
                switch (type) {
                    case "今日任务":
                        ((MainActivity) getActivity()).selectHealthTab();
                        break;
                    case "健康课堂":
                        Navigator.openHealthClassList(getActivity());
                        ActionStats.collectEvent("1", "首页_健康课堂_更多");
                        break;
                }
                break;
            case R.id.tv_step:
                Navigator.openStepRecord(getContext());
                break;
            case R.id.iv_upload:
                // Resets the heart-rate index so the next reading uploads, then reconnects as on
                // resume.
                lastHeartState = -1;
                refreshBracelet();
                break;
            case R.id.tv_bind_bracelet:
                Navigator.openChooseBracelet(getContext());
                break;

            case R.id.tv_record_health:
                // The guide opens on the first tap only. The flag is written right after opening,
                // so later taps go straight to the test list.
                if (PrefsUtils.getBoolean("isFirstGuidance", true)) {
                    Navigator.openGuidance(getContext(), "mainActivity");
                    PrefsUtils.putBoolean("isFirstGuidance", false);
                } else {
                    startActivity(new Intent(getActivity(), TestListActivity.class));
                }
                ActionStats.collectEvent("1", "首页_记录健康");
                break;
        }
    }

    /**
     * Turns the app bar offset into a 0 to 1 collapse fraction. For example, a scroll range of 400
     * px and an offset of -300 give 0.75, which is at or above 0.7, so the collapsed artwork is
     * shown.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        int totalLength = appBarLayout.getTotalScrollRange();
        float colorFraction = (float) Math.abs(i) / (float) totalLength;
        handleScrollFraction(colorFraction);
    }

    private void handleScrollFraction(float fraction) {

        if (fraction >= 0.7F) {
            showCollapsedToolbar();
        } else {
            showExpandedToolbar();
        }
    }

    /**
     * Collapsed style uses the alternate logo, scan and bell images on a gradient background; the
     * bell still follows hasUnread.
     */
    private void showCollapsedToolbar() {
        toolbarCollapsed = true;
        logoImage.setImageResource(R.drawable.im_logo_move);
        bellImage.setImageResource(hasUnread ? R.drawable.me_ic_ytz : R.drawable.me_ic_tz);
        scanImage.setImageResource(R.drawable.ic_saoyisao2);
        toolbar.setBackgroundResource(R.drawable.mine_gradient_background);
    }

    /**
     * Expanded style passes resource 0, which removes the toolbar background.
     */
    private void showExpandedToolbar() {
        toolbarCollapsed = false;
        logoImage.setImageResource(R.drawable.im_logo);
        bellImage.setImageResource(hasUnread ? R.drawable.ic_tongzhi2 : R.drawable.ic_tongzhi);
        scanImage.setImageResource(R.drawable.ic_saoyisao);
        toolbar.setBackgroundResource(0);
    }

    /**
     * true removes the offset listener, hides the banner and collapses the bar; false re-adds the
     * listener, shows the banner and expands it. With the listener removed, offset changes cannot
     * switch back to the expanded artwork while no banner is shown.
     */
    private void setAppBarCollapsed(Boolean b) {
        if (b) {
            appBarLayout.removeOnOffsetChangedListener(this);
            bannerPager.setVisibility(View.GONE);
            appBarLayout.setExpanded(false);
            showCollapsedToolbar();
        } else {
            appBarLayout.addOnOffsetChangedListener(this);
            bannerPager.setVisibility(View.VISIBLE);
            appBarLayout.setExpanded(true);
            showExpandedToolbar();
        }
    }


    @Override
    public void onStatusChanged(String s) {

    }

    /**
     * Scans the sessions for the one named PUSH@SYS and sets the bell from its unread count. Other
     * sessions are ignored, and if none matches, the bell keeps its state.
     */
    @Override
    public void onSession(List<SessionItem> list) {
        for (SessionItem sessionItem : list) {
            if (sessionItem.getOppositeName().equals("PUSH@SYS")) {
                if (sessionItem.getUnread() > 0) {
                    updateBellIcon(true);
                } else {
                    updateBellIcon(false);
                }
                break;
            }
        }
    }

    @Override
    public void onMessage(MessageItem messageItem) {

    }

    @Override
    public void onMessageCallBack(MessageItem messageItem, int i) {

    }

    /**
     * Stores the flag, then picks one of four bell images from it and the current toolbar style,
     * matching the choice made in showCollapsedToolbar and showExpandedToolbar.
     */
    private void updateBellIcon(boolean hasUnread) {

        if (hasUnread) {
            this.hasUnread = true;
            if (toolbarCollapsed) {
                bellImage.setImageResource(R.drawable.me_ic_ytz);
            } else {
                bellImage.setImageResource(R.drawable.ic_tongzhi2);
            }
        } else {
            this.hasUnread = false;
            if (toolbarCollapsed) {
                bellImage.setImageResource(R.drawable.me_ic_tz);
            } else {
                bellImage.setImageResource(R.drawable.ic_tongzhi);
            }
        }
    }

    /**
     * Receives band connection state and parsed results from BleManager. A connect starts polling.
     * A disconnect stops polling and the spinner, hides the upload row and the bind prompt, and,
     * if the fragment is visible, shows a failure hint that the timer clears after one second.
     */
    class WristBandCallback extends ResponseParser {


        public WristBandCallback(Context context) {
            super(context);
        }


        @Override
        public void onStateChanged(boolean stateChange) {
            super.onStateChanged(stateChange);
            if (stateChange) {
                startBandSyncLoop();
            } else {
                stopBandSyncLoop();
                stopUploadAnimation();
                uploadLayout.setVisibility(View.GONE);
                bindBraceletText.setVisibility(View.GONE);
                if (!isHidden()) {
                    braceletHintText.setText("同步失败");
                    hintTimer.start();
                }
            }

        }

        @Override
        public void onWristBand(WristBand wristBand) {
            super.onWristBand(wristBand);
        }


        /**
         * Only kinds 1, 41 and 83 change fragment state or upload data; kind 81 prints the detail
         * to standard output.
         */
        @Override
        public void onResult(int kind, BaseModel data) {
            super.onResult(kind, data);
            switch (kind) {
                case 0:
                    DeviceSetting deviceSetting = (DeviceSetting) data;
                    break;
                case 1:
                    // Only the first battery report per fragment instance is copied into
                    // bracelet.power and saved. bracelet is non-null here because refreshBracelet
                    // registers this callback only after loading a saved bracelet.
                    if (!powerRead) {
                        powerRead = true;
                        KeyModel powerKey = (KeyModel) data;
                        bracelet.power = "" + powerKey.getKeyCode();
                        PrefsUtils.saveBracelet(IndexFragment.this.getContext(), bracelet);
                    }
                    break;
                case 6:
                    UserInfo2 userInfo = (UserInfo2) data;
                    break;
                case 21:
                    FmDeviceInfo fmDeviceInfo = (FmDeviceInfo) data;
                    break;
                case 23:
                    KeyModel keyModel = (KeyModel) data;
                    break;
                case 25:
                    SportType sportType = (SportType) data;
                    break;
                case 26:
                    Alarm alarm = (Alarm) data;
                    break;
                case 29:
                case 30:
                    SedentaryInfo sedentaryInfo = (SedentaryInfo) data;
                    break;
                case 33:
                    QuietModeInfo quietModeInfo = (QuietModeInfo) data;
                    break;
                case 40:
                    if (data instanceof SleepData) {
                    } else if (data instanceof SportData) {
                    }
                    break;
                case 41:
                    // While a sync runs, each current-data record is checked, and only one whose
                    // day equals 0xFF ends it. That record stops the polling loop through
                    // syncDone, shows the success hint and uploads its step string. The syncDone
                    // check drops records that arrive afterwards.
                    if (!syncDone) {
                        CurrData0x29 currData = (CurrData0x29) data;
                        String stepInfo = currData.getSportSteps();
                        if (currData.getDay() == 0xFF) {
                            syncDone = true;
                            stopUploadAnimation();
                            uploadLayout.setVisibility(View.GONE);
                            braceletHintText.setText("同步成功");
                            hintTimer.start();
                            uploadStepData(stepInfo);
                        }
                    }
                    break;
                case 64:
                    ScheduleResult scheduleResult = (ScheduleResult) data;
                    break;
                case 80:
                    HeartRateParams heartRateParams = (HeartRateParams) data;
                    break;
                case 81:
                    HeartRateDetail heartRateDetail = (HeartRateDetail) data;
                    System.out.println(heartRateDetail.toString());
                    break;
                case 83: // 心率序号变化时上传并写入文件
                    final HeartRateData heartData = (HeartRateData) data;
                    // A repeated index returns early. A new index is recorded before the upload,
                    // and a failed upload resets it to -1, so the next record is sent even if its
                    // index is the same.
                    if (lastHeartState == heartData.getIndex()) return;
                    else lastHeartState = heartData.getIndex();
                    HealthDataApi.addUserBraceletData(new ResponseCallback() {
                        @Override
                        public void OnSucess(String content, String time, String source) {
                            Logger.log("IndexFragment", content);
                            // The record is written to Heart_Data.txt only after the server
                            // accepts it.
                            FileUtils.writeToFile("Heart_Data.txt", heartData.toString());
                        }

                        @Override
                        public void OnFail(String status, String content) {
                            lastHeartState = -1;
                        }
                    }, userId, JsonUtil.toJson(heartData.getDetailData()));

                    break;
            }
        }
    }

    /**
     * Band object created from the saved bracelet on the first refresh. Once it is non-null, later
     * refreshes call connectLast.
     */
    private WristBand wristBand;

    /**
     * One-second, one-shot timer. When it finishes, the hint text clears and the upload icon
     * reappears, and tapping that icon starts another refresh.
     */
    private CountDownTimer hintTimer = new CountDownTimer(1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            uploadIcon.setVisibility(View.VISIBLE);
            braceletHintText.setText("");
        }
    };

    /**
     * Stops any previous poller first so only one runs, resets syncDone, then starts a thread that
     * builds and queues a status request every 500 ms. Once the callback sets syncDone, the loop
     * exits and one final request from buildCodeRequestType3 is queued. An interrupt ends the
     * thread at its next sleep and skips that final request.
     */
    private void startBandSyncLoop() {
        stopBandSyncLoop();
        syncDone = false;
        syncThread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // 每 500ms 查询一次手环数据，直到收到同步完成的数据
                    while (!syncDone) {
                        Thread.sleep(500);
                        byte[] data = getBandManager().onStatus(1);
                        CommandPacket packet = new CommandPacket(getContext(), data);
                        CommandQueue.getInstance().add(packet);
                    }
                    byte[] data = getBandManager().buildCodeRequestType3(1);
                    CommandPacket packet = new CommandPacket(getActivity(), data);
                    CommandQueue.getInstance().add(packet);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        syncThread.start();
    }

    /**
     * Clears the field before interrupting, so a new loop can start right away while the old
     * thread exits at its next sleep.
     */
    private void stopBandSyncLoop() {
        Thread t = syncThread;
        syncThread = null;
        if (t != null)
            t.interrupt();
    }

    /**
     * Uploads the step string from the final band record for userId. On success, the returned
     * summary updates the step text and the upload time is saved in MM月dd日 HH:mm form. Both
     * success and failure hide the bind prompt.
     */
    private void uploadStepData(String steps) {
        HealthApi.addUserExercise(new ResponseCallback() {
            @Override
            public void OnSucess(String content, String time, String source) {
                stepBean = JsonUtil.fromJson(content, new TypeReference<StepBean>() {
                });
                if (stepBean != null) {
                    stepText.setText("今日步数：" + stepBean.stepCount);
                }
                bindBraceletText.setVisibility(View.GONE);
                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                String uploadTimeString = simpleDateFormat.format(date);
                PrefsUtils.saveUploadTime(getContext(), uploadTimeString);
            }

            @Override
            public void OnFail(String status, String content) {
                bindBraceletText.setVisibility(View.GONE);
            }
        }, userId, steps);
    }

    /**
     * Sets the listener again on every call, so results from the shared manager go to
     * bandCallback. That field stays null until refreshBracelet creates it for the handled
     * bracelet type.
     */
    private BleManager getBandManager() {
        BleManager bleManager = BleManager.getInstance(getContext());
        bleManager.setListener(bandCallback);
        return bleManager;
    }
    /**
     * Index of the last heart-rate record sent; -1 means none. It is reset on resume, on the
     * upload tap and after a failed upload.
     */
    int lastHeartState = -1;
}
