/*
 * Shows one sub-service. initData fetches the detail for the serviceDetId intent extra, stores it
 * in detail and calls showDetail. showDetail fills the name, status, remaining and maximum counts,
 * validity period, description and optional image. The phone row is shown only when the detail has
 * a phone number, and tapping it dials that number.
 */
package com.lorletor.user.mine;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.utils.LoaderOption;
import com.lorletor.user.mine.bean.SubServiceDetailBean;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 服务项详情：服务项的介绍、状态、剩余次数和有效期，有服务电话时可拨打
 */
public class SubServiceDetailActivity extends BaseActivity {

	@ViewId(R.id.ActivitySubServiceDetail_ivImage)
	private ImageView ivImage;
	@ViewId(R.id.ActivitySubServiceDetail_tvName)
	private TextView tvName;
	@ViewId(R.id.ActivitySubServiceDetail_tvStatus)
	private TextView tvStatus;
	@ViewId(R.id.ActivitySubServiceDetail_tvRemain)
	private TextView tvRemain;
	@ViewId(R.id.ActivitySubServiceDetail_tvTime)
	private TextView tvTime;
	@ViewId(R.id.ActivitySubServiceDetail_tvDescription)
	private TextView tvDescription;
	@ViewId(R.id.ActivitySubServiceDetail_tvPhone)
	private TextView tvPhone;

	/**
	 * Set only after a successful, parsable reply; onClick reads its phone number.
	 */
	private SubServiceDetailBean detail;

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_sub_service_detail;
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void init() {
		viewHeadBar.setTitle(getString(R.string.title_sub_service_detail));
		tvPhone.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		ServiceApi.getServiceDetail(new ResponseCallback(thisContext) {
			@Override
			public void OnSucess(String result, String flag, String desc) {
				if (!"SUCCESS".equals(flag)) {
					ToastUtil.show(desc);
					return;
				}
				detail = JsonUtil.fromJson(result, SubServiceDetailBean.class);
				// A reply that does not parse leaves the screen unfilled without a message.
				if (detail != null) {
					showDetail();
				}
			}

			@Override
			public void OnFail(String code, String msg) {
				ToastUtil.show(msg);
			}
		}, getIntent().getStringExtra("serviceDetId"));
	}

	private void showDetail() {
		// With no image URL, the image view keeps whatever the layout gives it.
		if (!TextUtils.isEmpty(detail.imgUrl)) {
			ImageLoader.getInstance().displayImage(detail.imgUrl, ivImage, LoaderOption.getOptions(R.drawable.user_icon));
		}
		tvName.setText(detail.childProductName);
		tvStatus.setText(detail.statusName);
		// The resource takes the remaining count first and then the maximum, e.g. 3 and 10.
		tvRemain.setText(getString(R.string.sub_service_remain, detail.remainNum, detail.maxNum));
		tvTime.setText(getString(R.string.sub_service_time, detail.beginTime, detail.endTime));
		tvDescription.setText(detail.description);
		// An empty number hides the row; a present one shows the row, formatted into
		// sub_service_phone.
		if (TextUtils.isEmpty(detail.subServicePhone)) {
			tvPhone.setVisibility(View.GONE);
		} else {
			tvPhone.setVisibility(View.VISIBLE);
			tvPhone.setText(getString(R.string.sub_service_phone, detail.subServicePhone));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ActivitySubServiceDetail_tvPhone:
			// Dials the raw number from the detail, not the formatted label text.
			Navigator.dialPhone(thisContext, detail.subServicePhone);
			break;
		}
	}
}
