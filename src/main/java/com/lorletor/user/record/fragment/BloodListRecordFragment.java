/*
 * Lists a user's blood sugar records for a date range, with pull-to-refresh and paging as the list
 * scrolls. The range starts as the last 14 days and can be changed with two date pickers. An
 * accepted pick reloads the list from the first record. requestRecords sends the number of records
 * already loaded as the offset. The shared loading flag tells the response whether to append a
 * page or replace the list. The list reloads from the start each time the fragment resumes.
 */
package com.lorletor.user.record.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.attendance.widget.LoadMoreListener;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.HealthDataApi;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.record.adapter.BloodListAdapter2;
import com.lorletor.user.record.bean.XTListItem;
import com.lorletor.user.record.view.DatePickerWindow;
import com.lorletor.user.record.view.PickerPopupWindow;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 血糖（列表）
 */
public class BloodListRecordFragment extends BaseFragment {

    //日期选择控件
    private DatePickerWindow startPicker, endPicker;
    /**
     * Epoch milliseconds of the range bounds. They are used only to check picks against each
     * other, while the date strings are what the requests send.
     */
    private long startMillis, endMillis;
    private Calendar calendar;
    private SimpleDateFormat dateFormat;
    /**
     * Dates in yyyy-MM-dd form, shown in the two text views and sent as the request range.
     */
    private String startDate, endDateText;

    /**
     * loading is true only while a load-more request is running, so its response appends instead
     * of replacing. noMoreData turns true once the loaded count reaches the server's total.
     */
    private boolean loading = false, noMoreData;
    /**
     * Offset sent with each request. After every successful response it equals records.size().
     */
    private int loadedCount = 0;
    private BloodListAdapter2 bloodAdapter;
    private ArrayList<XTListItem> records;

