/*
 * Shows a temperature result. showResult copies the record fields from obj and the reading from
 * dataDets into a TemperatureBean, then writes them to the bound views, with ℃ appended to the
 * reading. saveSymptom sends the edited symptom through TestDataRequests with the callback from
 * saveSymptomCallback. The title, layout and "TEM" code are the values this subclass supplies for
 * TestResultActivity's hooks.
 */
package com.lorletor.user.record;

import android.widget.EditText;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.record.bean.TemperatureBean;

import org.json.JSONObject;

/**
 * 体温测量结果：体温、评估结果和症状，可写时可修改症状
 */
public class TemperatureResultActivity extends TestResultActivity {

    @ViewId(R.id.tv_test_time)
    private TextView tv_test_time;
    @ViewId(R.id.tv_value)
    private TextView tv_value;
    @ViewId(R.id.tv_result)
    private TextView tv_result;
    @ViewId(R.id.et_symptom)
    private EditText et_symptom;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_temperature_result;
    }

    @Override
    protected String title() {
        return "体温";
    }

    @Override
    protected String kpiCode() {
        return "TEM";
    }

    @Override
    protected void showResult(JSONObject obj, JSONObject dataDets) {
        TemperatureBean result = new TemperatureBean();
        // optString gives an empty string for a missing key, so absent fields show as blank text
        // instead of throwing.
        result.testId = obj.optString("testDataId");
        result.testTime = obj.optString("testTime");
        result.userAlertResult = obj.optString("userAlertResult");
        result.symptom = obj.optString("symptom");
        // When dataDets is null the reading is not set here, and it keeps whatever TemperatureBean
        // starts it with.
        if (dataDets != null) {
            // The reading sits under the sub-key "TEM_SUB"; for example, "36.5" is displayed as
            // "36.5℃".
            result.temperature = dataDets.optString("TEM_SUB");
        }
        tv_test_time.setText(result.testTime);
        tv_value.setText(result.temperature + "℃");
        tv_result.setText(result.userAlertResult);
        et_symptom.setText(result.symptom);
    }

    @Override
    protected void saveSymptom(String symptom) {
        // Uses the inherited testId field, not the result.testId read in showResult.
        TestDataRequests.updateSymptomByTestDataId(saveSymptomCallback(), testId, symptom);
    }
}
