/*
 * Shows one appointment, identified by the appointId extra, inside flAppoint using the same card
 * as the appointment list, and offers cancellation. The cancel button is visible only for status
 * "1" or "2". A successful cancel reloads the appointment so the card and the button reflect its
 * new status.
 */
package com.lorletor.user.mine;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.mine.adapter.AppointAdapter;
import com.lorletor.user.mine.bean.Appoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 预约详情：显示一条预约，申请中或待就诊时可以取消
 */
public class AppointDetailActivity extends BaseActivity {

	@ViewId(R.id.ActivityAppointDetail_flAppoint)
	private FrameLayout flAppoint;
	@ViewId(R.id.ActivityAppointDetail_tvCancel)
	private TextView tvCancel;

	private String appointId;

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_appoint_detail;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle(getString(R.string.title_appoint_detail));
		// The extra is read as a Serializable and cast, so it must have been put as a String; any
		// other type throws ClassCastException here.
		appointId = (String) getIntent().getSerializableExtra("appointId");
		tvCancel.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		loadAppoint();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActivityAppointDetail_tvCancel:
			cancelAppoint();
			break;
		}
	}

	private void loadAppoint() {
		HealthApi.getMcAppointById(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				if (!"SUCCESS".equals(flag)) {
					ToastUtil.show(desc);
					return;
				}
				// A null parse result leaves the previous card and button visibility as they were.
				Appoint appoint = JsonUtil.fromJson(result, Appoint.class);
				if (appoint != null) {
					showAppoint(appoint);
				}
			}

			@Override
			public void OnFail(String code, String msg) {
				ToastUtil.show(msg);
			}
		}, appointId);
	}

	private void showAppoint(Appoint appoint) {
		// 与预约列表同样的卡片
		List<Appoint> list = new ArrayList<>();
		list.add(appoint);
		flAppoint.removeAllViews();
		// A one-item AppointAdapter builds the card for position 0 with no recycled view.
		// removeAllViews runs first so that a reload does not stack a second card.
		flAppoint.addView(new AppointAdapter(list, thisContext).getView(0, null, flAppoint));
		// Any other status, for example "3", hides the cancel button.
		boolean cancelable = "1".equals(appoint.status) || "2".equals(appoint.status);
		tvCancel.setVisibility(cancelable ? View.VISIBLE : View.GONE);
	}

	private void cancelAppoint() {
		HealthApi.cancelUserAppoint(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				if ("SUCCESS".equals(flag)) {
					ToastUtil.show(getString(R.string.appoint_cancel_success));
					// Reloading instead of finishing lets the new status hide the cancel button;
					// AppointmentActivity reloads its own list on resume.
					loadAppoint();
				} else {
					ToastUtil.show(desc);
				}
			}

			@Override
			public void OnFail(String code, String msg) {
				ToastUtil.show(msg);
			}
		}, userId, appointId);
	}
}
