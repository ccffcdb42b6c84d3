/*
 * Shows the user's points screen: profile, total points, an expiry notice and member level, plus a
 * paged list of point records grouped by month and filterable by source. initData sends three
 * requests: user info, the source list, and the first page of records. Pull-to-refresh and a
 * source change call resetList and then reload page 1. Scrolling near the end asks
 * LoadMoreListener for the next page. The fields page, isRefresh, noMoreData, monthList and
 * adapter carry paging state between requests, and handleMonthList merges each page and works out
 * the next page number.
 */
package com.lorletor.user.attendance;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.attendance.adapter.IntegralDetailAdapter;
import com.lorletor.user.attendance.pojo.IntegralSource;
import com.lorletor.user.attendance.pojo.MonthIntegral;
import com.lorletor.user.attendance.widget.IntegralSourcePopup;
import com.lorletor.user.attendance.widget.LoadMoreListener;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.AttendanceApi;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.model.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIntegralActivity extends BaseActivity {

    @ViewId(R.id.activityMyIntegral_ivBack)
    private ImageView ivBack;
    @ViewId(R.id.activityMyIntegral_tvName)
    private TextView tvUserName;
    @ViewId(R.id.activityMyIntegral_tvRanks)
    private TextView tvRanks;
    @ViewId(R.id.activityMyIntegral_tvTotalIntegral)
    private TextView tvTotalIntegral;
    @ViewId(R.id.activityMyIntegral_tvIntegralUseNotice)
    private TextView tvIntegralUseNotice;
    @ViewId(R.id.activityMyIntegral_tvHowGetIntegral)
    private TextView tvHowGetIntegral;
    @ViewId(R.id.activityMyIntegral_tvIntegralMall)
    private TextView tvIntegralMall;
    @ViewId(R.id.activityMyIntegral_ivMemberType)
    private ImageView ivMemberType;
    @ViewId(R.id.activityMyIntegral_tvMemberType)
    private TextView tvMemberType;
    @ViewId(R.id.activityMyIntegral_ciMemberIcon)
    private ImageView ciMemberIcon;
    @ViewId(R.id.activityMyIntegral_recycleView)
    private RecyclerView recycleView;
    @ViewId(R.id.activityMyIntegral_swipeLayout)
    private SwipeRefreshLayout swipeLayout;
    @ViewId(R.id.activityMyIntegral_progressBar)
    private ProgressBar progressBar;
    @ViewId(R.id.activityMyIntegral_llChooseType)
    private LinearLayout llChooseType;
    @ViewId(R.id.activityMyIntegral_tvChooseType)
    private TextView tvChooseType;
    @ViewId(R.id.activityMyIntegral_ivArrow)
    private ImageView ivArrow;

    /**
     * Built on the first result. resetList sets it to null so the next result builds a fresh
     * adapter instead of updating and scrolling.
     */
    private IntegralDetailAdapter adapter;
    private LoadMoreListener scrollListener;

    /**
     * Numeric form of userId, set in initData before any request is sent, and reused by every
     * later page request.
     */
    private int userIdNum;

    /**
     * Lower bounds for levels 2 to 8. levelNames has one more entry because index = level - 1, so
     * level 1 (below 500) maps to levelNames[0].
     */
    private int[] levelThresholds = new int[]{500, 1000, 3000, 6000, 10000, 20000, 40000};
    private String[] levelNames = new String[]{"普通", "铁牌", "铜牌", "银牌", "金牌", "铂牌", "砖石", "皇冠"};

    /**
     * True when a result replaces the list (first load, pull-to-refresh, filter change) and false
     * for load-more. It decides whether monthList is cleared and which spinner gets stopped.
     */
    private boolean isRefresh = true;
    /**
     * Next page to request, counted from 1. handleMonthList recomputes it from the total number of
     * records loaded.
     */
    private int page = 1;
    private final int pageSize = 10;
    private boolean noMoreData = false;
    /**
     * -1 matches the "全部" entry that is put at the front of sources.
     */
    private int sourceId = -1;
    /**
     * Stays null until listSource responds; the source picker reads it.
     */
    private ArrayList<IntegralSource> sources;
    private ArrayList<MonthIntegral> monthList;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_my_integral;
    }

    @Override
    protected void init() {

        tvRanks.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        tvHowGetIntegral.setOnClickListener(this);
        tvIntegralMall.setOnClickListener(this);
        llChooseType.setOnClickListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(thisContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(layoutManager);

        swipeLayout.setProgressBackgroundColorSchemeResource(android.R.color.white);
        swipeLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // The spinner's end offset is 24dp converted to pixels for the current screen density.
        swipeLayout.setProgressViewOffset(false, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting first makes page 1 and isRefresh true, so the result replaces the
                // list.
                resetList();
                loadIntegralsPage(page, sourceId);
            }
        });
        scrollListener = new LoadMoreListener(layoutManager) {
            @Override
            public void loadMore() {
                // Marks this request as load-more, so the callbacks keep the existing months and
                // hide the bottom progress bar.
                isRefresh = false;
                progressBar.setVisibility(View.VISIBLE);
                // With nothing left to load, the listener is told it is finished and the bar is
                // hidden again without sending a request.
                if (noMoreData) {
                    scrollListener.setFinished(noMoreData);
                    progressBar.setVisibility(View.GONE);
                } else {
                    loadIntegralsPage(page, sourceId);
                }

            }
        };
        recycleView.addOnScrollListener(scrollListener);
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void initData() {

        try {
            // If userId is not a number, the fallback -2147483647 (Integer.MIN_VALUE + 1) is sent
            // to the server instead.
            this.userIdNum = Integer.parseInt(userId);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            this.userIdNum = -2147483647;
        }
        AttendanceApi.getUserIntegralInfoVO(new SimpleResponseCallback() {
            @Override
            protected void handleSuccess(String result, String code, String msg) {
                showUserInfo(result);
            }
        }, userIdNum);

        AttendanceApi.listSource(new SimpleResponseCallback() {
            @Override
            protected void handleSuccess(String result, String code, String msg) {

                sources = JsonUtil.fromJson(result, new TypeReference<ArrayList<IntegralSource>>() {
                });
                // The "全部" entry goes in at position 0 with id -1, so choosing the first popup
                // item clears the source filter, matching the initial sourceId.
                IntegralSource source = new IntegralSource();
                source.id = -1;
                source.sourceName = "全部";
                sources.add(0, source);
            }
        });

        // The first load passes this activity to ResponseCallback. Later pages go through
        // loadIntegralsPage, which passes null.
        loadIntegrals(page, sourceId, thisContext);
    }


    /**
     * Brings paging back to page 1. setFinished(false) lets the scroll listener trigger load-more
     * again after an earlier end of data.
     */
    private void resetList() {
        page = 1;
        isRefresh = true;
        noMoreData = false;
        adapter = null;
        progressBar.setVisibility(View.GONE);
        scrollListener.setFinished(noMoreData);
    }

    private void showUserInfo(String result) {
        try {
            JSONObject person = new JSONObject(result);
            String name = person.optString("userName");
            // The avatar URL is the stored base path followed by the relative "url" field.
            String url = PrefsUtils.getString("picture_base_path", "") + person.optString("url");
            int now = person.optInt("nowTotalNum");
            int dec = person.optInt("decTotalNum");
            int jun = person.optInt("junTotalNum");
            ImageLoader.getInstance().displayImage(url, ciMemberIcon, LoaderOption.getOptions(R.drawable.icon_user_head_80));
            // If the response has no name, the locally cached user's name is shown instead, if
            // there is one.
            if (TextUtils.isEmpty(name)) {
                UserInfo user = UserInfoManager.getUserInfo();
                if (user != null) {
                    tvUserName.setText(user.user.userName);
                }
            } else {
                tvUserName.setText(name);
            }

            tvTotalIntegral.setText(now + "");

            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH);
            // Calendar.MONTH starts at zero, so JULY covers July through December. For example, in
            // August with junTotalNum 120, the notice shows 120 with "12月31日". From January to
            // June it uses decTotalNum with "6月30日". A zero amount hides the notice.
            if (month >= Calendar.JULY) {
                if (jun > 0) {
                    tvIntegralUseNotice.setText(getString(R.string.sign_inttegral_notice, jun, "12月31日"));
                } else {
                    tvIntegralUseNotice.setVisibility(View.GONE);
                }
            } else {
                if (dec > 0) {
                    tvIntegralUseNotice.setText(getString(R.string.sign_inttegral_notice, dec, "6月30日"));
                } else {
                    tvIntegralUseNotice.setVisibility(View.GONE);
                }
            }

            // The level (1 to 8) picks both the drawable by name and the title. For example, now =
            // 3500 gives level 4, so "lv4_icon" and "银牌会员".
            int rankIndex = getMemberLevel(now);
            int img = getResources().getIdentifier("lv" + (rankIndex) + "_icon", "drawable", getPackageName());
            ivMemberType.setImageResource(img);
            tvMemberType.setText(levelNames[rankIndex - 1] + "会员");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            getMemberLevel(0);
        }

    }

    /**
     * 根据当前积分获取会员等级（1-8），分界值见 levelThresholds
     *
     * @param now 当前分数
     * @return 会员等级
     */
    private int getMemberLevel(int now) {
        int r = 0;
        // Each branch's lower bound is already implied by the earlier branches failing. Bounds are
        // inclusive below, so exactly 10000 gives level 6. Negative totals fall into level 1.
        if (now < levelThresholds[0]) {
            r = 1;
        } else if (now >= levelThresholds[0] && now < levelThresholds[1]) {
            r = 2;
        } else if (now >= levelThresholds[1] && now < levelThresholds[2]) {
            r = 3;
        } else if (now >= levelThresholds[2] && now < levelThresholds[3]) {
            r = 4;
        } else if (now >= levelThresholds[3] && now < levelThresholds[4]) {
            r = 5;
        } else if (now >= levelThresholds[4] && now < levelThresholds[5]) {
            r = 6;
        } else if (now >= levelThresholds[5] && now < levelThresholds[6]) {
            r = 7;
        } else {
            r = 8;
        }
        return r;
    }

    private void loadIntegralsPage(int page, int sourceId) {
        // Pull-to-refresh and load-more requests pass null instead of the activity.
        loadIntegrals(page, sourceId, null);
    }

    private void loadIntegrals(int page, int sourceId, Activity act) {
        // Any code other than "SUCCESS" leaves the list unchanged. The loading indicator is still
        // stopped either way.
        AttendanceApi.getUserIntegralMonthInfo(new ResponseCallback(act) {
            @Override
            public void OnSucess(String result, String code, String msg) {
                if ("SUCCESS".equals(code)) {
                    handleMonthList(result);
                }
                // A replacing load stops the swipe spinner. A load-more clears the listener's
                // loading flag with resetLoading so it can trigger again, and hides the bottom
                // bar.
                if (isRefresh) {
                    swipeLayout.setRefreshing(false);
                } else {
                    scrollListener.resetLoading();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                if (isRefresh) {
                    swipeLayout.setRefreshing(false);
                } else {
                    scrollListener.resetLoading();
                    progressBar.setVisibility(View.GONE);
                }
            }
        }, userIdNum, page, pageSize, sourceId);
    }

    private void handleMonthList(String result) {
        // Number of records before this page; for example, page 3 gives 20. It serves as the
        // empty-page check and as the scroll target after an append.
        int lastPosition = (page - 1) * pageSize;
        ArrayList<MonthIntegral> tmpMonthList = JsonUtil.fromJson(result, new
                TypeReference<ArrayList<MonthIntegral>>() {
                });

        // The first response becomes monthList directly. Later responses clear it when replacing,
        // or append to it otherwise.
        if (this.monthList != null) {
            if (isRefresh) {
                this.monthList.clear();
            }
            if (tmpMonthList != null && tmpMonthList.size() > 0) {
                // 新一页的第一个月与已加载的最后一个月相同时，合并到同一个月
                if (!isRefresh && this.monthList.size() > 0) {
                    MonthIntegral lastList = this.monthList.get(this.monthList.size() - 1);
                    if (lastList.time.equals(tmpMonthList.get(0).time)) {
                        lastList.userIntegerDetailsVOS.addAll(tmpMonthList.get(0).userIntegerDetailsVOS);
                        // The merged month is dropped from the new page so the same month does not
                        // appear twice.
                        tmpMonthList.remove(0);
                    }
                }
                this.monthList.addAll(tmpMonthList);
            }
        } else {
            this.monthList = tmpMonthList;
        }
        if (monthList != null && !monthList.isEmpty()) {
            // Counts detail records, not months, because the page size applies to records.
            int total = 0;
            for (MonthIntegral m : monthList) {
                if (m.userIntegerDetailsVOS != null) {
                    total += m.userIntegerDetailsVOS.size();
                }
            }
            // 总条数不是整页的倍数时说明已没有更多数据
            if (total % 10 > 0 || total <= lastPosition) {
                noMoreData = true;
            } else {
                // The literal 10 equals pageSize. For example, 20 records after page 2
                // (lastPosition 10) gives next page 3. If the page-3 request returns nothing new,
                // the total of 20 is <= 20, so noMoreData is set.
                page = total / 10 + 1;
                noMoreData = false;
            }
        } else {
            this.page = 0;
        }

        // A new adapter is built on the first load or after a reset. Otherwise the existing one is
        // updated and the list scrolls to lastPosition.
        if (adapter == null) {
            adapter = new IntegralDetailAdapter(thisContext, monthList, noMoreData);
        } else {
            adapter.setMonthsAndFooter(monthList, noMoreData);
            recycleView.scrollToPosition(lastPosition);
        }
        recycleView.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        // Dispatches by view id to the handlers registered in init.
        switch (v.getId()) {
            case R.id.activityMyIntegral_ivBack:
                finish();
                break;
            case R.id.activityMyIntegral_tvRanks:
                Navigator.openMemberRank(thisContext);
                break;
            case R.id.activityMyIntegral_tvHowGetIntegral:
                Navigator.openWebView(thisContext, ApiConfig.INTEGRAL_GUIDE_URL, "积分攻略");
                break;
            case R.id.activityMyIntegral_tvIntegralMall:
                ToastUtil.show("技术员正在努力研究这块未知领地");
                break;
            case R.id.activityMyIntegral_llChooseType:
                showSourcePicker();
                break;
        }
    }

    private void showSourcePicker() {

        // The arrow turns 0→180 around its centre when the popup opens and 180→360 when it closes.
        // setFillAfter keeps each end angle after its animation finishes.
        final RotateAnimation arrowAnim = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowAnim.setFillAfter(true);
        arrowAnim.setDuration(500);
        final RotateAnimation arrowAnimClose = new RotateAnimation(180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        arrowAnimClose.setFillAfter(true);
        arrowAnimClose.setDuration(500);

        ivArrow.startAnimation(arrowAnim);

        arrowAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Disabling the row while the arrow turns stops repeated taps from starting more
                // popups.
                llChooseType.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llChooseType.setEnabled(true);

                // The popup opens only after the opening animation ends, and lists the cached
                // sources.
                new IntegralSourcePopup(thisContext, sources) {
                    @Override
                    public void onItemSelected(int position) {
                        // Resetting first means loadIntegrals asks for page 1 with the new
                        // sourceId and replaces the list.
                        resetList();
                        sourceId = sources.get(position).id;
                        tvChooseType.setText(sources.get(position).sourceName);
                        loadIntegrals(page, sourceId, thisContext);
                        dismiss();
                    }

                    @Override
                    public void onDismissed() {
                        // Clears the held 180° state before starting the closing turn.
                        ivArrow.clearAnimation();
                        ivArrow.startAnimation(arrowAnimClose);
                    }
                }.showAtLocation(llChooseType, Gravity.CENTER, 0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
