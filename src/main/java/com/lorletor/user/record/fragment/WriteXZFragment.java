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
import com.lorletor.user.record.XZResultActivity;
import com.lorletor.user.record.view.PickTimeView;
import com.lorletor.user.record.view.SaveSuccessWindow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手动录入血脂：甘油三酯、总胆固醇、高/低密度脂蛋白，至少填一项，未填的项不上传
 */
public class WriteXZFragment extends BaseFragment {

    @ViewId(R.id.et_tg)
    private EditText et_tg;
    @ViewId(R.id.et_tc)
    private EditText et_tc;
    @ViewId(R.id.et_hdl_c)
    private EditText et_hdl_c;
    @ViewId(R.id.et_ldl_c)
    private EditText et_ldl_c;
    @ViewId(R.id.rl_time)
    private RelativeLayout rl_time;
    @ViewId(R.id.tv_time)
    private TextView tv_time;
    @ViewId(R.id.writeXz_pickTimeView)
    private PickTimeView mPickTime;
    @ViewId(R.id.tv_sure)
    private TextView tv_sure;

    private String measureTime;
    private boolean isSaving = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_write_xz;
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
                double tg = parse(et_tg);
                double tc = parse(et_tc);
                double hdl = parse(et_hdl_c);
                double ldl = parse(et_ldl_c);
                if (tg == -1 && tc == -1 && hdl == -1 && ldl == -1) {
                    ToastUtil.show("请至少输入一项血脂值！");
                } else if (tg == 0 || tc == 0 || hdl == 0 || ldl == 0) {
                    ToastUtil.show("血脂值不能为0！");
                } else {
                    submit(tg, tc, hdl, ldl);
                }
                break;
        }
    }

    /** 未填或不是数字时返回 -1，即该项未录入 */
    private double parse(EditText editText) {
        try {
            return Double.parseDouble(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void submit(double tg, double tc, double hdl, double ldl) {
        if (isSaving) {
            return;
        }
        isSaving = true;
        TestDataRequests.addLipidTestData(new ResponseCallback(activity) {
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
        }, userId, measureTime, "1", tg, tc, hdl, ldl, ((MeasureActivity) activity).getPlanTaskId());
    }

    private void showSaveSuccess(final String testId) {
        SaveSuccessWindow window = new SaveSuccessWindow(activity);
        window.setOnCountdownFinishListener(new SaveSuccessWindow.OnCountdownFinishListener() {
            @Override
            public void onFinish() {
                Intent intent = new Intent(activity, XZResultActivity.class);
                intent.putExtra("testId", testId);
                startActivity(intent);
                activity.finish();
            }
        });
        window.requestAddScore(activity);
    }
}
