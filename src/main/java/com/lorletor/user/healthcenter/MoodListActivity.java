/*
 * Shows the user's mood records in a pull-to-refresh list, fetched a page at a time from
 * HealthPlanApi. init sets up pull-down refresh and scroll loading, then calls loadMoods, which
 * asks for pageSize items starting at loadedCount. The success callback appends the parsed items
 * to moodList, moves loadedCount forward, sets hasMore by comparing against the server's count,
 * and passes the list to bindAdapter. Every response path ends in finishLoading, which closes the
 * refresh indicators and tells the view whether more pages remain.
 */
package com.lorletor.user.healthcenter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.healthcenter.adapter.MoodAdapter;
import com.lorletor.user.healthcenter.bean.MoodItemBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心理记录
 */
public class MoodListActivity extends BaseActivity {

    @ViewId(R.id.plv_mood)
    private PullToRefreshListView plv_mood;
    private ListView              listView;

    private MoodAdapter           adapter;
    /**
     * Offset sent as the start position of the next request; it grows by each page's size and goes
     * back to 0 on pull-down.
     */
    private int                   loadedCount = 0;
    private int                   pageSize    = 10;
    /**
     * Total reported by the server in "count"; it is 0 when the field is missing.
     */
    private int                   totalCount;

    /**
     * The adapter is built on this same instance, so clearing or appending here changes what the
     * adapter holds.
     */
    private ArrayList<MoodItemBean>         moodList    = new ArrayList<MoodItemBean>();
    private boolean               hasMore     = true;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_mood_list;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("心理记录");

        plv_mood.setPullLoadEnabled(false);
        plv_mood.setPullRefreshEnabled(true);
        plv_mood.setScrollLoadEnabled(true);
        plv_mood.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down resets the offset and empties the list before reloading, so the first
                // page replaces the rows instead of being appended; the adapter is told now so old
                // rows disappear while the request runs.
                loadedCount = 0;
                moodList.clear();
                if (adapter != null) {
                    adapter.updateDataSet(moodList);
                }
                loadMoods();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Scroll loading reuses the current loadedCount, so the next page starts after the
                // rows already shown.
                loadMoods();
            }
        });
        listView = plv_mood.getRefreshableView();
        listView.setFooterDividersEnabled(true);

        loadMoods();

    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {

    }
    
    private void loadMoods(){
        // loadedCount is read when the request is built; after two full pages it is 20, so the
        // call asks for 10 items from offset 20.
        HealthPlanApi.getUserMoodRecord(new ResponseCallback(thisContext) {

            @Override
            public void OnSucess(String resultBody, String resultCode, String msg) {
                if (resultCode.equals("SUCCESS")) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultBody);
                        totalCount = jsonObject.optInt("count");
                        JSONArray dataArray = jsonObject.optJSONArray("list");
                        // A missing or empty "list" leaves moodList and loadedCount as they were
                        // and ends further loading.
                        if (dataArray != null && dataArray.length() > 0) {
                            ArrayList<MoodItemBean> dataList = JsonUtil.fromJson(
                                    dataArray.toString(), new TypeReference<ArrayList<MoodItemBean>>() {
                                    });
                            // If parsing gives null or an empty list, neither hasMore nor the
                            // adapter changes, so the previous hasMore value stays.
                            if (dataList != null && dataList.size() > 0) {
                                moodList.addAll(dataList);
                                loadedCount = loadedCount + dataList.size();
                                // Example: count is 25 and a page of 5 takes loadedCount from 20
                                // to 25; 25 > 25 is false, so hasMore becomes false.
                                if (totalCount > loadedCount) {
                                    hasMore = true;
                                } else {
                                    hasMore = false;
                                }
                                bindAdapter();
                            }
                        } else {
                            hasMore = false;
                            bindAdapter();
                        }
                    } catch (JSONException e) {
                        // A JSON error is only logged; finishLoading below still runs with hasMore
                        // unchanged.
                        e.printStackTrace();
                    }
                } else {
                    // A non-SUCCESS code shows the server message, or the net_error string when
                    // the message is empty.
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtil.show(getResources().getString(R.string.net_error));
                    } else {
                        ToastUtil.show(msg);
                    }
                }
                
                // Runs after every branch of the success path, including a caught parse error, so
                // the refresh indicators are always closed.
                finishLoading(plv_mood);
            }

            @Override
            public void OnFail(String resultCode, String msg) {
                if (TextUtils.isEmpty(msg)) {
                    ToastUtil.show(getResources().getString(R.string.net_error));
                } else {
                    ToastUtil.show(msg);
                }
                finishLoading(plv_mood);
            }

        }, userId, loadedCount, pageSize);
    }

    /**
     * Creates the adapter and attaches it on the first data; later calls pass the same moodList
     * through updateDataSet.
     */
    private void bindAdapter() {
        if (adapter == null) {
            adapter = new MoodAdapter(moodList, thisContext);
            listView.setAdapter(adapter);
        } else {
            adapter.updateDataSet(moodList);
        }
    }
    
    /**
     * Completes both pull directions whichever one started the load, then applies hasMore so
     * scroll loading stops at the end, and labels the update with the current month-day
     * hour:minute in the default locale.
     */
    public void finishLoading(PullToRefreshListView pull_listView) {
        pull_listView.onPullDownRefreshComplete();
        pull_listView.onPullUpRefreshComplete();
        pull_listView.setHasMoreData(hasMore);
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        String dateString = format.format(new Date(System.currentTimeMillis()));
        pull_listView.setLastUpdatedLabel(dateString);
    }
}
