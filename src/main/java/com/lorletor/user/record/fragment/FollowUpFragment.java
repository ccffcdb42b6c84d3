/*
 * Shows a paged list of follow-up survey records for one patient and survey type, with pull-down
 * to reload and scrolling to load more. initView reads patientId, isWrite and surveyType from the
 * arguments and wires the refresh listener, and onResume calls reload each time the fragment comes
 * back. loadRecords asks for records starting at offset pageIndex. parseRecords either starts a
 * fresh Records or appends to it, then moves pageIndex to the number of records held and tells the
 * list whether more can be loaded, and updateAdapter binds the result. Tapping a record opens its
 * survey in a web view, as a fill page or a query page depending on its status.
 */
package com.lorletor.user.record.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.common.net.RequestCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.adapter.RecordAdapter2;
import com.lorletor.user.record.bean.Records;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

/**
 * 随访记录Fragment
 */
public class FollowUpFragment extends BaseFragment{

    private UserDefaultPage defaultPage;                                          //默认页
    private PullToRefreshListView refreshListView;                                //下拉加载更多
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener;        //刷新监听器
    private ListView listView;
    private RecordAdapter2 adapter;                                        //适配器
    private Context context;
    protected boolean isFirstLoad = true;                       //首次加载数据？
    protected boolean isRefresh = false;                        //刷新数据？
    protected int pageIndex = 0;                                //已加载的记录数
    private static final int PAGE_SIZE = 10;                               //每页显示数据
    private String surveyType;                                  //随访类型
    private SimpleDateFormat dateFormat = new SimpleDateFormat("");
    private Records records = null;
    private boolean isWritable = true;  //是否可填写问卷
    private String patientId;           //档案所属用户，默认为当前用户


