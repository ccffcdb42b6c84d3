/*
 * Lists the user's service complaints page by page. A pull down reloads from row 0, and a pull up
 * appends the next page starting at the current list size. Each reply either replaces or extends
 * records before the list is handed to the adapter. The total count in the reply decides whether
 * more pages are offered, and an empty-text view shows when nothing is loaded.
 */
package com.lorletor.user.mine;

import android.view.View;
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
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.mine.adapter.ServiceComplaintRecordAdapter;
import com.lorletor.user.mine.bean.ServiceComplaintRecord;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 投诉记录：分页列出用户的服务投诉及回复
 */
public class ServiceComplaintRecordActivity extends BaseActivity {

	/**
	 * Rows asked for per request.
	 */
	private static final int PAGE_SIZE = 10;

	@ViewId(R.id.ActivityServiceComplaintRecord_plvRecord)
	private PullToRefreshListView plvRecord;
	@ViewId(R.id.ActivityServiceComplaintRecord_tvEmpty)
	private TextView tvEmpty;

	private ServiceComplaintRecordAdapter recordAdapter;
	private List<ServiceComplaintRecord> records = new ArrayList<>();

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_service_complaint_record;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle(getString(R.string.title_complaint_record));
		recordAdapter = new ServiceComplaintRecordAdapter();
		plvRecord.getRefreshableView().setAdapter(recordAdapter);
		plvRecord.setPullLoadEnabled(false);
		plvRecord.setPullRefreshEnabled(true);
		plvRecord.setScrollLoadEnabled(true);
		plvRecord.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadRecords(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadRecords(false);
			}
		});
	}

	@Override
	protected void initData() {
		loadRecords(true);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Example: with 10 records loaded, a pull up asks from startRow 10; a refresh always asks from
	 * 0.
	 */
	private void loadRecords(final boolean refresh) {
		int startRow = refresh ? 0 : records.size();
		UserRequests.getUserServiceComplain(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				// Both indicators are reset because the callback does not know which gesture
				// started the request.
				plvRecord.onPullDownRefreshComplete();
				plvRecord.onPullUpRefreshComplete();
				if (!"SUCCESS".equals(flag)) {
					ToastUtil.show(desc);
					return;
				}
				// The list is cleared only after a successful reply, so a failed refresh keeps
				// what was shown.
				if (refresh) {
					records.clear();
				}
				int count = 0;
				try {
					JSONObject json = new JSONObject(result);
					count = json.optInt("count");
					List<ServiceComplaintRecord> list = JsonUtil.fromJson(json.optString("list"),
							new TypeReference<ArrayList<ServiceComplaintRecord>>() {
							});
					if (list != null) {
						records.addAll(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// count is the server total: with 23 in all, 10 or 20 loaded rows still allow more
				// and 23 stops it; if parsing fails, count stays 0 and no more pages are offered.
				plvRecord.setHasMoreData(records.size() < count);
				recordAdapter.setListData(records);
				tvEmpty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void OnFail(String code, String msg) {
				plvRecord.onPullDownRefreshComplete();
				plvRecord.onPullUpRefreshComplete();
				ToastUtil.show(msg);
			}
		}, userId, null, null, startRow, PAGE_SIZE);
	}
}
