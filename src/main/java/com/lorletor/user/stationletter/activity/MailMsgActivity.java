/*
 * Lists LetterType entries fetched by MessageApi.getUnReadPatientMsgType for the current userId.
 * The list is fetched again every time the screen resumes or is pulled down. initData installs an
 * adapter with no data, so the RecyclerView has one before the first response arrives. Leaving
 * with the back button also calls IMMessageManager.readMessageAndUpdateSession after the normal
 * back handling.
 */
package com.lorletor.user.stationletter.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.UI.SizedDividerDecoration;
import com.lorletor.user.adapter.LetterTypeAdapter;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.MessageApi;
import com.lorletor.user.stationletter.model.LetterType;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.util.TTJSONUtil;

import java.util.List;

public class MailMsgActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    @ViewId(R.id.recyclerview)
    RecyclerView recyclerView;
    @ViewId(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    LetterTypeAdapter adapter;
    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_recyclerview;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("");
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SizedDividerDecoration(this, 0));
        // Starts with null data; onRefresh fills it through setData once the response is parsed.
        adapter = new LetterTypeAdapter(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Switching the spinner on goes through post, so it runs from the view's message queue;
        // the request below starts at once.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        // Runs on every resume, the first start included, so returning from another screen always
        // refetches the list.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        MessageApi.getUnReadPatientMsgType(new ResponseCallback() {
            @Override
            public void OnSucess(String json, String msg, String extra) {
                // Switched off before parsing, so a response that cannot be parsed still ends the
                // refresh but leaves the previous list in place.
                swipeRefreshLayout.setRefreshing(false);
                List<LetterType> letterTypes = TTJSONUtil.convertJsonToObj(json, new TypeReference<List<LetterType>>() {
                });
                if (letterTypes != null) {
                    // initData already set an adapter, so this branch only builds one if adapter
                    // is still null. Normally the data goes through setData.
                    if (adapter == null) {
                        adapter = new LetterTypeAdapter(letterTypes);
                        recyclerView.setAdapter(adapter);
                    } else {
                        adapter.setData(letterTypes);
                    }
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                swipeRefreshLayout.setRefreshing(false);
                ToastUtil.show(msg);
            }
        },userId);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        IMMessageManager.getInstance().readMessageAndUpdateSession("");
    }

}
