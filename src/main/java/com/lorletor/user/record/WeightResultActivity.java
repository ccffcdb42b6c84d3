/*
 * Weight result page: reads weight, stature and BMI from dataDets, computes a BMI when none is
 * given, and shows weight in kg and stature in cm. It does not override saveSymptom, so the base
 * class's empty save is kept.
 */
package com.lorletor.user.record;

import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.record.bean.WeightResultBean;

import org.json.JSONObject;

/**
 * 体重测量结果：体重、身高、BMI 和评估结果
 */
public class WeightResultActivity extends TestResultActivity {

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

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_weight_result;
    }

    @Override
    protected String title() {
        return "体重";
    }

    @Override
    protected String kpiCode() {
        return "TZ";
    }

    @Override
    protected void showResult(JSONObject obj, JSONObject dataDets) {
        WeightResultBean result = new WeightResultBean();
        result.testId = obj.optString("testDataId");
        result.testTime = obj.optString("testTime");
        result.userAlertResult = obj.optString("userAlertResult");
        if (dataDets != null) {
            // Absent keys give 0, so a details object without them shows zero values.
            result.weight = dataDets.optDouble("TZ_SUB", 0);
            result.stature = dataDets.optDouble("SG_OF_TZ", 0);
            result.bmi = dataDets.optDouble("BMI", 0);
        }
        // 没有 BMI 时按体重(kg)/身高(m)的平方计算，保留两位小数
        if (result.bmi == 0 && result.stature > 0) {
            // Reached only with stature above 0, so there is no division by zero; a stored BMI of
            // 0 counts as missing. The cast truncates to two decimals: 70 kg at 1.75 m gives 70 /
            // 3.0625 = 22.857…, times 100 = 2285.7, cast to 2285, divided by 100 = 22.85.
            result.bmi = ((int) (result.weight / (result.stature * result.stature) * 100)) / 100d;
        }
        tv_test_time.setText(result.testTime);
        tv_weight_value.setText(result.weight + "kg");
        // Stature is in metres; 1.75 becomes 175cm after rounding.
        tv_height.setText(Math.round(result.stature * 100) + "cm");
        tv_bmi_value.setText("" + result.bmi);
        tv_result.setText(result.userAlertResult);
    }
}
