/*
 * Shows the user's orders as a paged list with pull-to-refresh. orderList gathers the pages;
 * pageIndex is the offset sent to ServiceApi.getOrderList and, after each successful page, equals
 * the number of orders held. The status filter is null for all orders or statusArray for the
 * waiting-payment tab. Pulling down and switching tabs both clear the list and reset the offset
 * before loading, while pull-up loading fetches from the current offset. handleOrderResponse
 * parses "list" and "count", appends the page, works out whether more remain, and then
 * updateOrderList refreshes the adapter and the empty pages.
 */
package com.lorletor.user.mine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.R;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.mine.adapter.OrdersAdapter;
import com.lorletor.user.mine.bean.OrderBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*订单列表*/
public class MyOrderListActivity extends BaseActivity {

	@ViewId(R.id.rg_order)
	private RadioGroup rgOrder;
	@ViewId(R.id.plv_orderlist)
	private PullToRefreshListView plvOrderList;
	private ListView orderListView;

	@ViewId(R.id.default_page)
	private UserDefaultPage defaultPageView;

	private OrdersAdapter orderAdapter;

	private Context activityContext;

	/**
	 * Holds the single value "1" added in init; it is sent as the status filter only while
	 * rb_waitpay is checked.
	 */
	JSONArray statusArray = new JSONArray();
	/**
	 * An offset, not a page number. If the total count is 25 and each response carries 10 orders,
	 * requests go out with 0, 10 and 20, and after the third page 25 is not below 25, so loading
	 * stops.
	 */
	private int pageIndex = 0;
	private boolean hasMore = false;

	/**
	 * Owned here and given to the adapter; row taps index it by position to find the orderId.
	 */
	private List<OrderBean> orderList = new ArrayList<OrderBean>();

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void init() {

		activityContext = this;
		defaultPageView.setFirstEmptyPage(R.drawable.default_page_no_order, "一份订单都没有", "", "");
		defaultPageView.setSecondEmptyPage(R.drawable.default_page_no_order, "一份订单都没有", "", "");
		defaultPageView.setBadActionListener(new com.lorletor.uimodule.view.defaultPage.BadActionListener() {
			@Override
			public void onBadAction() {
				// A retry from the error page loads again from the current offset without clearing
				// the list.
				loadOrders();
			}
		});

		orderListView = plvOrderList.getRefreshableView();
		viewHeadBar.setTitle("");
		statusArray.put("1");

		orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(activityContext, OrderDetailActivity.class);
				intent.putExtra("orderId", orderList.get(position).orderId);
				startActivity(intent);

			}
		});

		// Pull-up loading is off, while pull-down refresh and scroll loading are on;
		// onPullUpToRefresh appends the next page from the current offset.
		plvOrderList.setPullLoadEnabled(false);
		plvOrderList.setPullRefreshEnabled(true);
		plvOrderList.setScrollLoadEnabled(true);

		plvOrderList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Clearing before the reload keeps the fresh first page from being appended after
				// stale rows, and the adapter is emptied at once.
				pageIndex = 0;
				orderList.clear();
				try {
					if (orderAdapter != null) {
						orderAdapter.updateDataSet(orderList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadOrders();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadOrders();
			}
		});

		rgOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A tab change resets exactly like pull-down, so the new filter starts from offset
				// 0. The switch below has no effect.
				pageIndex = 0;
				orderList.clear();
				try {
					if (orderAdapter != null) {
						orderAdapter.updateDataSet(orderList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadOrders();
				switch (checkedId) {
				case R.id.rb_allorder:
					break;
				case R.id.rb_waitpay:
					break;
				}
			}
		});

	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_my_order_list;
	}

	private void loadOrders() {
		// Stays null for the all-orders tab, and also when neither button is checked, so no status
		// filter is sent.
		JSONArray status = null;
		if (rgOrder.getCheckedRadioButtonId() == R.id.rb_allorder) {

		} else if (rgOrder.getCheckedRadioButtonId() == R.id.rb_waitpay) {
			status = statusArray;
		}
		ServiceApi.getOrderList(new ResponseCallback(activityContext) {
			@Override
			public void OnSucess(String response, String code, String msg) {
				// Only the code "SUCCESS" is parsed; any other code just marks more data as
				// available so loading can be tried again.
				if ("SUCCESS".equals(code)) {
					handleOrderResponse(response);
				} else {

					plvOrderList.setHasMoreData(true);
				}
			}

			@Override
			public void OnFail(String code, String msg) {
				plvOrderList.setHasMoreData(true);

				// 根据错误码显示网络错误页面
				if (code == "4") {
					defaultPageView.showNetworkError();
				} else {
					defaultPageView.showError();
				}
			}

		}, userId, pageIndex, status);
	}

	protected void handleOrderResponse(String response) {

		try {
			JSONArray listAvailable = new JSONObject(response).optJSONArray("list");
			// count is the total across all pages, not the size of this page.
			int count = new JSONObject(response).optInt("count");
			// A count of 0 empties the list and stops further loading.
			if (count == 0) {
				// 无数据
				plvOrderList.setHasMoreData(false);
				orderList.clear();
			} else if (listAvailable != null && listAvailable.length() > 0) {

				List<OrderBean> list = JsonUtil.fromJson(listAvailable.toString(), new TypeReference<ArrayList<OrderBean>>() {
				});
				if (list != null && list.size() > 0) {
					orderList.addAll(list);
				}

				// The offset for the next request follows the number of orders held. hasMore is
				// true while fewer than count are loaded.
				pageIndex = orderList.size();
				if (pageIndex < count) {
					hasMore = true;
				} else {
					hasMore = false;
				}
				plvOrderList.setHasMoreData(hasMore);
			} else {
				// A nonzero count with a missing or empty "list" stops loading but keeps the
				// orders already shown.
				plvOrderList.setHasMoreData(false);
			}

			// Runs after all three branches. A parse exception skips it and leaves the list as it
			// was.
			updateOrderList();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void updateOrderList() {
		if (orderAdapter == null) {
			orderAdapter = new OrdersAdapter(orderList, activityContext);
			orderListView.setAdapter(orderAdapter);
		} else {
			orderAdapter.updateDataSet(orderList);
		}

		// The empty page is chosen by tab: the first for all orders, the second otherwise.
		if (orderList == null || orderList.size() < 1) {
			if (rgOrder.getCheckedRadioButtonId() == R.id.rb_allorder) {
				// 显示数据为空
				defaultPageView.showFirstEmptyPage();
			} else {
				// 显示数据为空
				defaultPageView.showSecondEmptyPage();
			}
		} else {
			defaultPageView.showContent();
		}
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void initData() {
		// The first load starts at offset 0, with the filter taken from whichever button is
		// checked.
		loadOrders();
	}
}
