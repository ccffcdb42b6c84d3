package com.lorletor.user.record.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.XYangResultActivity;
import com.lorletor.user.record.view.PickTimeView;
import com.lorletor.user.record.view.SaveSuccessWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动录入血氧：血氧饱和度、脉率，灌注指数可不填
 */
public class WriteXYangFragment extends BaseFragment {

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

    private String measureTime;
    private boolean isSaving = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_write_xyang;
    }

    @Override
    protected void initView() {
        if (((MeasureActivity) activity).isNewTask) {
            measureTime = DateUtils3.formatDateTime(System.currentTimeMillis());
            rl_time.setOnClickListener(this);
        } else {
            measureTime = ((MeasureActivity) activity).expireTime;
        }
        tv_time.setText(measureTime);
        tv_sure.setOnClickListener(this);

        mPickTime.setViewType(2);
        mPickTime.setIsCurrentTimeMax(true);
        mPickTime.setOnSelectedChangeListener(new PickTimeView.TimeChangeListener() {
            @Override
            public void onTimeChanged(PickTimeView view, long timeMillis) {
                measureTime = DateUtils3.formatDateTime(timeMillis);
                tv_time.setText(measureTime);
            }
        });
    }

    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        switch (v.getId()) {
            case R.id.rl_time:
                mPickTime.setVisibility(mPickTime.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_sure:
                double oxy = parse(et_oxy);
                double pulse = parse(et_pulse);
                String pi = et_pi.getText().toString().trim();
                if (oxy < 1 || oxy > 100) {
                    ToastUtil.show("请输入1-100的血氧饱和度！");
                } else if (pulse < 1 || pulse > 300) {
                    ToastUtil.show("请输入1-300的脉率！");
                } else if (pi.length() > 0 && parse(et_pi) < 0) {
                    ToastUtil.show("请输入正确的灌注指数！");
                } else {
                    submit(et_oxy.getText().toString().trim(), et_pulse.getText().toString().trim(), pi);
                }
                break;
        }
    }

    /** 未填或不是数字时返回 -1 */
    private double parse(EditText editText) {
        try {
            return Double.parseDouble(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void submit(String oxy, String pulse, String pi) {
        if (isSaving) {
            return;
        }
        isSaving = true;
        TestDataRequests.addOxyTestData(new ResponseCallback(activity) {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                isSaving = false;
                String testId = null;
                try {
                    testId = new JSONObject(result).optString("testDataId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (testId != null && testId.length() > 0) {
                    showSaveSuccess(testId);
                } else {
                    ToastUtil.show(desc != null && desc.length() > 0 ? desc : "添加数据失败，请重试！");
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                isSaving = false;
                if (msg != null && msg.length() > 0) {
                    ToastUtil.show(msg);
                }
            }
        }, userId, measureTime, oxy, pulse, pi, "1", ((MeasureActivity) activity).getPlanTaskId());
    }

    private void showSaveSuccess(final String testId) {
        SaveSuccessWindow window = new SaveSuccessWindow(activity);
        window.setOnCountdownFinishListener(new SaveSuccessWindow.OnCountdownFinishListener() {
            @Override
            public void onFinish() {
                Intent intent = new Intent(activity, XYangResultActivity.class);
                intent.putExtra("testId", testId);
                startActivity(intent);
                activity.finish();
            }
        });
        window.requestAddScore(activity);
    }
}
