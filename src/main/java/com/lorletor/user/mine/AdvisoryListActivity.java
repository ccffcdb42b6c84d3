/*
 * Lists the user's service periods. init prepares an empty adapter whose item taps open the chat
 * record for that period, and initData fetches the periods once and fills the adapter. A
 * non-SUCCESS reply or a failure shows a message and leaves the list unchanged.
 */
package com.lorletor.user.mine;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.uimodule.popup.BaseRecyclerAdapter;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.mine.adapter.AdvisoryRecordAdapter;
import com.lorletor.user.mine.bean.AdRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 咨询记录：用户的各段服务，点击查看该段服务的聊天记录
 */
public class AdvisoryListActivity extends BaseActivity {

	@ViewId(R.id.ActivityAdvisoryList_rvRecord)
	private RecyclerView rvRecord;
	@ViewId(R.id.ActivityAdvisoryList_tvEmpty)
	private TextView tvEmpty;

	private AdvisoryRecordAdapter recordAdapter;

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_advisory_list;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle(getString(R.string.title_advisory_list));
		// The adapter starts with an empty list so the RecyclerView has an adapter before any data
		// arrives; setData later replaces its content.
		recordAdapter = new AdvisoryRecordAdapter(new ArrayList<AdRecord>());
		recordAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<AdRecord>() {
			@Override
			public void onItemClick(AdRecord record, int position) {
				Navigator.openChatRecord(thisContext, record);
			}
		});
		rvRecord.setLayoutManager(new LinearLayoutManager(thisContext));
		rvRecord.setAdapter(recordAdapter);
	}

	@Override
	protected void initData() {
		HealthApi.findUserServiceRecordTime(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				if (!"SUCCESS".equals(flag)) {
					ToastUtil.show(desc);
					return;
				}
				List<AdRecord> records = JsonUtil.fromJson(result, new TypeReference<ArrayList<AdRecord>>() {
				});
				// A null parse result is replaced with an empty list, so a SUCCESS reply with no
				// usable body shows the empty hint.
				if (records == null) {
					records = new ArrayList<>();
				}
				recordAdapter.setData(records);
				// The empty hint is toggled only after a successful reply.
				tvEmpty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
			}

			@Override
			public void OnFail(String code, String msg) {
				ToastUtil.show(msg);
			}
		}, userId);
	}

	@Override
	public void onClick(View v) {

	}
}
