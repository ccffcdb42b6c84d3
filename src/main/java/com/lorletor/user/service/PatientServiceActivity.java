/*
 * Shows a paged, pull-to-refresh list of service items for the product type given in the launching
 * intent. init() reads the intent extras, sets the title and builds the shared response callback
 * and list widget. initData() resets the paging state and asks for the first page. Every page
 * request sends loadedCount as the offset. Each parsed reply appends to serviceItems, moves
 * loadedCount to the list size and compares it with the server's total to decide whether scrolling
 * may load more. Pulling down clears everything and starts again from offset zero.
 */
package com.lorletor.user.service;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.JsonParser;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshBase;
import com.lorletor.core.ui.pullToRefresh.PullToRefreshListView;
import com.lorletor.user.R;
import com.lorletor.user.UserApplication;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.service.adapter.ServiceItemAdapter;
import com.lorletor.user.service.model.ServiceItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * @ClassName: 服务列表页
 */
public class PatientServiceActivity extends BaseActivity {

	/**
	 * Offset sent with the next page request: reset to 0 by initData() and refreshList(), and set
	 * to serviceItems.size() after each parsed reply.
	 */
	private int loadedCount;
	private String productTypeId;
	@ViewId(R.id.plv_pulllist)
	private PullToRefreshListView plvList;
	private ResponseCallback listCallback;
	private ServiceItemAdapter adapter;
	private ListView listView;
	private static final int dividerDp = 10;
	/**
	 * Computed once, when the class is loaded, by converting the 10 dp value through
	 * AppUtils.dpToPx.
	 */
	private static final int dividerHeightPx = AppUtils.dpToPx(dividerDp);
	private JSONArray statusArray;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * Holds all items loaded so far across pages; the adapter is built from this same list object,
	 * so it is cleared and refilled rather than replaced.
	 */
	private ArrayList<ServiceItem> serviceItems = new ArrayList<ServiceItem>();

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void initData() {
		UserApplication.getInstance().addActivity(this);
		viewHeadBar.setTitle(getString(R.string.title_service));
		// Starting from an empty list at offset 0 makes the first request fetch the first page.
		serviceItems.clear();
		loadedCount = 0;
		requestServices();
	}

	public void requestServices() {
		ServiceApi.getUserServiceByPage(listCallback, null, productTypeId, loadedCount);
	}

	@Override
	protected void init() {
		// The extras bundle is read without a null check, so the activity must be started with
		// extras.
		String[] status = getIntent().getExtras().getStringArray("status");
		productTypeId = getIntent().getExtras().getString("productTypeId");

		String titleValue = getIntent().getExtras().getString("categoryName");
		if (TextUtils.isEmpty(titleValue)) {
			viewHeadBar.setTitle(getString(R.string.title_service));
		} else {
			viewHeadBar.setTitle(titleValue);
		}
		try {
			String statusData = JsonUtil.toJson(status);
			// Turns the status strings into a JSONArray by going through JSON text; on any failure
			// an empty array is used instead.
			statusArray = JsonUtil.fromJson(statusData, new TypeReference<JSONArray>() {
			});
		} catch (Exception e) {
			e.printStackTrace();
			statusArray = new JSONArray();
		}

		listCallback = new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String data, String code, String desc) {
				// Only a SUCCESS code is parsed; any other code, or a failed request, just stops
				// the refresh indicators and leaves further loading enabled.
				if ("SUCCESS".equals(code)) {
					onServicesLoaded(data);
				} else {
					setLoadFinished(true);
				}
			}

			@Override
			public void OnFail(String code, String desc) {
				setLoadFinished(true);

			}
		};

		listView = plvList.getRefreshableView();
		listView.setDividerHeight(dividerHeightPx);
		listView.setDivider(getResources().getDrawable(R.drawable.gray_backgroud));
		// Extra pages come from scroll-to-end loading rather than a pull-up gesture, while pulling
		// down still refreshes.
		plvList.setPullLoadEnabled(false);
		plvList.setScrollLoadEnabled(true);
		plvList.setPullRefreshEnabled(true);
		plvList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshList(plvList);

			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadMore(plvList);
			}
		});

	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_servicelist;
	}

	protected void onServicesLoaded(String data) {
		try {
			if (data != null) {
				JSONObject json = new JSONObject(data);
				JSONArray array = json.optJSONArray("list");
				// count is the server's total number of items, which decides whether more pages
				// remain.
				int total = json.optInt("count");
				ArrayList<ServiceItem> list = JsonParser.parseList(array.toString(),
						ServiceItem.class);
				serviceItems.addAll(list);
				loadedCount = serviceItems.size();
				// The flag goes to setHasMoreData, so true keeps loading on: with a total of 25
				// and 10 items held, 10 < 25 allows another page, and once 25 are held loading
				// stops.
				if (loadedCount < total) {
					setLoadFinished(true);
				} else {
					setLoadFinished(false);
				}
				updateAdapter(serviceItems);
			}

		} catch (Exception e) {
			// A parse failure, including a reply with no list array, still stops the indicators
			// and leaves loading enabled.
			e.printStackTrace();
			setLoadFinished(true);
		}
	}

	private void updateAdapter(ArrayList<ServiceItem> list) {
		// An empty list leaves the current adapter untouched; the adapter is created once and
		// afterwards only given the new data.
		if (list != null && list.size() > 0) {
			if (adapter == null) {
				adapter = new ServiceItemAdapter(list, thisContext);
				listView.setAdapter(adapter);
			} else {
				adapter.updateDataSet(list);
			}
		}
	}

	private void loadMore(PullToRefreshListView pullToRefreshBase) {
		requestServices();
	}

	private void refreshList(PullToRefreshListView pullToRefreshBase) {
		// Clearing first and pushing the empty list to the adapter removes old rows and makes the
		// new first page start a fresh list instead of being appended.
		loadedCount = 0;
		serviceItems.clear();
		try {
			if (adapter != null) {
				adapter.updateDataSet(serviceItems);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestServices();
	}

	public void setLoadFinished(boolean allDataLoaded) {
		if (plvList != null) {
			plvList.onPullDownRefreshComplete();
			plvList.onPullUpRefreshComplete();
			plvList.setHasMoreData(allDataLoaded);
			updateLastUpdatedLabel(plvList);
		}
	}

	private void updateLastUpdatedLabel(PullToRefreshListView listView) {
		// Update the LastUpdatedLabel
		listView.setLastUpdatedLabel(formatTime(System.currentTimeMillis()));
	}

	private String formatTime(long time) {
		// A zero time gives an empty label instead of a formatted epoch value.
		return 0L == time ? "" : dateFormat.format(new Date(time));
	}
}
