/*
 * Shows a paged, pull-to-refresh list of service items fetched with
 * getUserAddedValueServiceByPage. initView reads orgId, depId and classify from the arguments,
 * builds the response callback and wires up the list. loadData requests the next chunk at the
 * current offset, and handleResponse appends the results, advances the offset and tells the list
 * whether more remain. items is the one list that reload, onRefresh and handleResponse share and
 * that showList hands to the adapter.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 增值服务列表
 */
public class AddValueServiceFragment extends BaseFragment {

    @ViewId(R.id.plv_pulllist)
    private PullToRefreshListView plvList;
    private ListView listView;

    /**
     * page is the number of items already held, taken from items.size(), and is sent as the
     * request offset rather than as a page index.
     */
    private int page;
    private ArrayList<ServiceItem> items = new ArrayList<>();
    private ServiceItemAdapter adapter;

    /**
     * Stays null unless an orgId argument is given; in that case it holds that single id.
     */
    private JSONArray orgIds;
    private String orgId;//机构id
    private String depId;//部门id
    private String classify;//分类

    private ResponseCallback requestCallback;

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
        // initView must have run first, since requestCallback is only created there.
        ServiceApi.getUserAddedValueServiceByPage(requestCallback, orgIds, userId, depId, null, classify, page);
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
        Bundle bundle = getArguments();
        if (bundle != null) {
            orgId = bundle.getString("orgId");
            depId = bundle.getString("depId");
            classify = bundle.getString("classify");
            //如果单位ID不为空，拼装JSONArray
            if (!TextUtils.isEmpty(orgId)) {
                orgIds = new JSONArray();
                orgIds.put(orgId);
            }
        }
        requestCallback = new ResponseCallback(context) {

            @Override
            public void OnSucess(String info, String status, String msg) {
                // Any non-SUCCESS status, like OnFail, only ends the refresh with true and leaves
                // items untouched.
                if ("SUCCESS".equals(status)) {
                    handleResponse(info);
                } else {
                    plvList.completeRefresh(true);
                }
            }

            @Override
            public void OnFail(String info, String msg) {
                plvList.completeRefresh(true);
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
     * Example: holding 10 items, a reply with 10 more and count 25 gives page 20 and
     * completeRefresh(true); the next 5 give 25 and false. A missing list makes jsServiceItems
     * null, so toString throws and the catch passes true. A null info does nothing, not even
     * ending the refresh.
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
                if (page < totalCount) {
                    plvList.completeRefresh(true);
                } else {
                    plvList.completeRefresh(false);
                }
                //刷新列表
                showList(items);
            }
        } catch (Exception e) {
            e.printStackTrace();
            plvList.completeRefresh(true);
        }
    }

    /**
     * An empty list is ignored, so the adapter is created only by the first non-empty result;
     * emptying it is left to onRefresh.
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
        // Items are cleared and shown empty before the request, so if the request fails the list
        // stays empty.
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


}
