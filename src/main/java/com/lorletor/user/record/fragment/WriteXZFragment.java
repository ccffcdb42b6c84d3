/*
 * Lets the user type in four blood lipid values with a measurement time, then saves them through
 * the shared flow in WriteTestFragment. Any field may be left empty, as long as at least one is
 * filled. Confirm parses each field with the base parse, checks the group, then submit calls
 * startSaving and sends the parsed doubles with saveCallback. When the save succeeds, resultIntent
 * opens XZResultActivity.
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
import com.lorletor.user.record.XZResultActivity;
import com.lorletor.user.record.view.PickTimeView;


/**
 * 手动录入血脂：甘油三酯、总胆固醇、高/低密度脂蛋白，至少填一项，未填的项不上传
 */
public class WriteXZFragment extends WriteTestFragment {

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


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_write_xz;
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
                double tg = parse(et_tg);
                double tc = parse(et_tc);
                double hdl = parse(et_hdl_c);
                double ldl = parse(et_ldl_c);
                // All four at -1 means every field was empty or not a number, so there is nothing
                // to save.
                if (tg == -1 && tc == -1 && hdl == -1 && ldl == -1) {
                    ToastUtil.show("请至少输入一项血脂值！");
                } else if (tg == 0 || tc == 0 || hdl == 0 || ldl == 0) {
                    ToastUtil.show("血脂值不能为0！");
                } else {
                    // For example, 1.5 in the first field with the rest empty sends 1.5, -1, -1,
                    // -1.
                    submit(tg, tc, hdl, ldl);
                }
                break;
        }
    }

    private void submit(double tg, double tc, double hdl, double ldl) {
        if (!startSaving()) {
            return;
        }
        // Unlike the other fragments, this one passes parsed doubles, with -1 standing for each
        // empty field.
        TestDataRequests.addLipidTestData(saveCallback(), userId, measureTime, "1", tg, tc, hdl, ldl, ((MeasureActivity) activity).getPlanTaskId());
    }

    @Override
    protected Intent resultIntent(String testId) {
        Intent intent = new Intent(activity, XZResultActivity.class);
        intent.putExtra("testId", testId);
        return intent;
    }
}
