package com.lorletor.user.record;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.bean.WeightResultBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体重测量结果：体重、身高、BMI 和评估结果
 */
public class WeightResultActivity extends BaseActivity {

    @ViewId(R.id.tv_test_time)
    private TextView tv_test_time;
    @ViewId(R.id.tv_weight_value)
    private TextView tv_weight_value;
    @ViewId(R.id.tv_height)
    private TextView tv_height;
    @ViewId(R.id.tv_bmi_value)
    private TextView tv_bmi_value;
    @ViewId(R.id.tv_result)
    private TextView tv_result;
    @ViewId(R.id.ll_wenzhen)
    private LinearLayout ll_wenzhen;
    @ViewId(R.id.rl_wenzhen)
    private RelativeLayout rl_wenzhen;
    @ViewId(R.id.tv_wenzhen)
    private TextView tv_wenzhen;

    private String testId;
    private boolean isWrite;
    private WeightResultBean result;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_weight_result;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        testId = getIntent().getStringExtra("testId");
        isWrite = getIntent().getBooleanExtra("isWrite", true);
        viewHeadBar.setTitle("体重");
        if (isWrite) {
            viewHeadBar.setRightTextView("历史记录");
        }
        TestDataRequests.getUserTestDataByIdCopy(new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String data, String flag, String desc) {
                if ("SUCCESS".equals(flag)) {
                    parseResult(data);
                } else if (!TextUtils.isEmpty(desc)) {
                    ToastUtil.show(desc);
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.net_error) : msg);
            }
        }, testId);
    }

    @Override
    protected void initData() {
    }

    private void parseResult(String data) {
        result = new WeightResultBean();
        try {
            JSONObject obj = new JSONObject(data);
            result.testId = obj.optString("testDataId");
            result.testTime = obj.optString("testTime");
            result.userAlertResult = obj.optString("userAlertResult");
            result.surveyId = obj.optString("surveyId");
            result.surveyMoudleName = obj.optString("surveyMoudleName");
            JSONObject dataDets = obj.optJSONObject("dataDets");
            if (dataDets != null) {
                result.weight = dataDets.optDouble("TZ_SUB", 0);
                result.stature = dataDets.optDouble("SG_OF_TZ", 0);
                result.bmi = dataDets.optDouble("BMI", 0);
            }
            // 没有 BMI 时按体重(kg)/身高(m)的平方计算，保留两位小数
            if (result.bmi == 0 && result.stature > 0) {
                result.bmi = ((int) (result.weight / (result.stature * result.stature) * 100)) / 100d;
            }
            showResult();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showResult() {
        tv_test_time.setText(result.testTime);
        tv_weight_value.setText(result.weight + "kg");
        tv_height.setText(Math.round(result.stature * 100) + "cm");
        tv_bmi_value.setText("" + result.bmi);
        tv_result.setText(result.userAlertResult);
        if (!TextUtils.isEmpty(result.surveyId) && isWrite) {
            tv_wenzhen.setText(result.surveyMoudleName);
            rl_wenzhen.setOnClickListener(this);
            ll_wenzhen.setVisibility(View.VISIBLE);
        } else {
            ll_wenzhen.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onClickRight() {
        Navigator.openRecordHistory(this, userId, "TZ");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rl_wenzhen) {
            String url = ApiConfig.SURVEY_DETAIL_URL + "&recordId=" + result.surveyId + "&userId=" + userId;
            Navigator.openWebView(thisContext, url, "详情");
        }
    }
}