    @Override
    public void afterInit() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_pulllist;
    }


    @Override
    protected void initView() {

        context = getActivity();
        patientId = this.userId;
        // patientId keeps the inherited userId unless the argument is non-empty. surveyType
        // defaults to "1" only when arguments exist; without a bundle it stays null.
        String userId = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = getArguments().getString("patientId");
            isWritable = getArguments().getBoolean("isWrite", true);
            surveyType = bundle.getString("surveyType","1");
        }
        if (userId != null && !userId.equals("")) {
            patientId = userId;
        }

        defaultPage = (UserDefaultPage) rootView.findViewById(R.id.default_page);
        refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.plv_pulllist);
        defaultPage.setFirstEmptyPage(R.drawable.img_default_empty, "","","");
        defaultPage.setBadActionListener(new BadActionListener() {
            @Override
            public void onBadAction() {
                reload();
            }
        });
        //Pull To Refresh
        refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The request goes out with the current pageIndex, and isRefresh is cleared after
                // it is issued. parseRecords reads the flag when the response arrives, so the new
                // page is appended.
                loadRecords();
                isRefresh = false;
            }
        };
        // The pull-up gesture is off and scroll loading is on, so reaching the bottom of the list
        // triggers onPullUpToRefresh.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setScrollLoadEnabled(true);
        refreshListView.setOnRefreshListener(refreshListener);


        listView = refreshListView.getRefreshableView();
    }

    /**
     * Resets the offset and sets isRefresh, so the next successful parse replaces the records
     * instead of appending.
     */
    public void reload() {
        pageIndex = 0;
        isRefresh = true;
        loadRecords();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Runs on every resume, including coming back from a survey web view, so the list starts
        // again from the first page.
        reload();
    }

    @Override
    protected boolean isLazyLoadEnabled() {
        return false;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 加载随访记录数据
     *
     */
    protected void loadRecords() {
        // The progress indicator is shown and closed only around the first request; later loads
        // rely on the pull-to-refresh indicators.
        RequestCallback loadCallback = new RequestCallback(getActivity()) {

            @Override
            public void OnEnd() {
                if (isFirstLoad) {                                  //首次加载关闭进度条
                    super.OnEnd();
                    isFirstLoad = false;
                }
            }

            @Override
            public void OnStart() {
                if (isFirstLoad) {                                  //首次加载显示进度条
                    super.OnStart();
                }
            }

            @Override
            public void OnSucess(String success, String successCode, String message) {
                parseRecords(success);
                updateAdapter();
            }

            @Override
            public void OnFail(String failCode, String failMsg) {
                if ("4".equals(failCode)){
                    defaultPage.showNetworkError();
                }else {
                    defaultPage.showError();
                }
                // On failure the indicators stop and hasMoreData is false, so scroll loading stays
                // off until a reload.
                finishLoading(refreshListView, false);
            }
        };
        JSONArray surveyTypes = new JSONArray();
        surveyTypes.put(surveyType);
        // surveyType is sent as a one-element JSON array. pageIndex is a record offset, not a page
        // number.
        TestDataRequests.getSurveyRecordByPageWithTypes(loadCallback, null, patientId + "", pageIndex,surveyTypes);
    }

    private void parseRecords(String success) {
        if (isRefresh || records == null) {                                 //如果刷新全部 || 未加载过
            this.records = new Records();
        }
        Records tempRecords = JsonUtil.fromJson(success, new TypeReference<Records>() {
        });
        if (tempRecords != null) {
            // A page shorter than PAGE_SIZE counts as the last one: 7 items turns further loading
            // off. Exactly 10 leaves it on, so the next request may return nothing.
            if (tempRecords.items.size() < PAGE_SIZE)                           //显示了全部数据，不允许继续拉数据
                finishLoading(refreshListView, false);
            else finishLoading(refreshListView, true);
            records.items.addAll(tempRecords.items);                            //导入数据
            // The offset becomes the total held; after two full pages it is 20, which the next
            // scroll load sends.
            pageIndex = records.items.size();                                   //重置pageIndex
            if (records.items != null && records.items.size() >= 1) {         //判断列表是否为空
                defaultPage.showContent();                                //显示内容
            } else {
                defaultPage.showFirstEmptyPage();                                  //空数据
            }
        }
    }

    /**
     * Both indicators are ended whichever gesture started the load, then the more-data flag and
     * the last-updated label are set.
     */
    public void finishLoading(PullToRefreshListView refreshListView, boolean hasMoreData) {
        refreshListView.onPullDownRefreshComplete();
        refreshListView.onPullUpRefreshComplete();
        refreshListView.setHasMoreData(hasMoreData);
        updateLastUpdatedTime(refreshListView);
    }

    /**
     * 更新刷新时间
     */
    private void updateLastUpdatedTime(PullToRefreshListView refreshListView) {
        refreshListView.setLastUpdatedLabel(formatTime(System.currentTimeMillis()));
    }

    /**
     * 格式化时间
     */
    private String formatTime(long time) {
        return 0 == time ? "" : dateFormat.format(new Date(time));
    }

    private void updateAdapter() {
        // The adapter is created once, and later updates hand it records.items.
        if (records != null  && records.items.size() > 0) {
            if (adapter == null) {
                adapter = new RecordAdapter2(records.items, context);
                listView.setAdapter(adapter);
            } else {
                adapter.updateDataSet(records.items);
            }
            // The listener is attached again on every update and reads records at click time, so
            // it sees the current list.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String title;
                    switch (surveyType){
                        case "4": title = ""; break;
                        default: title = ""; break;
                    }
                    // Status "0" opens the fill page with the record's surveyId and patientId, but
                    // only when writing is allowed; otherwise the tap does nothing. Any other
                    // status opens the query page with the surveyId alone.
                    if ("0".equals(records.items.get(position).status)) {
                        if (isWritable) {
                            Records.Record record = records.items.get(position);
                            String openFillUrl = ApiConfig.SURVEY_FILL_URL + "&recordId=" + record.surveyId;
                            openFillUrl += "&userId=" + patientId;
                            Navigator.openWebView(getActivity(), openFillUrl, title);
                        }
                    } else {
                        Records.Record record = records.items.get(position);
                        String openQueryUrl = ApiConfig.SURVEY_QUERY_URL + "&recordId=" + record.surveyId;
                        Navigator.openWebView(getActivity(), openQueryUrl, title);
                    }
                }
            });
        } else {
            ToastUtil.show("");
        }
    }



}
