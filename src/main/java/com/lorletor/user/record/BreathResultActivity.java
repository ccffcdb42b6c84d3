/*
 * Breath-rate version of the shared result page: the base class loads the record by testId and
 * calls showResult, which copies fields into a BreathBean and fills four views. Symptom edits are
 * saved through a breath-specific request.
 */
package com.lorletor.user.record;

import android.widget.EditText;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.record.bean.BreathBean;

import org.json.JSONObject;

/**
 * 呼吸测量结果：呼吸频率、评估结果和症状，可写时可修改症状
 */
public class BreathResultActivity extends TestResultActivity {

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
        return R.layout.activity_breath_result;
    }

    @Override
    protected String title() {
        return "呼吸";
    }

    @Override
    protected String kpiCode() {
        // Indicator code passed to the history page when the right title button is tapped.
        return "HX";
    }

    /**
     * optString returns "" for absent keys, so a missing time, result or symptom shows as blank
     * text instead of failing.
     */
    @Override
    protected void showResult(JSONObject obj, JSONObject dataDets) {
        BreathBean result = new BreathBean();
        result.testId = obj.optString("testDataId");
        result.testTime = obj.optString("testTime");
        result.testResult = obj.optString("userAlertResult");
        result.userSymptom = obj.optString("symptom");
        // dataDets is null when the record has no details object, and the rate field is then left
        // unset.
        if (dataDets != null) {
            result.breatheVal = dataDets.optString("HX_SUB");
        }
        tv_test_time.setText(result.testTime);
        tv_value.setText(result.breatheVal + "次/分钟");
        tv_result.setText(result.testResult);
        et_symptom.setText(result.userSymptom);
    }

    @Override
    protected void saveSymptom(String symptom) {
        // testId is the base-class field read from the intent; the shared callback shows the
        // outcome as a toast.
        TestDataRequests.updateUserBreath(saveSymptomCallback(), testId, symptom);
    }
}
