package com.lorletor.user.record;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.bean.TemperatureBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体温测量结果：体温、评估结果和症状，可写时可修改症状
 */
public class TemperatureResultActivity extends BaseActivity {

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

    private String testId;
    private boolean isWrite;
    private TemperatureBean result;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_temperature_result;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        testId = getIntent().getStringExtra("testId");
        isWrite = getIntent().getBooleanExtra("isWrite", true);
        viewHeadBar.setTitle("体温");
        if (isWrite) {
            viewHeadBar.setRightTextView("历史记录");
            tv_save.setOnClickListener(this);
        } else {
            et_symptom.setEnabled(false);
            tv_save.setVisibility(View.GONE);
        }
        TestDataRequests.getUserTestDataByIdTrimmedAlt(new ResponseCallback(thisContext) {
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
        result = new TemperatureBean();
        try {
            JSONObject obj = new JSONObject(data);
            result.testId = obj.optString("testDataId");
            result.testTime = obj.optString("testTime");
            result.userAlertResult = obj.optString("userAlertResult");
            result.symptom = obj.optString("symptom");
            JSONObject dataDets = obj.optJSONObject("dataDets");
            if (dataDets != null) {
                result.temperature = dataDets.optString("TEM_SUB");
            }
            showResult();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showResult() {
        tv_test_time.setText(result.testTime);
        tv_value.setText(result.temperature + "℃");
        tv_result.setText(result.userAlertResult);
        et_symptom.setText(result.symptom);
    }

    /** 保存修改后的症状 */
    private void saveSymptom() {
        TestDataRequests.updateSymptomByTestDataId(new ResponseCallback(thisContext) {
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
        Navigator.openRecordHistory(this, userId, "TEM");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_save) {
            saveSymptom();
        }
    }
}
