/*
 * Collects a body temperature, as a whole part from 3 to 42 plus one decimal digit, together with
 * a date-time, and uploads it for the host MeasureActivity's plan task. initViews sets the
 * starting time from the host's isNewTask and expireTime, builds the picker arrays, and wires a
 * bottom window that shows either the two-column value picker or the time picker; scrolling hides
 * that window. The confirm view calls submitTemperature. If the response carries a count, a retry
 * dialog appears first; otherwise a SaveSuccessWindow opens. When the window's countdown ends,
 * TemperatureResultActivity opens with the returned testDataId and the host closes. mBean carries
 * that id from the response callback to the countdown.
 */
package com.lorletor.user.record.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.TemperatureResultActivity;
import com.lorletor.user.record.bean.TemperatureBean;
import com.lorletor.user.record.view.ObserverRelativeLayout;
import com.lorletor.user.record.view.PickTimeView;
import com.lorletor.user.record.view.PickValueView;
import com.lorletor.user.record.view.SaveSuccessWindow;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteTemperatrueFragment extends BaseFragment {
    @ViewId(R.id.writeTemperature_tv_time)
    private TextView tv_time;
    @ViewId(R.id.writeTemperature_tv_twUnit)
    private TextView tvTWUnit;
    @ViewId(R.id.writeTemperature_tv_result)
    private TextView tvTW;
    @ViewId(R.id.writeTemperature_tv_wayName)
    private TextView tvWayName;
    @ViewId(R.id.writeTemperature_tv_sure)
    private TextView tv_sure;
    @ViewId(R.id.writeTemperature_rlTW)
    private RelativeLayout mRlTW;
    @ViewId(R.id.writeTemperature_rlTime)
    private RelativeLayout mRlTime;
    @ViewId(R.id.writeTemperature_rlWay)
    private RelativeLayout mRlWay;
    @ViewId(R.id.writeTemperature_rlContent)
    private ObserverRelativeLayout mRlContent;
    @ViewId(R.id.writeTemperature_llWindow)
    private LinearLayout mLlWindow;
    @ViewId(R.id.writeTemperature_pickXL)
    private PickValueView mPickNumXL;
    @ViewId(R.id.writeTemperature_pickXY)
    private PickValueView mPickNumTW;
    @ViewId(R.id.writeTemperature_pickTimeView)
    private PickTimeView mPickTime;
    /**
     * Shared by onClick and adjustWindowOnScroll: zero margins show the window, and a margin of
     * minus its height hides it.
     */
    RelativeLayout.LayoutParams mWindowParams;

    private String mDate;
    private boolean mIsCurrentTime;

    private TemperatureBean mBean;
    private Context mContext;
    /**
     * -1 means the last response had no "count" field.
     */
    private int mCount = -1;
    /**
     * Holds "prevWariningKpiCode" from the response, using the key's spelling as sent by the
     * server.
     */
    private String mPrevWarningKpiCode;

    final int mMinIntegerValue = 3;
    final int mMaxTemp = 42;

    Integer[] mTempValues;
    Integer[] mDecimalValues;
    /**
     * With these defaults, the display and picker start at 36.0 when the row is first tapped.
     */
    int mIntegerPart = 36;
    int mDecimalPart = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_write_temperature;
    }

    @Override
    protected boolean isNeedActionBar() {
        return false;
    }

    @Override
    protected void initViews() {
        mContext = getActivity();
        mIsCurrentTime = ((MeasureActivity) mContext).isNewTask;
        // Only a new task starts at the current date-time and makes the time row clickable;
        // otherwise expireTime is shown unchanged.
        if (mIsCurrentTime) {
            Date d = new Date(System.currentTimeMillis());
            mDate = DateUtils3.formatDateTime(d.getTime());
            mRlTime.setOnClickListener(this);
        } else {
            mDate = ((MeasureActivity) mContext).expireTime;
        }
        tv_time.setText(mDate);

        // 42 - 3 + 1 = 40 entries, holding the whole parts 3 through 42.
        mTempValues = new Integer[mMaxTemp - mMinIntegerValue + 1];
        mDecimalValues = new Integer[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

        // 初始化体温整数位的值
        for (int i = 0; i < mTempValues.length; i++) {
            mTempValues[i] = mMinIntegerValue + i;
        }

        mRlTW.setOnClickListener(this);
        mRlWay.setOnClickListener(this);
        tv_sure.setOnClickListener(this);

        mRlContent.setOnScrollListner(new ObserverRelativeLayout.ScrollListener() {
            @Override
            public void onScrolled() {
                adjustWindowOnScroll();
            }
        });

        mWindowParams = (RelativeLayout.LayoutParams) mLlWindow.getLayoutParams();
        mPickNumTW.setLabels(null, null, null);
        mPickNumTW.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {
            @Override
            public void onSelected(PickValueView view, Object left, Object middle, Object right) {
                // Both columns are cast to int, so the picker must hold Integer data. For example,
                // 37 and 5 display "37.5 ", and trim later removes the trailing space.
                mIntegerPart = (int) left;
                mDecimalPart = (int) middle;
                tvTW.setText(left + "." + middle + " ");
            }
        });
        mPickTime.setViewType(2);
        mPickTime.setOnSelectedChangeListener(new PickTimeView.TimeChangeListener() { //pickTime
            @Override
            public void onTimeChanged(PickTimeView view, long time) {
                mDate = DateUtils3.formatDateTime(time);
                tv_time.setText(mDate);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.writeTemperature_rlTW:
                mPickNumXL.setVisibility(View.GONE);
                mPickTime.setVisibility(View.GONE);
                mPickNumTW.setVisibility(View.VISIBLE);

                mWindowParams.setMargins(0, 0, 0, 0);
                mLlWindow.setLayoutParams(mWindowParams);

                // Both columns are refilled at the current parts so reopening keeps the last
                // choice, and the text is set at once, e.g. "36.0 " with the defaults.
                mPickNumTW.setDoubleData(mTempValues, mIntegerPart, mDecimalValues, mDecimalPart);
                //体温需要显示小数点
                mPickNumTW.setmIsNeedPoint(true);
                tvTW.setText(mIntegerPart + "." + mDecimalPart + " ");
                break;
            case R.id.writeTemperature_rlTime:
                mPickNumXL.setVisibility(View.GONE);
                mPickNumTW.setVisibility(View.GONE);
                mPickTime.setVisibility(View.VISIBLE);

                mWindowParams.setMargins(0, 0, 0, 0);
                mLlWindow.setLayoutParams(mWindowParams);
                break;
            case R.id.writeTemperature_tv_sure:
                // This only rejects blank text. The uploaded value is built from mIntegerPart and
                // mDecimalPart, not from this text.
                String trim = tvTW.getText().toString().trim();
                if ("".equals(trim)) {
                    ToastUtil.show("");
                    return;
                }
                submitTemperature();
                break;
        }
    }

    private void submitTemperature() {
        // Only the success path is overridden here. mBean is created before the branch so that
        // both the dialog path and the direct path can read its testId later.
        SimpleResponseCallback callback = new SimpleResponseCallback(mActivity) {

            @Override
            protected void handleSuccess(String info, String msg, String code) {
                try {
                    mBean = new TemperatureBean();
                    JSONObject jsonIn = new JSONObject(info);
                    mBean.testId = jsonIn.optString("testDataId");
                    // 返回了 count 时提示再次测量，否则显示保存成功窗口
                    mCount = jsonIn.optInt("count", -1);
                    mPrevWarningKpiCode = jsonIn.optString("prevWariningKpiCode");
                    if (mCount != -1) {
                        showRetryDialog();
                    } else {
                        showSaveSuccessWindow();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        String planTaskId = ((MeasureActivity) mContext).getPlanTaskId();
        // The date is re-read from the displayed text so the upload uses exactly what the user
        // sees.
        mDate = tv_time.getText().toString().trim();
        String testType = "1";

        // For example, parts 37 and 5 are sent as "37.5" with test type "1".
        TestDataRequests.addTemperatureTestData(callback, mDate, mIntegerPart + "." + mDecimalPart, userId, planTaskId, testType);
    }

    private void showSaveSuccessWindow() {
        // Skips the window when the fragment is no longer attached, since the countdown's
        // startActivity call needs an attached fragment.
        if (isAdded()) {
            SaveSuccessWindow window = new SaveSuccessWindow(mContext);
            window.setOnCountdownFinishListener(new SaveSuccessWindow.OnCountdownFinishListener() {
                @Override
                public void onFinish() {
                    Intent intent = new Intent(mContext, TemperatureResultActivity.class);
                    // mBean was set in handleSuccess before any path reaches this window, so its
                    // testId is available here.
                    intent.putExtra("testId", mBean.testId);
                    startActivity(intent);
                    ((MeasureActivity) mActivity).finish();
                }
            });
            window.requestAddScore((Activity) mContext);
        }
    }

    // 提示再次测量的对话框
    protected void showRetryDialog() {
        // The positive button only closes the dialog, leaving the user on this screen to measure
        // again. The negative button goes on to the save-success window.
        new AlertDialog.Builder(mContext).setTitle("")
                .setMessage("\u8bf7\u518d\u6b21\u8fdb\u884c\u6d4b\u91cf")
                .setPositiveButton("", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showSaveSuccessWindow();
                    }
                }).show();
    }

    private void adjustWindowOnScroll() {
        // The height is read at scroll time, so the window moves down by exactly its own current
        // height.
        int height = mLlWindow.getHeight();
        mWindowParams.setMargins(0, 0, 0, -height);
        mLlWindow.setLayoutParams(mWindowParams);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void restoreState() {
    }

}