    @ViewId(R.id.fragmentBloodList_recyclerView)
    private RecyclerView recyclerView;//信息列表
    @ViewId(R.id.fragmentBloodList_tvStart)
    private TextView tvStart;//开始时间
    @ViewId(R.id.fragmentBloodList_tvEnd)
    private TextView tvEnd;//结束时间
    @ViewId(R.id.fragmentBloodList_swipeLayout)
    private SwipeRefreshLayout swipeLayout;
    private LoadMoreListener loadMoreListener;
    @ViewId(R.id.default_page)
    private UserDefaultPage userDefaultPage;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_blood_list;
    }

    @Override
    protected void initView() {
        //时间初始化（默认：最近两周）
        calendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date tempDate = new Date();
        endDateText = dateFormat.format(tempDate);
        endMillis = tempDate.getTime();
        // For example, if today is day 20 of a month, the start becomes day 6 of the same month,
        // 14 days earlier.
        calendar.add(Calendar.DAY_OF_MONTH, -14);
        startDate = dateFormat.format(calendar.getTime());
        startMillis = calendar.getTimeInMillis();
        tvEnd.setText(endDateText);
        tvStart.setText(startDate);

        //列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .color(getResources().getColor(R.color.line_light))
                .margin(AppUtils.dpToPx(10), AppUtils.dpToPx(10))
                .size(AppUtils.dpToPx(1))
                .build());
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });

        loadMoreListener = new LoadMoreListener(layoutManager) {
            @Override
            public void loadMore() {
                // Once everything is loaded, no request is sent. The spinner is stopped and the
                // listener's loading state is reset so that scrolling can trigger it again after a
                // refresh.
                if (noMoreData) {
                    ToastUtil.show("没有更多数据咯");
                    swipeLayout.setRefreshing(false);
                    loadMoreListener.resetLoading();
                } else {
                    // The flag is set before the request so its response appends the new page to
                    // records.
                    BloodListRecordFragment.this.loading = true;
                    requestRecords(startDate, endDateText);
                }
            }
        };
        recyclerView.addOnScrollListener(loadMoreListener);
        tvEnd.setOnClickListener(this);
        tvStart.setOnClickListener(this);

        userDefaultPage.setFirstEmptyPage(R.drawable.default_no_data, "暂无数据", "", "");
        userDefaultPage.setBadActionListener(new BadActionListener() {
            @Override
            public void onBadAction() {
                refreshData();
            }
        });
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
        switch (v.getId()) {
            case R.id.fragmentBloodList_tvStart://开始时间
                try {
                    if (!TextUtils.isEmpty(startDate)) {
                        // The picker reopens at the current start date. If the string is empty,
                        // the calendar keeps whatever value it last held.
                        Date date = dateFormat.parse(startDate);
                        calendar.setTime(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    // An unparsable date falls back to today.
                    calendar.setTime(new Date());
                }
                // Calendar.MONTH counts from 0, so adding 1 gives the picker a month in the range
                // 1 to 12.
                startPicker = new DatePickerWindow(context, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                startPicker.setListener(new PickerPopupWindow.PickListener() {
                    @Override
                    public void onPickCancel() {
                        tvStart.setOnClickListener(BloodListRecordFragment.this);
                    }

                    @Override
                    public void onPickNumber(PickerPopupWindow picker, int year, int month, int day) {
                        ToastUtil.show(year + ", " + month + ", " + day);
                    }

                    @Override
                    public void onPickTime(PickerPopupWindow picker, long timeInMillis) {
                        // A start later than the end is rejected, while a start equal to the end
                        // is accepted. The endMillis > 0 check skips the comparison when no end
                        // has been set.
                        if (endMillis > 0 && timeInMillis > endMillis) {
                            ToastUtil.show("开始时间必须小于结束时间哦");
                        } else {
                            startMillis = timeInMillis;
                            startDate = DateUtils3.formatDate(timeInMillis);
                            tvStart.setText(startDate);
                            if (!TextUtils.isEmpty(endDateText)) {
                                refreshData();
                            }
                        }
                        // The click listener is restored whether the pick was accepted or
                        // rejected.
                        tvStart.setOnClickListener(BloodListRecordFragment.this);
                    }
                });
                if (isAdded()) {
                    // The listener is removed while the picker is open, so a second tap cannot
                    // open another picker. onPickCancel and onPickTime put it back.
                    tvStart.setOnClickListener(null);
                    startPicker.show(getActivity());
                }
                break;
            case R.id.fragmentBloodList_tvEnd://结束时间
                try {
                    if (!TextUtils.isEmpty(endDateText)) {
                        Date date = dateFormat.parse(endDateText);
                        calendar.setTime(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                    calendar.setTime(new Date());
                }
                endPicker = new DatePickerWindow(context, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
                endPicker.setListener(new PickerPopupWindow.PickListener() {
                    @Override
                    public void onPickCancel() {
                        tvEnd.setOnClickListener(BloodListRecordFragment.this);
                    }

                    @Override
                    public void onPickNumber(PickerPopupWindow picker, int year, int month, int day) {
                        ToastUtil.show(year + ", " + month + ", " + day);
                    }

                    @Override
                    public void onPickTime(PickerPopupWindow picker, long timeInMillis) {
                        // An end earlier than the start is rejected. An end equal to the start
                        // passes.
                        if (startMillis > 0 && startMillis > timeInMillis) {
                            ToastUtil.show("结束时间必须大于开始时间哦");
                        } else {
                            endMillis = timeInMillis;
                            endDateText = DateUtils3.formatDate(timeInMillis);
                            tvEnd.setText(endDateText);
                            if (!TextUtils.isEmpty(startDate)) {
                                refreshData();
                            }
                        }
                        tvEnd.setOnClickListener(BloodListRecordFragment.this);

                    }
                });
                if (isAdded()) {
                    endPicker.show(getActivity());
                    tvEnd.setOnClickListener(null);
                }
                break;
        }
    }

    //刷新
    protected void refreshData() {
        // Resetting the offset to 0 and loading to false makes the next response replace the list
        // instead of appending.
        loadedCount = 0;
        noMoreData = false;
        loading = false;
        requestRecords(startDate, endDateText);
    }

    //获取血糖记录，从已加载的条数开始
    private void requestRecords( String startDate, String endDateText) {
        // The method's parameters shadow the fields, but every caller passes the current field
        // values.
        HealthDataApi.findBloodSugarList(new ResponseCallback() {
            @Override
            public void OnSucess(String s, String responseCode, String tips) {
                // Any other response code keeps the current list and only shows a toast, using the
                // server's tips when present.
                if ("SUCCESS".equalsIgnoreCase(responseCode)) {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        // optInt returns 0 when "count" is missing, which marks the data as fully
                        // loaded after the first response.
                        int totalCount = jsonObject.optInt("count");
                        String list = jsonObject.optString("list");
                        ArrayList<XTListItem> items = JsonUtil.fromJson(list, new TypeReference<ArrayList<XTListItem>>() {
                        });
                        //记录为空显示缺省页
                        if (null == items || items.size() == 0){
                            items = new ArrayList<XTListItem>();
                            // Any response with no items switches to the empty page, and the empty
                            // list still goes through the replace or append step below.
                            userDefaultPage.showFirstEmptyPage();
                        }else {
                            userDefaultPage.showContent();
                        }
                        if (records == null) {
                            records = new ArrayList<XTListItem>();
                            records.addAll(items);
                        } else {
                            // While a load-more request is running, the page is appended. After a
                            // refresh or date change, the old rows are cleared first.
                            if (loading) {
                                records.addAll(items);
                            } else {
                                records.clear();
                                records.addAll(items);
                            }
                        }

                        loadedCount = records.size();
                        // For example, with a total of 25 and pages of 10, the loaded count goes
                        // 10, 20, 25. At 25 noMoreData becomes true, and loadMore then only shows
                        // its toast.
                        if (loadedCount >= totalCount) {
                            noMoreData = true;
                        }
                        updateAdapter();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (TextUtils.isEmpty(tips)) {
                        ToastUtil.show("网络请求失败，请稍后重试。");
                    } else {
                        ToastUtil.show(tips);
                    }
                }
                // These resets run after both success and non-success codes, so the spinner and
                // paging listener are always released.
                swipeLayout.setRefreshing(false);
                loadMoreListener.resetLoading();
                loading = false;
            }

            @Override
            public void OnFail(String errorCode, String errorTip) {
                if ("4".equals(errorCode))
                    userDefaultPage.showNetworkError();
                else
                    userDefaultPage.showError();
                // A failure leaves records unchanged but releases the spinner and paging state the
                // same way a success does.
                swipeLayout.setRefreshing(false);
                loadMoreListener.resetLoading();
                loading = false;
            }

            // The adapter is created once and then only given the same records list again.
            private void updateAdapter() {
                if (bloodAdapter == null) {
                    bloodAdapter = new BloodListAdapter2(BloodListRecordFragment.this.context, records);
                    recyclerView.setAdapter(bloodAdapter);
                } else {
                    bloodAdapter.setItems(records);
                }
            }

        }, userId, startDate, endDateText, loadedCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initData is empty, so this is where the first load happens. Every return to the fragment
        // also reloads the list from the first record.
        refreshData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any open picker is closed when the fragment pauses.
        if (startPicker != null && startPicker.isShowing()) {
            startPicker.dismiss();
        }
        if (endPicker != null && endPicker.isShowing()) {
            endPicker.dismiss();
        }
    }
}
