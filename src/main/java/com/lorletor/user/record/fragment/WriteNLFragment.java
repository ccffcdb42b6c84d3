/*
 * Collects a date, a day-or-night period and a whole-number value from 0 to 3000 (the toasts call
 * it a urine volume) and uploads them as a test record for the host MeasureActivity's plan task.
 * initViews reads the host's isNewTask and expireTime to set the starting date, then wires one
 * bottom window that shows either a date picker or a value picker. Scrolling the content pushes
 * that window out of view with a negative bottom margin. The confirm view validates the displayed
 * value and uploads it. A returned testDataId opens a SaveSuccessWindow, and when its countdown
 * ends the value is stored for restoreState to preselect next time.
 */
package com.lorletor.user.record.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.view.ObserverRelativeLayout;
import com.lorletor.user.record.view.PickTimeView;
import com.lorletor.user.record.view.PickValueView;
import com.lorletor.user.record.view.SaveSuccessWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteNLFragment extends BaseFragment {
    @ViewId(R.id.tv_time)
    private TextView tv_time;
    @ViewId(R.id.rg_nl)
    private RadioGroup rg_nl;
    @ViewId(R.id.tv_nlValue)
    private TextView tv_nl;
    @ViewId(R.id.tv_sure)
    private TextView tv_sure;

    private String mDate;

    private RelativeLayout.LayoutParams mWindowParams;
    @ViewId(R.id.writeNL_rlTime)
    private RelativeLayout mRlTime;
    @ViewId(R.id.writeNL_rlNL)
    private RelativeLayout mRlNl;
    @ViewId(R.id.writeNL_llWindow)
    private LinearLayout mLlWindow;
    @ViewId(R.id.writeNL_pickDateView)
    private PickTimeView mPickDate;
    @ViewId(R.id.writeNL_pickNum)
    private PickValueView mPickNL;
    @ViewId(R.id.writeNL_rlContent)
    private ObserverRelativeLayout mRlContent;


    /**
     * Period code sent with the upload: the radio group sets "1" for the day button and "2" for
     * the night button, and "1" stays if neither is checked.
     */
    private String mPeriodType = "1";
    /**
     * Picker data filled in initViews with every integer from mMinValue to mMaxValue; because the
     * minimum is 0, each index equals its value.
     */
    private Integer[] mNlValues;
    private final int mMinValue = 0;
    private final int mMaxValue = 3000;
    /**
     * Current picker selection. It starts at 400, restoreState replaces it with the stored value,
     * and the picker callback updates it. onClick passes it back to the picker so the last choice
     * reopens.
     */
    private int mSelectedValue = 400;
    private boolean mIsCurrentTime;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_write_nl;
    }

    @Override
    protected boolean isNeedActionBar() {
        return false;
    }

    @Override
    protected void initViews() {
        mContext = getActivity();
        // The host must be a MeasureActivity, otherwise this cast throws ClassCastException; the
        // same holds for every later cast of mContext or mActivity.
        mIsCurrentTime = ((MeasureActivity) mContext).isNewTask;
        if (mPeriodType == null) {
            mPeriodType = "1";
        }
        // Only a new task starts on today's date and makes the time row clickable, so a scheduled
        // task keeps its fixed date.
        if (mIsCurrentTime) {
            Date d = new Date(System.currentTimeMillis());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            mDate = format.format(d);
            mRlTime.setOnClickListener(this);
        } else {
            // A null or empty expireTime becomes "", and a value containing a space keeps only the
            // text before the first space, e.g. "A B" becomes "A".
            mDate = ((MeasureActivity) mContext).expireTime;
            if (mDate == null || mDate.equals("")) {
                mDate = "";
            } else if (mDate.contains(" ")) {
                mDate = mDate.split(" ")[0];
            }
        }

        tv_time.setText(mDate);
        tv_sure.setOnClickListener(this);

        rg_nl.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_day:
                        mPeriodType = "1";//白天
                        break;
                    case R.id.rb_night:
                        mPeriodType = "2";//晚上
                        break;
                }

            }
        });

        // 3000 - 0 + 1 = 3001 entries, covering 0 through 3000 inclusive.
        mNlValues = new Integer[mMaxValue - mMinValue + 1];
        for (int i = 0; i < mNlValues.length; i++) {
            mNlValues[i] = mMinValue + i;
        }

        mRlNl.setOnClickListener(this);

        // This one LayoutParams object is changed and reapplied by onClick and
        // adjustWindowOnScroll: zero margins show the window, and a negative bottom margin hides
        // it.
        mWindowParams = (RelativeLayout.LayoutParams) mLlWindow.getLayoutParams();

        //mPickNum
        mPickNL.setLeftStep(10);
        mPickNL.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {
            @Override
            public void onSelected(PickValueView view, Object left, Object middle, Object right) {
                // The left column's value is cast to int, so the picker must hold Integer data.
                // The text view is updated too because checkAndSubmit parses the text, not
                // mSelectedValue.
                mSelectedValue = (int) left;
                tv_nl.setText(mSelectedValue + "");
            }
        });
        //mPickDate
        mPickDate.setViewType(1);
        mPickDate.setOnSelectedChangeListener(new PickTimeView.TimeChangeListener() {
            @Override
            public void onTimeChanged(PickTimeView view, long time) {
                mDate = DateUtils3.formatDate(time);
                tv_time.setText(mDate);
            }
        });
        mPickDate.setIsCurrentTimeMax(true);

        // Any scroll of the content hides the picker window.
        mRlContent.setOnScrollListner(new ObserverRelativeLayout.ScrollListener() {
            @Override
            public void onScrolled() {
                adjustWindowOnScroll();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                // This only rejects blank text; checkAndSubmit handles zero, non-numeric and
                // over-limit values.
                String trim = tv_nl.getText().toString().trim();
                if ("".equals(trim)) {
                    ToastUtil.show("");
                    return;
                }
                checkAndSubmit();
                break;
            case R.id.writeNL_rlTime:
                mPickNL.setVisibility(View.GONE);
                mPickDate.setVisibility(View.VISIBLE);

                // Zero margins bring the window back after a scroll pushed it down.
                mWindowParams.setMargins(0, 0, 0, 0);
                mLlWindow.setLayoutParams(mWindowParams);
                break;
            case R.id.writeNL_rlNL:
                mPickDate.setVisibility(View.GONE);
                mPickNL.setVisibility(View.VISIBLE);

                mWindowParams.setMargins(0, 0, 0, 0);
                mLlWindow.setLayoutParams(mWindowParams);

                // The picker is refilled with the full range at the current selection, and the
                // text is set at once, so a value shows even if the user never scrolls the picker.
                mPickNL.setSingleData(mNlValues, mSelectedValue);
                tv_nl.setText(mSelectedValue + "");
                break;
        }
    }

    // 检查并提交数据
    private void checkAndSubmit() {
        // A parse failure leaves value at 0, so non-numeric text gets the same empty-or-zero
        // toast. For example, "3001" gets the over-limit toast and "400" is uploaded.
        int value = 0;
        try {
            value = Integer.parseInt(tv_nl.getText().toString());
        } catch (NumberFormatException e) {
            //ignore
        }

        if (value == 0) {
            Toast.makeText(mContext, "尿量值不能为空或0！", Toast.LENGTH_LONG).show();
        } else if (value > 3000) {
            Toast.makeText(mContext, "尿量值不能超过3000！", Toast.LENGTH_LONG).show();
        } else {
            uploadNl(value);
        }
    }

    private void uploadNl(int value) {
        // Success parses info as JSON and opens the success window only when testDataId is
        // non-empty. A JSONException is only printed, and OnFail does nothing here.
        ResponseCallback callback = new ResponseCallback(mContext) {
            @Override
            public void OnSucess(String info, String msg, String code) {
                JSONObject jsonIn;
                try {
                    jsonIn = new JSONObject(info);
                    String testDataId = jsonIn.optString("testDataId");
                    if (testDataId != null && !testDataId.equals("")) {
                        showSaveSuccessWindow();
                    } else {
                        Toast.makeText(context, "", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFail(String msg, String code) {
            }
        };

        // 获取日期。
        mDate = tv_time.getText().toString().trim();

        String planTaskId = ((MeasureActivity) mContext).getPlanTaskId();
        // The arguments are the callback, userId from BaseFragment, the displayed date, the period
        // code, the value as text, a constant "1" and the host's plan task id.
        TestDataRequests.addNlTestData(callback, userId, mDate, mPeriodType, value + "", "1", planTaskId);

    }

    //提交成功后显示保存成功窗口
    private void showSaveSuccessWindow() {
        SaveSuccessWindow window = new SaveSuccessWindow(mContext);
        // 保存本次尿量值并关闭页面
        window.setOnCountdownFinishListener(new SaveSuccessWindow.OnCountdownFinishListener() {
            @Override
            public void onFinish() {
                // Stored under "record_nl" so restoreState preselects this value the next time.
                PrefsUtils.putInt("record_nl", mSelectedValue);
                ((MeasureActivity) mActivity).finish();
            }
        });
        window.requestAddScore(mContext);
    }

    private void adjustWindowOnScroll() {
        // The height is read when the scroll happens, so the negative margin moves the window down
        // by exactly its own current height.
        int height = mLlWindow.getHeight();
        mWindowParams.setMargins(0, 0, 0, -height);
        mLlWindow.setLayoutParams(mWindowParams);
    }

    //加载保存的状态
    @Override
    public void restoreState() {
        PrefsUtils.init(mContext);//先初始化
        // -1 stands for "nothing stored" and maps to the default of 400.
        int nl = PrefsUtils.getInt("record_nl", -1);
        mSelectedValue = (nl == -1 ? 400 : nl);
    }

}
