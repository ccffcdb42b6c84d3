/*
 * Lets the user type in blood oxygen saturation, pulse rate and an optional perfusion index, then
 * saves them through the shared flow in WriteTestFragment. The time row and wheel are set up by
 * initMeasureTime. Confirm checks the fields, then submit calls startSaving and sends the request
 * with saveCallback. When the save succeeds, resultIntent opens XYangResultActivity.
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
import com.lorletor.user.record.XYangResultActivity;
import com.lorletor.user.record.view.PickTimeView;


/**
 * 手动录入血氧：血氧饱和度、脉率，灌注指数可不填
 */
public class WriteXYangFragment extends WriteTestFragment {

    @ViewId(R.id.et_oxy)
    private EditText et_oxy;
    @ViewId(R.id.et_pulse)
    private EditText et_pulse;
    @ViewId(R.id.et_pi)
    private EditText et_pi;
    @ViewId(R.id.rl_time)
    private RelativeLayout rl_time;
    @ViewId(R.id.tv_time)
    private TextView tv_time;
    @ViewId(R.id.writeXyang_pickTimeView)
    private PickTimeView mPickTime;
    @ViewId(R.id.tv_sure)
    private TextView tv_sure;


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_write_xyang;
    }

    @Override
    protected void initView() {
        initMeasureTime(rl_time, tv_time, mPickTime);
        tv_sure.setOnClickListener(this);

    }

    @Override
    protected void onWriteClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // Decimals are allowed here; an empty or non-numeric field gives -1 and fails its
                // range check.
                double oxy = parse(et_oxy);
                double pulse = parse(et_pulse);
                // Kept as raw text so an empty field can be told apart from bad input.
                String pi = et_pi.getText().toString().trim();
                if (oxy < 1 || oxy > 100) {
                    ToastUtil.show("请输入1-100的血氧饱和度！");
                } else if (pulse < 1 || pulse > 300) {
                    ToastUtil.show("请输入1-300的脉率！");
                } else if (pi.length() > 0 && parse(et_pi) < 0) {
                    ToastUtil.show("请输入正确的灌注指数！");
                } else {
                    // Sends the trimmed text as typed, so "98.0" goes out as "98.0", not as a
                    // reformatted double.
                    submit(et_oxy.getText().toString().trim(), et_pulse.getText().toString().trim(), pi);
                }
                break;
        }
    }

    private void submit(String oxy, String pulse, String pi) {
        if (!startSaving()) {
            return;
        }
        TestDataRequests.addOxyTestData(saveCallback(), userId, measureTime, oxy, pulse, pi, "1", ((MeasureActivity) activity).getPlanTaskId());
    }

    @Override
    protected Intent resultIntent(String testId) {
        Intent intent = new Intent(activity, XYangResultActivity.class);
        // The result page gets the new record's id under "testId".
        intent.putExtra("testId", testId);
        return intent;
    }
}
