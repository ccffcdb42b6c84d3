/*
 * Shows a single stored measurement record, looked up by the "testId" intent extra, and lets the
 * user move on to its history or linked survey. init reads the extras and sets the header, then
 * starts an asynchronous request. The success callback hands the JSON to parseResult, which fills
 * the shared result field and calls bindResult to copy it into the views. The isWrite flag decides
 * whether the history link and the survey row appear. onClick reads result.surveyId, so it only
 * makes sense after bindResult has registered the row's listener.
 */
package com.lorletor.user.record;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.UI.MyListView;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.adapter.XYHistoryAdapter;
import com.lorletor.user.record.bean.UserTestDataSymptom;
import com.lorletor.user.record.bean.XYHistoryBean;
import com.lorletor.user.record.bean.XYResultBean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测量结果页面
 * 
 */
public class XYResultActivity extends BaseActivity {

	@ViewId(R.id.tv_test_time)
	private TextView tv_test_time;
	@ViewId(R.id.tv_ssy)
	private TextView tv_ssy;
	@ViewId(R.id.tv_szy)
	private TextView tv_szy;
	@ViewId(R.id.tv_xl)
	private TextView tv_xl;
	@ViewId(R.id.tv_suggest)
	private TextView tv_suggest;
	@ViewId(R.id.tv_result)
	private TextView tv_result;
	@ViewId(R.id.mlv_xy_result)
	private MyListView mlv_xy_result;
	@ViewId(R.id.tv_testEnvironment)
	private TextView tv_testEnvironment;
	@ViewId(R.id.tv_symptom)
	private TextView tv_symptom;
	@ViewId(R.id.tv_period)
	private TextView tv_period;
	@ViewId(R.id.tv_test_num)
	private TextView tv_test_num;
	@ViewId(R.id.tv_wenzhen)
	private TextView tv_wenzhen;
	@ViewId(R.id.ll_wenzhen)
	private LinearLayout ll_wenzhen;
	@ViewId(R.id.rl_wenzhen)
	private RelativeLayout rl_wenzhen;

	/**
	 * Read from the "isWrite" extra and defaults to true when the caller omits it.
	 */
	private boolean isWrite;
	private String testId;
	private XYResultBean result;
	private XYHistoryAdapter adapter;
	private Context context;

	@Override
	protected void init() {
		context = this;
		// getStringExtra gives null when the extra is absent, and that null is passed to the
		// request unchanged.
		testId = getIntent().getStringExtra("testId");
		isWrite = getIntent().getBooleanExtra("isWrite", true);
		viewHeadBar.setTitle("测量结果");
		if (isWrite)
			viewHeadBar.setRightTextView("历史记录");
		loadTestResult();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onClickRight() {
		// Opens the history list for the inherited userId with the type key "XY".
		Navigator.openRecordHistory(this, userId, "XY");
	}

	@Override
	protected boolean getHasTitle() {
		return true;
	}

	@Override
	protected int getContainerLayoutId() {
		return R.layout.activity_xy_result;
	}

	private void loadTestResult() {
		// The request is asynchronous, so the views keep their layout defaults until a response
		// arrives. On failure the callback does nothing and they stay that way.
		TestDataRequests.getUserTestDataByIdPlain(
				new ResponseCallback(context) {

					@Override
					public void OnSucess(String result, String code,
							String serverTime) {
						parseResult(result);
					}

					@Override
					public void OnFail(String code, String serverTime) {

					}
				}, testId);

	}

	protected void parseResult(String response) {
		// Each parse builds a fresh bean, replacing any earlier result.
		result = new XYResultBean();
		JSONObject obj;
		try {
			obj = new JSONObject(response);
			// The measurement values sit in a nested "dataDets" object. Substituting an empty
			// object makes each optString below return "" instead of failing when that object is
			// missing.
			JSONObject data = obj.optJSONObject("dataDets");
			if (data == null)
				data = new JSONObject();
			result.ssy_num = data.optString("SSY");
			result.szy_num = data.optString("SZY");
			result.xl_num = data.optString("XL_OF_XY");
			result.testTime = obj.optString("testTime");
			result.userHealthySuggest = obj.optString("userHealthySuggest");
			result.userAlertResult = obj.optString("userAlertResult");
			result.surveyId = obj.optString("surveyId");
			result.surveyMoudleName = obj.optString("surveyMoudleName");
			result.testCount = obj.optString("testCount");
			result.testTimeName = obj.optString("testTimeName");
			result.testEnvId = obj.optString("testEnvId");
			result.testEnvName = obj.optString("testEnvName");
			// Both lists arrive as JSON arrays and are read back from their string form through
			// Jackson into typed lists.
			result.symptomList = JsonUtil.fromJson(obj.optString("symptomList"),
					new TypeReference<ArrayList<UserTestDataSymptom>>() {
					});
			result.xyTestDataVoList = JsonUtil.fromJson(
					obj.optString("xyTestDataVoList"),
					new TypeReference<ArrayList<XYHistoryBean>>() {
					});
			// Binding runs only after every field is filled. A JSONException while reading the
			// outer object skips it entirely.
			bindResult();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void bindResult() {
		if (result != null) {
			tv_test_time.setText(result.testTime);
			tv_ssy.setText(result.ssy_num);
			tv_szy.setText(result.szy_num);
			tv_xl.setText(result.xl_num);
			tv_suggest.setText(result.userHealthySuggest);
			tv_result.setText(result.userAlertResult);
			tv_testEnvironment.setText(result.testEnvName);
			// The adapter is created only when there are entries, so an empty or missing list
			// leaves the list view without one.
			if (result.xyTestDataVoList != null
					&& result.xyTestDataVoList.size() > 0) {
				adapter = new XYHistoryAdapter(result.xyTestDataVoList,
						thisContext);
				mlv_xy_result.setAdapter(adapter);
			}

			if (result.symptomList != null && result.symptomList.size() > 0) {
				// Names are joined with "、", so A, B and C become "A、B、C". A null or empty list
				// shows "无症状" instead.
				String tempSymptom = "";
				for (int i = 0; i < result.symptomList.size(); i++) {
					if (i == 0)
						tempSymptom += result.symptomList.get(i).symptomName;
					else {
						tempSymptom += "、" + result.symptomList.get(i).symptomName;
					}
				}
				tv_symptom.setText(tempSymptom);
			} else {
				tv_symptom.setText("无症状");
			}
			// An empty period or count leaves the layout's text in place. The count gets a "次"
			// suffix, e.g. "3" becomes "3次".
			if (!TextUtils.isEmpty(result.testTimeName))
				tv_period.setText(result.testTimeName);
			if (!TextUtils.isEmpty(result.testCount))
				tv_test_num.setText(result.testCount + "次");
		}
		// The row is shown, and its click listener registered, only when surveyId is non-empty and
		// isWrite is true.
		if (!TextUtils.isEmpty(result.surveyId) && isWrite) {
			tv_wenzhen.setText(result.surveyMoudleName);
			rl_wenzhen.setOnClickListener(this);
			ll_wenzhen.setVisibility(View.VISIBLE);
		} else {
			ll_wenzhen.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_wenzhen:
			// The record and user ids are appended to SURVEY_DETAIL_URL with "&", not "?".
			String url3 = ApiConfig.SURVEY_DETAIL_URL + "&recordId=" + result.surveyId
					+ "&userId=" + userId;
			Navigator.openWebView(thisContext, url3, "详情");
			break;
		default:
			break;
		}
	}

}
