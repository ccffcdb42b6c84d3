/*
 * Shows a paged, pull-to-refresh list of service items filtered by product type and, when an orgId
 * argument is present, by organisation and department. loadData sends the number of items already
 * held as the offset. handleResponse appends the results and calls finishLoading, which ends both
 * refresh indicators, records whether more data remain and stamps the list with the current time.
 * reload and onRefresh both restart from offset 0 on the shared items list.
 */
package com.lorletor.user.service.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.JsonParser;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.service.adapter.ServiceItemAdapter;
import com.lorletor.user.service.model.ServiceItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceListFragment extends BaseFragment {

    @ViewId(R.id.plv_pulllist)
    private PullToRefreshListView plvList;
    private ListView listView;

    /**
     * Holds items.size() after each response and is sent as the offset, not as a page number.
     */
    private int page;
    private ArrayList<ServiceItem> items = new ArrayList<>();
    private ServiceItemAdapter adapter;

    private JSONArray orgIds;
    private String orgId;//机构id
    private String productTypeId;//套餐类型id
    private String depId;//部门id

    private ResponseCallback requestCallback;
    /**
     * Formats the last-updated label as month-day hour:minute in the default locale.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

    private static final int DIVIDER_HEIGHT = AppUtils.dpToPx(10);

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    public void reload() {
        items.clear();
        page = 0;
        loadData();
    }

    public void loadData() {
        // depId is only sent together with orgIds; with no orgId argument both go as null, even if
        // a depId was given.
        if (orgIds != null) {
            ServiceApi.getUserServiceByPageWithDep(requestCallback, orgIds, productTypeId, page, depId);
        } else {
            ServiceApi.getUserServiceByPageWithDep(requestCallback, null, productTypeId, page, null);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_pulllist;
    }

    @Override
    protected void initView() {
        // Arguments are read only once, here; requestCallback is also created here, so loadData
        // needs initView to have run.
        Bundle bundle = getArguments();
        if (bundle != null) {
            productTypeId = bundle.getString("productTypeId");
            orgId = bundle.getString("orgId");
            depId= bundle.getString("depId");
            //如果单位ID不为空，拼装JSONArray
            if (!TextUtils.isEmpty(orgId)) {
                orgIds = new JSONArray();
                orgIds.put(orgId);
            }
        }
        requestCallback = new ResponseCallback(context) {

            @Override
            public void OnSucess(String info, String status, String msg) {
                // Only a SUCCESS status is parsed; any other status leaves the list as it is and
                // stops the indicators.
                if ("SUCCESS".equals(status)) {
                    handleResponse(info);
                } else {
                    finishLoading(true);
                }
            }

            @Override
            public void OnFail(String info, String msg) {
                finishLoading(true);
            }
        };

        listView = plvList.getRefreshableView();
        listView.setDividerHeight(DIVIDER_HEIGHT);
        listView.setDivider(getResources().getDrawable(R.drawable.gray_backgroud));
        plvList.setPullLoadEnabled(false);
        plvList.setScrollLoadEnabled(true);
        plvList.setPullRefreshEnabled(true);
        plvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> view) {
                onRefresh(plvList);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> view) {
                onLoadMore(plvList);
            }
        });
    }

    /**
     * Example: with 20 items held and count 45, finishLoading gets true; reaching 45 gives false.
     * A missing count reads as 0, which reports no more data. A missing list throws on toString,
     * and the catch reports true.
     */
    protected void handleResponse(String info) {
        try {
            if (info != null) {
                JSONObject jsResp = new JSONObject(info);
                JSONArray jsServiceItems = jsResp.optJSONArray("list");
                int totalCount = jsResp.optInt("count");

                ArrayList<ServiceItem> serviceItems = JsonParser.parseList(jsServiceItems.toString(),
                        ServiceItem.class);
                items.addAll(serviceItems);
                page = items.size();

                finishLoading(page < totalCount);
                //刷新列表
                showList(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finishLoading(true);
        }
    }

    /**
     * Skips empty lists, so the first non-empty response creates the adapter and later ones update
     * it.
     */
    private void showList(ArrayList<ServiceItem> items) {
        if (items != null && items.size() > 0) {
            if (adapter == null) {
                adapter = new ServiceItemAdapter(items, getActivity());
                listView.setAdapter(adapter);
            } else {
                adapter.updateDataSet(items);
            }
        }
    }

    private void onLoadMore(PullToRefreshListView plvList) {
        loadData();
    }

    private void onRefresh(PullToRefreshListView plvList) {
        // The adapter gets the emptied list before the request, so old rows disappear at once and
        // stay gone if the request fails.
        page = 0;
        items.clear();
        try{
            if (adapter != null)
                adapter.updateDataSet(items);
        }catch (Exception e){
            e.printStackTrace();
        }

        loadData();
    }


    /***
     * 结束刷新和加载，并更新列表状态
     *
     * @param hasMoreData 是否还有更多的数据
     */
    public void finishLoading(boolean hasMoreData) {
        // The null check makes this a no-op when plvList is not set. Both indicators are ended,
        // whichever one started the load.
        if (plvList != null) {
            plvList.onPullDownRefreshComplete();
            plvList.onPullUpRefreshComplete();
            plvList.setHasMoreData(hasMoreData);
            updateLastUpdated(plvList);
        }
    }

    private void updateLastUpdated(PullToRefreshListView plvList) {
        // 最后一次刷新时间
        long currentTime = System.currentTimeMillis();
        String time = formatTime(currentTime);
        plvList.setLastUpdatedLabel(time);
    }

    private String formatTime(long currentTime) {
        // A zero timestamp gives an empty label instead of a formatted epoch time.
        if (0L == currentTime) {
            return "";
        }
        return dateFormat.format(new Date(currentTime));
    }
}
