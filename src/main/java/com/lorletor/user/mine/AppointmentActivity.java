/*
 * Pages the user's appointments into a pull-to-refresh list. Pull-down and every resume reload
 * from row 0, load-more appends the next page starting at the current list size, and a tapped row
 * opens its detail by appointId. appointList is the one list shared by the adapter, the click
 * handler and the paging offset, and it changes only inside loadAppoints.
 */
package com.lorletor.user.mine;

import android.view.View;
import android.widget.AdapterView;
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
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.mine.adapter.AppointAdapter;
import com.lorletor.user.mine.bean.Appoint;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的预约：分页列出预约，点击查看详情
 */
public class AppointmentActivity extends BaseActivity {

	private static final int PAGE_SIZE = 10;

	@ViewId(R.id.ActivityAppointment_plvAppoint)
	private PullToRefreshListView plvAppoint;
	@ViewId(R.id.ActivityAppointment_tvEmpty)
	private TextView tvEmpty;

	private ListView appointListView;
	private AppointAdapter appointAdapter;
	private List<Appoint> appointList = new ArrayList<>();

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_appointment;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle(getString(R.string.my_appoint));

		appointListView = plvAppoint.getRefreshableView();
		appointAdapter = new AppointAdapter(appointList, thisContext);
		appointListView.setAdapter(appointAdapter);
		appointListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Navigator.openAppointDetail(thisContext, appointList.get(position).appointId);
			}
		});

		// Pull-down refresh and scroll loading are enabled while pull-up loading is off; both
		// refresh callbacks end in loadAppoints.
		plvAppoint.setPullLoadEnabled(false);
		plvAppoint.setPullRefreshEnabled(true);
		plvAppoint.setScrollLoadEnabled(true);
		plvAppoint.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadAppoints(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadAppoints(false);
			}
		});
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// 详情页可能取消了预约，回来时重新加载
		loadAppoints(true);
	}

	@Override
	public void onClick(View v) {

	}

	private void loadAppoints(final boolean refresh) {
		// The offset is the number of rows already held. For example, after two pages of 10 the
		// next request starts at row 20, and a refresh always starts at 0.
		int startRow = refresh ? 0 : appointList.size();
		HealthApi.getMcAppoints(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				// Both refresh indicators are completed on every reply, because the same callback
				// serves pull-down and load-more.
				plvAppoint.onPullDownRefreshComplete();
				plvAppoint.onPullUpRefreshComplete();
				if (!"SUCCESS".equals(flag)) {
					ToastUtil.show(desc);
					return;
				}
				// The list is cleared only when the reply arrives, so the old rows stay visible
				// while a refresh is in flight.
				if (refresh) {
					appointList.clear();
				}
				int count = 0;
				try {
					JSONObject json = new JSONObject(result);
					// count is the server's total; if the body fails to parse as a JSON object,
					// count stays 0 and load-more turns off.
					count = json.optInt("count");
					List<Appoint> list = JsonUtil.fromJson(json.optString("list"), new TypeReference<ArrayList<Appoint>>() {
					});
					if (list != null) {
						appointList.addAll(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// For example, count 23 with 20 rows held keeps paging on; the third page brings
				// the total to 23 and turns it off.
				plvAppoint.setHasMoreData(appointList.size() < count);
				appointAdapter.updateDataSet(appointList);
				tvEmpty.setVisibility(appointList.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void OnFail(String code, String msg) {
				plvAppoint.onPullDownRefreshComplete();
				plvAppoint.onPullUpRefreshComplete();
				ToastUtil.show(msg);
			}
		}, userId, null, startRow, PAGE_SIZE);
	}
}
