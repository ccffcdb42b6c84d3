/*
 * Manual entry form for breath rate. initView hands the time row to the base class and hooks the
 * confirm button; onWriteClick checks the rate, and submit posts it with the symptom once the base
 * class's startSaving allows it. resultIntent points a given testId at BreathResultActivity.
 */
package com.lorletor.user.record.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.BreathResultActivity;
import com.lorletor.user.record.view.PickTimeView;


/**
 * 手动录入呼吸频率(次/分钟)和症状
 */
public class WriteBreathFragment extends WriteTestFragment {

    @ViewId(R.id.et_breath)
    private EditText et_breath;
    @ViewId(R.id.et_symptom)
    private EditText et_symptom;
    @ViewId(R.id.rl_time)
    private RelativeLayout rl_time;
    @ViewId(R.id.tv_time)
    private TextView tv_time;
    @ViewId(R.id.writeBreath_pickTimeView)
    private PickTimeView mPickTime;
    @ViewId(R.id.tv_sure)
    private TextView tv_sure;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_write_breath;
    }

    @Override
    protected void initView() {
        // The measureTime sent in submit is a base-class field, not set in this class.
        initMeasureTime(rl_time, tv_time, mPickTime);
        tv_sure.setOnClickListener(this);

    }

    @Override
    protected void onWriteClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                double breath = parse(et_breath);
                // The check is inclusive: 1 and 100 pass, while 0 or 101 show the toast.
                if (breath < 1 || breath > 100) {
                    ToastUtil.show("请输入1-100的呼吸频率！");
                } else {
                    // The trimmed text is sent, not the parsed double, so "20" goes out as "20"
                    // and not "20.0".
                    submit(et_breath.getText().toString().trim(), et_symptom.getText().toString().trim());
                }
                break;
        }
    }

    private void submit(String breath, String symptom) {
        // When startSaving returns false, nothing is sent.
        if (!startSaving()) {
            return;
        }
        // The cast needs the host to be MeasureActivity, which supplies the plan task id.
        TestDataRequests.addHxTestData(saveCallback(), userId, measureTime, breath, symptom, "1", ((MeasureActivity) activity).getPlanTaskId());
    }

    @Override
    protected Intent resultIntent(String testId) {
        // Only testId is set, so the result page falls back to its isWrite default of true.
        Intent intent = new Intent(activity, BreathResultActivity.class);
        intent.putExtra("testId", testId);
        return intent;
    }
}
