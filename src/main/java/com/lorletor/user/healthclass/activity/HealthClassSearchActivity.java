/*
 * Searches health-class courses by keyword and lists the matches in pages of 20 with
 * pull-to-refresh. The search button, the Enter key and both pull gestures all go through
 * doSearch, which sends the current keyword with loadedCount as the offset. One callback built in
 * init routes successful responses to showResults. There, isRefresh decides whether a page
 * replaces the results or is appended, and loadedCount, taken from the results size, decides
 * whether more pages can load.
 */
package com.lorletor.user.healthclass.activity;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.healthclass.adapter.HealthClassAdapter;
import com.lorletor.user.healthclass.bean.HealthClassBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康课堂搜索
 */
public class HealthClassSearchActivity extends BaseActivity {

    @ViewId(R.id.ActivityHealthClassSearch_iv_back)
    private ImageView              ivBack;
    @ViewId(R.id.ActivityHealthClassSearch_et_searchText)
    private EditText               etSearchText;
    @ViewId(R.id.ActivityHealthClassSearch_bt_search)
    private Button                 btSearch;
    @ViewId(R.id.ActivityHealthClassSearch_tv_resultNum)
    private TextView               tvResultNum;
    @ViewId(R.id.ActivityHealthClassSearch_plv_result)
    private PullToRefreshListView  plvResult;

    private HealthClassAdapter     adapter;
    private ListView               resultList;

    /**
     * Number of results currently held; sent as the offset of the next request and compared with
     * the server's count.
     */
    private int                    loadedCount = 0;
    private final int              pageSize    = 20;
    private ResponseCallback       searchCallback;
    /** 存放所有的搜索结果*/
    private ArrayList<HealthClassBean> results;
    /**
     * True for a replacing load and false for pull-up paging. Only the pull gestures set it, so a
     * button or Enter search keeps the last value.
     */
    private boolean                isRefresh   = true;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_health_class_search;
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void init() {
        btSearch.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        etSearchText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // Only the key-down Enter event starts a search, so one press does not
                        // send two requests.
                        if (event.getAction() != KeyEvent.ACTION_DOWN)
                            break;
                        // Clears the visible results and restarts paging before the new search is
                        // sent.
                        if (results != null && adapter != null) {
                            results.clear();
                            adapter.updateDataSet(results);
                        }
                        loadedCount = 0;
                        doSearch();
                        AppUtils.hideKeyboard(HealthClassSearchActivity.this);
                        break;
                    default:
                        break;
                }
                // Returning false leaves the key event to the EditText's normal handling.
                return false;
            }
        });

        // Built once and reused for every search request.
        searchCallback = new ResponseCallback(thisContext) {

            @Override
            public void OnSucess(String respData, String respCode, String respMessage) {
                // On a code other than SUCCESS, the server message is toasted, or a generic retry
                // message if that is empty, and the refresh indicator is closed.
                if (!"SUCCESS".equals(respCode)) {
                    if (TextUtils.isEmpty(respMessage))
                        ToastUtil.show("网络请求失败，请稍后重试。");
                    else
                        ToastUtil.show(respMessage);
                    plvResult.completeRefresh(true);
                    return;
                } else {
                    showResults(respData);
                }
            }

            @Override
            public void OnFail(String error, String content) {
                // A failed request only ends the refresh indicator; the current results stay.
                plvResult.completeRefresh(true);
            }
        };

        // Pull-up loading is off and scroll loading is on, while pull-down reruns the search from
        // offset 0.
        plvResult.setPullLoadEnabled(false);
        plvResult.setScrollLoadEnabled(true);
        plvResult.setPullRefreshEnabled(true);
        resultList = plvResult.getRefreshableView();
        // Item clicks open the course detail for the results entry at the same position.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		//跳到详细界面
                Navigator.openHealthClassDetail(thisContext, results.get(position).classId);
            }

        });

        plvResult.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                isRefresh = true;
                loadedCount = 0;
                doSearch();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up keeps loadedCount, so the page after the current results is requested.
                isRefresh = false;
                doSearch();
            }
        });
    }

    private void showResults(String respData) {
        if (respData != null) {
            JSONObject json;
            try {
                json = new JSONObject(respData);

                int totalCount = json.optInt("count");
                // The total shown is the server's count, with the number highlighted in red.
                tvResultNum.setText(Html.fromHtml("共搜索到<font color='#ff6666'>" + totalCount
                        + "</font>个结果"));

                ArrayList<HealthClassBean> resultsJF = JsonUtil.fromJson(
                        json.optString("list"), new TypeReference<ArrayList<HealthClassBean>>() {
                        });
                // An empty or unparsed page leaves results untouched and shows 0 as the total.
                if (resultsJF != null && !resultsJF.isEmpty()) {
                    // In paging mode the page is appended to results; in refresh mode it replaces
                    // them, along with a new adapter.
                    if (!isRefresh) {
                        if (results == null)
                            results = new ArrayList<HealthClassBean>();
                        results.addAll(resultsJF);
                        if (adapter == null) {
                            adapter = new HealthClassAdapter(resultsJF, thisContext);
                            resultList.setAdapter(adapter);
                        } else {
                            adapter.updateDataSet(results);
                        }
                    } else {
                        results = resultsJF;
                        adapter = new HealthClassAdapter(resultsJF, thisContext);
                        resultList.setAdapter(adapter);
                    }
                    // loadedCount follows the list size, so it only changes when a non-empty page
                    // arrives.
                    loadedCount = results.size();
                } else
                    tvResultNum.setText(Html.fromHtml("共搜索到<font color='#ff6666'>0"
                            + "</font>个结果"));

                // Example: count 25 with pages of 20 gives loadedCount 20 after the first load,
                // which passes true; a pull-up adding 5 reaches 25 and passes false.
                if (loadedCount >= totalCount) {
                    plvResult.completeRefresh(false);
                } else {
                    plvResult.completeRefresh(true);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // A null body is shown as zero results, and the refresh is ended with true.
            tvResultNum.setText(Html.fromHtml("共搜索到<font color='#ff6666'>0"
			+ "</font>个结果"));
            plvResult.completeRefresh(true);
        }
    }

    private void doSearch() {
        String keyWord = IdCardUtil.getText(etSearchText);
        // A blank keyword shows a toast and ends any refresh in progress; no request is sent.
        if (TextUtils.isEmpty(keyWord)) {
            ToastUtil.show("搜索内容不能为空");
            plvResult.completeRefresh(true);
        } else {
            // loadedCount is the offset, so callers reset it to 0 before a fresh search.
            HealthApi.findClassListByKeyword(searchCallback, keyWord,
                    loadedCount, pageSize);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back closes the screen; the search button performs the same reset-and-search as the
            // Enter key.
            case R.id.ActivityHealthClassSearch_iv_back:// 返回键
                finish();
                break;

            case R.id.ActivityHealthClassSearch_bt_search:// 搜索
                if (results != null && adapter != null) {
                    results.clear();
                    adapter.updateDataSet(results);
                }
                loadedCount = 0;
                doSearch();
                AppUtils.hideKeyboard(HealthClassSearchActivity.this);
                break;
            default:
                break;
        }
    }
}
