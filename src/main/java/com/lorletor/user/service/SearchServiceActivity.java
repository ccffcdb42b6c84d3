/*
 * Searches services by a typed keyword and shows the hits in a paged pull-to-refresh list under a
 * total-count banner. init() takes the sort value, the category and an optional single status
 * value from the intent. It wires the button, the Enter key and the list gestures to searchFrom(),
 * which checks the keyword and sends the query with the given offset. Replies reach showResults()
 * through searchCallback; it replaces or extends resultItems depending on the refreshing flag and
 * sets loadedCount, the offset for the next page. Pull-down sets refreshing and restarts at offset
 * 0; pull-up clears it and continues from loadedCount.
 */
package com.lorletor.user.service;

import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.service.adapter.ServiceItemAdapter;
import com.lorletor.user.service.model.ServiceItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchServiceActivity extends BaseActivity {
	@ViewId(R.id.ActivitySearchService_ll_resultView)
	private LinearLayout llResultView;
	@ViewId(R.id.ActivitySearchService_tv_notice)
	private TextView tvNotice;
	@ViewId(R.id.ActivitySearchService_iv_back)
	private ImageView ivBack;
	@ViewId(R.id.ActivitySearchService_et_searchText)
	private EditText etSearchText;
	@ViewId(R.id.ActivitySearchService_bt_search)
	private Button btSearch;
	@ViewId(R.id.ActivitySearchService_tv_resultNum)
	private TextView tvResultNum;
	@ViewId(R.id.ActivitySearchService_plv_result)
	private PullToRefreshListView plvResult;
	private ArrayList<ServiceItem> resultItems;// 搜索到的服务列表
    private ServiceItemAdapter adapter;
	private ListView resultListView;
	private ResponseCallback searchCallback;
    /**
     * Number of results held, used as the offset when the next page is requested.
     */
    private int loadedCount = 0;
    /**
     * True makes the next reply replace the list, false makes it append; only the pull gestures
     * change it, and it starts true so the first search replaces.
     */
    private boolean refreshing = true;

	private JSONArray statusArray;

	private String sortOrder;

	private String categoryId;

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_searchservice;
	}

	@Override
	protected void init() {
		sortOrder = getIntent().getStringExtra("depId");
		categoryId = getIntent().getStringExtra("productTypeId");
		// When an orgId extra is present it becomes a one-element array sent with every query;
		// otherwise null is sent.
		statusArray = getIntent().hasExtra("orgId") ? new JSONArray().put(getIntent().getStringExtra("orgId")) : null;
		btSearch.setOnClickListener(this);
		ivBack.setOnClickListener(this);
		etSearchText
				.setOnKeyListener(new android.view.View.OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// Acts only on the key-down half of Enter so one press starts one search;
						// returning false lets the key event carry on to the text field.
						if (keyCode == android.view.KeyEvent.KEYCODE_ENTER
								&& event.getAction() == KeyEvent.ACTION_DOWN) {
							searchFrom(0);
							clearResults();
							AppUtils.hideKeyboard(SearchServiceActivity.this);
						}
						return false;
					}
				});
		searchCallback = new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String data, String code, String desc) {
				// Other codes show the server's message, or a generic network message when that is
				// empty, and end the refresh with loading still enabled.
				if ("SUCCESS".equals(code)) {
					showResults(data);
				} else {
					if (TextUtils.isEmpty(desc)) {
						ToastUtil.show("网络请求失败，请稍后重试。");
					} else {
						ToastUtil.show(desc);
					}
					plvResult.completeRefresh(true);
				}
			}

			@Override
			public void OnFail(String code, String desc) {
				plvResult.completeRefresh(true);
			}
		};
		plvResult.setPullLoadEnabled(false);
		plvResult.setScrollLoadEnabled(true);
		plvResult.setPullRefreshEnabled(true);
		resultListView = plvResult.getRefreshableView();
		plvResult.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = true;
				loadedCount = 0;
				searchFrom(loadedCount);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshing = false;
				searchFrom(loadedCount);
			}
		});

	}

	/**
	 * Empties the list in place and hands it to the adapter so the old rows disappear; before the
	 * first results arrive there is nothing to clear.
	 */
	private void clearResults() {
		if (resultItems != null) {
			resultItems.clear();
            if (adapter != null) {
                adapter.updateDataSet(resultItems);
            }
		}
	}

	private void showResults(String data) {
		tvNotice.setVisibility(View.GONE);
		llResultView.setVisibility(View.VISIBLE);
		if (data != null) {
			JSONObject json;
			try {
				json = new JSONObject(data);
				// count is the server's total number of hits; it is shown in the banner with the
				// number in red and compared with loadedCount below.
				int count = json.optInt("count");
				tvResultNum.setText(Html.fromHtml("共搜索到" + "<font color='#ff6666'>"
						+ count + "</font>个结果"));
				ArrayList<ServiceItem> list = JsonUtil.fromJson(
						json.optString("list"), new TypeReference<ArrayList<ServiceItem>>() {});
				if (list != null && !list.isEmpty()) {
                    // For a pull-up page, rows are appended to resultItems; if the adapter has to
                    // be created here it starts from the page alone, and later pages feed it the
                    // full list.
                    if (!refreshing) {
                        if (resultItems == null) {
                            resultItems = new ArrayList<ServiceItem>();
                        }
                        resultItems.addAll(list);
						if (adapter == null) {
							adapter = new ServiceItemAdapter(list, thisContext);
							resultListView.setAdapter(adapter);
						} else {
							adapter.updateDataSet(resultItems);
						}
                    } else {
                        // On a refresh the page becomes the whole list and a new adapter replaces
                        // the old one.
                        resultItems = list;
						adapter = new ServiceItemAdapter(list, thisContext);
						resultListView.setAdapter(adapter);
                    }
					loadedCount = resultItems.size();
				} else {
					tvResultNum.setText(Html
							.fromHtml("共搜索到<font color='#ff6666'>0</font>个结果"));
				}
				// Passing false means no more pages remain: with count 30, a first page of 10
				// gives 10 < 30 and loading stays on, while after the third page 30 >= 30 turns it
				// off.
				if (loadedCount >= count) {
					plvResult.completeRefresh(false);
				} else {
					plvResult.completeRefresh(true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A reply with no body is shown as zero results, and loading is left enabled.
			tvResultNum.setText(Html.fromHtml("共搜索到"
					+ "<font color='#ff6666'>0</font>个结果"));
			plvResult.completeRefresh(true);
		}
	}

	@Override
	protected boolean getHasTitle() {
		return false;
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ActivitySearchService_iv_back:
				finish();
				break;
			case R.id.ActivitySearchService_bt_search:
				searchFrom(0);
				clearResults();
				AppUtils.hideKeyboard(this);
				break;
		}
	}

	/**
	 * Checks the keyword before sending anything: empty text or more than 15 characters shows a
	 * toast and only ends the refresh state, with no request.
	 */
	private void searchFrom(int from) {
		String search = IdCardUtil.getText(etSearchText);
		if (TextUtils.isEmpty(search)) {
			ToastUtil.show("搜索内容不能为空");
			plvResult.completeRefresh(true);
		} else if (search.length() > 15) {
			ToastUtil.show("请将关键字限定在15字以内");
			plvResult.completeRefresh(true);
		} else {
			// from is passed through as the page start; sortOrder, categoryId and statusArray come
			// unchanged from the launching intent.
			ServiceApi.getUserServiceByPageForOrder(searchCallback, search,
					from, sortOrder, categoryId, statusArray);
		}
	}

}
