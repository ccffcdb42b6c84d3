/*
 * Shows one patient's ward-round records grouped by month in an ExpandableListView. initView reads
 * patientId and calls loadMonths, which builds one RoundsMonthBean per month with only the first
 * expanded. It then calls loadMonthRounds(0), which writes that month's count and records into the
 * shared monthList. refreshAdapter creates the RoundsAdapter once and afterwards only passes the
 * list again. The adapter's loadChildren hook calls back into loadMonthRounds, so every other
 * month loads on demand. The default page switches between content, empty and error states, and
 * its retry action reruns loadMonths.
 */
package com.lorletor.user.rounds.fragment;

import android.view.View;
import android.widget.ExpandableListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.uimodule.view.defaultPage.BadActionListener;
import com.lorletor.user.UI.UserDefaultPage;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.WardsRoundApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.rounds.adapter.RoundsAdapter;
import com.lorletor.user.rounds.bean.RoundsBean;
import com.lorletor.user.rounds.bean.RoundsMonthBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 查房记录页
 */
public class RoundsFragment extends BaseFragment {

	@ViewId(R.id.fragmentRounds_elv_rounds)
	private ExpandableListView elvRounds;     // elv ------查房列表

	@ViewId(R.id.default_page)
	private UserDefaultPage defaultPageView;


	private String patientId;

	private ArrayList<RoundsMonthBean> monthList;

	private RoundsAdapter roundsAdapter;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_rounds;
	}

	@Override
	protected boolean isLazyLoad() {
		return false;
	}

	@Override
	protected void initView() {

		// The empty page is set up before any request, so the empty state can be shown from either
		// the success path or the JSON error path.
		defaultPageView.setFirstEmptyPage(R.drawable.default_page_empty, "", "", "");
		// A retry restarts from the month list, which replaces monthList and drops any records
		// loaded earlier.
		defaultPageView.setBadActionListener(new BadActionListener() {
			@Override
			public void onBadAction() {
				loadMonths();
			}
		});

		elvRounds.setGroupIndicator(null);  // 去除分组指示箭头

		// The fragment must be created with an arguments Bundle; patientId has to be set before
		// loadMonths, because both requests send it.
		patientId = getArguments().getString("patientId");  // 获取 --参数----

		loadMonths();  // 加载月份查房记录
	}

	@Override
	protected void initData() {

	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Description : 加载所有月份数据列表
	 */
	private void loadMonths() {
		WardsRoundApi.getWardsRoundMonth(new ResponseCallback(context) {
			@Override
			public void OnSucess(String data, String message, String code) {
				try {
					// A fresh list is built on each success. A response with three months gives
					// three beans, and only index 0 has isShow true.
					monthList = new ArrayList<>();

					JSONArray jsonArray = new JSONArray(data);
					for (int i = 0; i < jsonArray.length(); i++) {

						RoundsMonthBean bean = new RoundsMonthBean();

						bean.month = jsonArray.optString(i);
						if (i == 0) {
							bean.isShow = true;   // 将第一个 默认设置为展开
						}

						monthList.add(bean);
					}

					// An empty array shows the empty page and requests no month's records.
					if (null != monthList && monthList.size() > 0) {

						// Only the first month is fetched up front; the adapter asks for the
						// others through loadChildren.
						loadMonthRounds(0);  // 加载 每月查房记录列表
						defaultPageView.showContent(); // 隐藏默认页
					} else {
						defaultPageView.showFirstEmptyPage();
					}

				} catch (JSONException e) {
					// Malformed month data is treated the same as an empty result.
					e.printStackTrace();
					defaultPageView.showFirstEmptyPage();
				}

			}

			@Override
			public void OnFail(String code, String message) {
				// Fail code "4" shows the network-error page, and every other code shows the
				// generic error page; both keep the retry listener.
				if ("4".equals(code)) {
					defaultPageView.showNetworkError();
				} else {
					defaultPageView.showError();
				}
			}
		}, patientId);
	}

	/**
	 * Description : 加载单个月份 查房记录
	 */
	private void loadMonthRounds(final int position) {   // 第一步 获取数据值

		// position must be a valid index of the current monthList, since its month is read when
		// the request is built and its entry is written when the response arrives.
		WardsRoundApi.getWardsRoundByPage(new SimpleResponseCallback() {
			@Override
			protected void handleSuccess(String data, String message, String code) {
				try {
					JSONObject jsonObject = new JSONObject(data);

					// optInt gives 0 when "count" is missing.
					monthList.get(position).count = jsonObject.optInt("count");
					String listJson = jsonObject.optString("list");

					// The TypeReference keeps the element type for the generic list. A null parse
					// result is replaced below, so the adapter never gets a null list.
					monthList.get(position).list = JsonUtil.fromJson(listJson, new TypeReference<ArrayList<RoundsBean>>() {
					});
					if (monthList.get(position).list == null) {
						monthList.get(position).list = new ArrayList<RoundsBean>();
					}

					// Each successful month load refreshes the adapter with the whole monthList.
					refreshAdapter();

				} catch (JSONException e) {
					// On a parse error the month keeps whatever count it already had and no
					// refresh happens.
					e.printStackTrace();
				}
			}
		}, patientId, monthList.get(position).month);
	}

	private void refreshAdapter() { // 第二步 增加 RoundsAdapter  列表

		// The adapter is bound once, to the list and the patientId of that moment. Later calls
		// hand over the current monthList through setMonths, which matters after a retry has
		// replaced it.
		if (roundsAdapter == null) {
			roundsAdapter = new RoundsAdapter(context, monthList, elvRounds, patientId) {

				// Expanding or paging a month in the adapter comes back here as a request for that
				// month's records.
				@Override
				public void loadChildren(int position) {
					loadMonthRounds(position);
				}
			};
			elvRounds.setAdapter(roundsAdapter);
		} else {
			roundsAdapter.setMonths(monthList);
		}
	}
}
