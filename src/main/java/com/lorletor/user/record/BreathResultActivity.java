package com.lorletor.user.record;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.lorletor.user.record.bean.BreathBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 呼吸测量结果：呼吸频率、评估结果和症状，可写时可修改症状
 */
public class BreathResultActivity extends BaseActivity {

    @ViewId(R.id.tv_test_time)
    private TextView tv_test_time;
    @ViewId(R.id.tv_value)
    private TextView tv_value;
    @ViewId(R.id.tv_result)
    private TextView tv_result;
    @ViewId(R.id.et_symptom)
    private EditText et_symptom;
    @ViewId(R.id.tv_save)
    private TextView tv_save;
    @ViewId(R.id.ll_wenzhen)
    private LinearLayout ll_wenzhen;
    @ViewId(R.id.rl_wenzhen)
    private RelativeLayout rl_wenzhen;
    @ViewId(R.id.tv_wenzhen)
    private TextView tv_wenzhen;

    private String testId;
    private boolean isWrite;
    private BreathBean result;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_breath_result;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        testId = getIntent().getStringExtra("testId");
        isWrite = getIntent().getBooleanExtra("isWrite", true);
        viewHeadBar.setTitle("呼吸");
        if (isWrite) {
            viewHeadBar.setRightTextView("历史记录");
            tv_save.setOnClickListener(this);
        } else {
            et_symptom.setEnabled(false);
            tv_save.setVisibility(View.GONE);
        }
        TestDataRequests.getUserTestDataByIdTrimmed(new ResponseCallback(thisContext) {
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
        result = new BreathBean();
        try {
            JSONObject obj = new JSONObject(data);
            result.testId = obj.optString("testDataId");
            result.testTime = obj.optString("testTime");
            result.testResult = obj.optString("userAlertResult");
            result.userSymptom = obj.optString("symptom");
            result.surveyId = obj.optString("surveyId");
            result.surveyMoudleName = obj.optString("surveyMoudleName");
            JSONObject dataDets = obj.optJSONObject("dataDets");
            if (dataDets != null) {
                result.breatheVal = dataDets.optString("HX_SUB");
            }
            showResult();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showResult() {
        tv_test_time.setText(result.testTime);
        tv_value.setText(result.breatheVal + "次/分钟");
        tv_result.setText(result.testResult);
        et_symptom.setText(result.userSymptom);
        if (!TextUtils.isEmpty(result.surveyId) && isWrite) {
            tv_wenzhen.setText(result.surveyMoudleName);
            rl_wenzhen.setOnClickListener(this);
            ll_wenzhen.setVisibility(View.VISIBLE);
        } else {
            ll_wenzhen.setVisibility(View.GONE);
        }
    }

    /** 保存修改后的症状 */
    private void saveSymptom() {
        TestDataRequests.updateUserBreath(new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String data, String flag, String desc) {
                ToastUtil.show("SUCCESS".equals(flag) ? "保存成功" : desc);
            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.net_error) : msg);
            }
        }, testId, et_symptom.getText().toString().trim());
    }

    @Override
    protected void onClickRight() {
        Navigator.openRecordHistory(this, userId, "HX");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                saveSymptom();
                break;
            case R.id.rl_wenzhen:
                String url = ApiConfig.SURVEY_DETAIL_URL + "&recordId=" + result.surveyId + "&userId=" + userId;
                Navigator.openWebView(thisContext, url, "详情");
                break;
        }
    }
}
