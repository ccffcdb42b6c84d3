/*
 * Shows one test record with TG, TC, HDL-C and LDL-C values. init reads the test id and mode from
 * the launching Intent, and loadData requests the record. The success callback passes the JSON
 * text to parseResult, which fills an XZBean and then calls fillViews. That bean is the only state
 * shared by parsing, view filling and onClick, so the survey link in onClick depends on
 * parseResult having run. writeMode controls both the history button in the title bar and the
 * survey row.
 */
package com.lorletor.user.record;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.bean.XZBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class XZResultActivity extends BaseActivity {
	@ViewId(R.id.tv_test_date)
	private TextView tv_test_date;
	@ViewId(R.id.tv_tg)
	private TextView tv_tg;
	@ViewId(R.id.tv_tc)
	private TextView tv_tc;
	@ViewId(R.id.tv_hdl_c)
	private TextView tv_hdl_c;
	@ViewId(R.id.tv_ldl_c)
	private TextView tv_ldl_c;
	@ViewId(R.id.tv_tc_hdl_c)
	private TextView tv_tc_hdl_c;
	@ViewId(R.id.iv_tg_hint)
	private ImageView iv_tg_hint;
	@ViewId(R.id.iv_tc_hint)
	private ImageView iv_tc_hint;
	@ViewId(R.id.iv_hdl_c_hint)
	private ImageView iv_hdl_c_hint;
	@ViewId(R.id.iv_ldl_c_hint)
	private ImageView iv_ldl_c_hint;
	@ViewId(R.id.iv_tc_hdl_c_hint)
	private ImageView iv_tc_hdl_c_hint;
	@ViewId(R.id.ll_wenzhen)
	private LinearLayout ll_wenzhen;
	@ViewId(R.id.rl_wenzhen)
	private RelativeLayout rl_wenzhen;
	@ViewId(R.id.tv_wenzhen)
	private TextView tv_wenzhen;

	/**
	 * Filled by parseResult; read by fillViews and by onClick when it builds the survey URL.
	 */
	private XZBean xzBean;
	private String testId;
	private Context activityContext;
	/**
	 * Comes from the "isWrite" extra and defaults to true when the extra is absent; false hides
	 * both the history button and the survey row.
	 */
	private boolean writeMode;
	private DisplayImageOptions imageOptions;
	private ImageLoader imageLoader;

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected void init() {
		activityContext = this;
		testId = getIntent().getStringExtra("testId");
		writeMode = getIntent().getBooleanExtra("isWrite", true);
		viewHeadBar.setTitle("测量结果");
		if (writeMode) {
			viewHeadBar.setRightTextView("历史记录");
		}
		// The request starts only after the title bar is set up, so the response only has to fill
		// the content views.
		loadData();
	}

	@Override
	protected void initData() {
	}

	@Override
	public void onClick(View v) {
		String url = "";
		switch (v.getId()) {
		case R.id.rl_wenzhen:
			// This case can only be reached after fillViews registers the listener, and it does so
			// only when surveyId is non-empty, so xzBean is set here; userId is inherited from
			// BaseActivity.
			url = ApiConfig.SURVEY_DETAIL_URL + "&recordId=" + xzBean.surveyId + "&userId="
					+ userId;
			Navigator.openWebView(thisContext, url, "详情");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onClickRight() {
		// Opens the history list for this user with the "XZ" type key; the button exists only in
		// write mode.
		Navigator.openRecordHistory(this, userId, "XZ");
	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_xz_result;
	}

	private void loadData() {
		ResponseCallback rcb = new ResponseCallback(activityContext) {
			@Override
			public void OnSucess(String t, String ret_code, String ret_msg) {
				parseResult(t);
			}

			@Override
			public void OnFail(String ret_coode, String ret_msg) {
			}
		};
		// The callback runs parseResult on the response text; the failure callback does nothing,
		// so a failed load leaves the layout as it was inflated.
		TestDataRequests.getUserTestDataByIdAlt(rcb, testId);
	}

	protected void parseResult(String t) {
		xzBean = new XZBean();
		JSONObject obj;
		try {
			// The top-level keys give the record id, time and survey link; optString returns an
			// empty string for a missing key instead of throwing.
			obj = new JSONObject(t);
			JSONObject objinfo = obj.optJSONObject("dataDets");
			xzBean.testId = obj.optString("testDataId");
			xzBean.testTime = obj.optString("testTime");
			xzBean.surveyId = obj.optString("surveyId");
			xzBean.surveyMoudleName = obj.optString("surveyMoudleName");
			// Without a dataDets object the measurement fields keep the bean's initial values, but
			// fillViews still runs.
			if (objinfo != null) {
				xzBean.hdlC = objinfo.optString("HDL_C");
				xzBean.hdlCSymbol = objinfo.optString("HDL_C_SYM");
				xzBean.ldlC = objinfo.optString("LDL_C");
				xzBean.ldlCSymbol = objinfo.optString("LDL_C_SYM");
				xzBean.tc = objinfo.optString("TC");
				xzBean.tcSymbol = objinfo.optString("TC_SYM");
				xzBean.tg = objinfo.optString("TG");
				xzBean.tgSymbol = objinfo.optString("TG_SYM");
				xzBean.tcDivisionHdlC = objinfo.optString("TC_DIVISION_HDL_C");
			}
			fillViews();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void fillViews() {
		tv_test_date.setText(xzBean.testTime);
		// Each value is shown with its symbol string directly in front, with no separator.
		tv_tg.setText(xzBean.tgSymbol + xzBean.tg);
		tv_tc.setText(xzBean.tcSymbol + xzBean.tc);
		tv_hdl_c.setText(xzBean.hdlCSymbol + xzBean.hdlC);
		tv_ldl_c.setText(xzBean.ldlCSymbol + xzBean.ldlC);
		tv_tc_hdl_c.setText(xzBean.tcDivisionHdlC);
		// The survey row needs both a survey id and write mode; otherwise the whole row is set to
		// GONE so it takes no space.
		if (!TextUtils.isEmpty(xzBean.surveyId) && writeMode) {
			tv_wenzhen.setText(xzBean.surveyMoudleName);
			rl_wenzhen.setOnClickListener(this);
			ll_wenzhen.setVisibility(View.VISIBLE);
		} else {
			ll_wenzhen.setVisibility(View.GONE);
		}

	}
}
