/*
 * Lets the user type in blood pressure and heart rate with a measurement time, without a network
 * call of its own. It does not extend WriteTestFragment, so it repeats the measure time setup and
 * keyboard handling itself. After the checks pass, the values go into an XYItemBean. If lastDate
 * came in as an argument, the bean is returned to the caller as the activity result; otherwise it
 * is passed to XYTestActivity with the plan task id. The activity finishes in both cases.
 */
package com.lorletor.user.record.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.XYTestActivity;
import com.lorletor.user.record.bean.XYItemBean;
import com.lorletor.user.record.view.PickTimeView;

/**
 * 手动录入血压：收缩压、舒张压、心率和测量时间，之后与蓝牙测量一样交给 XYTestActivity，
 * 补测(有 lastDate)时把结果返回给 XYTestActivity
 */
public class WriteXYFragment extends BaseFragment {

    @ViewId(R.id.et_ssy)
    private EditText et_ssy;
    @ViewId(R.id.et_szy)
    private EditText et_szy;
    @ViewId(R.id.et_heartRate)
    private EditText et_heartRate;
    @ViewId(R.id.rl_time)
    private RelativeLayout rl_time;
    @ViewId(R.id.tv_time)
    private TextView tv_time;
    @ViewId(R.id.writeXy_pickTimeView)
    private PickTimeView mPickTime;
    @ViewId(R.id.tv_sure)
    private TextView tv_sure;

    private String lastDate;//上次测量时间，有值时为补测
    private String measureTime;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_write_xy;
    }

    @Override
    protected void initView() {
        // Arguments are optional; with none, lastDate stays null and the normal path to
        // XYTestActivity is used.
        if (getArguments() != null) {
            lastDate = getArguments().getString("lastDate");
        }
        // 只有新任务可以修改测量时间
        if (((MeasureActivity) activity).isNewTask) {
            measureTime = DateUtils3.formatDateTime(System.currentTimeMillis());
            rl_time.setOnClickListener(this);
        } else {
            measureTime = ((MeasureActivity) activity).expireTime;
        }
        tv_time.setText(measureTime);
        tv_sure.setOnClickListener(this);

        // The same setup as WriteTestFragment.initMeasureTime: date and time wheels, nothing later
        // than now, and the label kept in step.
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
        // The keyboard is hidden before the switch, so every click hides it, including ones
        // matched by neither case.
        switch (v.getId()) {
            case R.id.rl_time:
                mPickTime.setVisibility(mPickTime.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.tv_sure:
                // Any empty or non-integer field parses to -1, which fails its range check below.
                int ssy = parse(et_ssy);
                int szy = parse(et_szy);
                int xl = parse(et_heartRate);
                // Ranges are checked first, then the order of the two pressures, then heart rate;
                // 120/80 with rate 70 passes, and 90 over 95 fails the order check.
                if (ssy < 40 || ssy > 300) {
                    ToastUtil.show("请输入40-300的收缩压！");
                } else if (szy < 20 || szy > 200) {
                    ToastUtil.show("请输入20-200的舒张压！");
                } else if (szy >= ssy) {
                    ToastUtil.show("舒张压应小于收缩压！");
                } else if (xl < 1 || xl > 200) {
                    ToastUtil.show("请输入1-200的心率值！");
                } else {
                    saveAndNavigate(ssy, szy, xl);
                }
                break;
        }
    }

    /** 不是数字时返回 -1 */
    private int parse(EditText editText) {
        try {
            return Integer.parseInt(editText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void saveAndNavigate(int ssy, int szy, int xl) {
        XYItemBean bean = new XYItemBean();
        // Values are stored as decimal strings of the parsed ints, so "080" is stored as "80".
        bean.SSY = ssy + "";
        bean.SZY = szy + "";
        bean.XL_OF_XY = xl + "";
        bean.testTime = measureTime;
        // Tags the bean with "1", the same value the other entry fragments send in their requests.
        bean.inputMode = "1";

        // A make-up measurement: the bean goes back to the caller with result code 0 and no new
        // page is opened.
        if (lastDate != null && lastDate.length() > 0) {// 补测
            Intent intent = new Intent();
            intent.putExtra("xyBean", bean);
            activity.setResult(0, intent);
            activity.finish();
        } else {
            Intent intent = new Intent(activity, XYTestActivity.class);
            intent.putExtra("xyBean", bean);
            // The plan task id goes along with the bean, so the activity that is opened has the
            // task context.
            intent.putExtra("planTaskId", ((MeasureActivity) activity).getPlanTaskId());
            startActivity(intent);
            activity.finish();
        }
    }
}
