/*
 * Lets the user type a heart rate and, for a new task, pick a measuring time, then uploads the
 * value and shows a success window before opening the heart-rate result. initData takes the time
 * either from now or from the hosting MeasureActivity and wires the time picker, which writes back
 * into measureTime and tv_time. The confirm button validates the rate and the time and then calls
 * submitHeartRate, which uses isSaving to block duplicate uploads until the server answers.
 */
package com.lorletor.user.record.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.view.PickTimeView;
import com.lorletor.user.record.view.SaveSuccessWindow;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteXLFragment extends BaseFragment {

    @ViewId(R.id.writeXl_pickTimeView)
    private PickTimeView mPickTime;
    @ViewId(R.id.writeXl_llWindow)
    private LinearLayout mLlWindow;
    @ViewId(R.id.tv_sure)
    private TextView tv_sure;
    @ViewId(R.id.et_heartRate)
    private EditText et_heartRate;
    @ViewId(R.id.tv_time)
    private TextView tv_time;
    @ViewId(R.id.rl_time)
    private RelativeLayout rl_time;
    /**
     * The bottom margin of mLlWindow is set to 0 through these params to show the time picker
     * window.
     */
    private RelativeLayout.LayoutParams layoutParams;

    private String measureTime;
    /**
     * Trimmed text of the heart-rate field, sent unchanged to the server once it passes
     * validation.
     */
    private String heartRateText;
    private InputMethodManager inputMethodManager;
    /**
     * True for a new task; only then is the time row clickable.
     */
    private boolean isToday;
    /**
     * Set while an upload is pending and cleared in both callbacks, so repeated taps send a single
     * request.
     */
    private boolean isSaving = false;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_write_xl;
    }

    @Override
    protected void initData() {
        // Kept to hide the soft keyboard before the picker opens or a save starts.
        inputMethodManager = (InputMethodManager) (activity.getSystemService(Context.INPUT_METHOD_SERVICE));

        isToday = ((MeasureActivity) activity).isNewTask;
        if (isToday) {
            long currentTime = System.currentTimeMillis();
            Date date = new Date(currentTime);
            measureTime = DateUtils3.formatDateTime(date.getTime());
            rl_time.setOnClickListener(this);
        } else {
            // For an existing task the activity's expireTime is shown unchanged.
            measureTime = ((MeasureActivity) activity).expireTime;
        }
        tv_time.setText(measureTime);

        tv_sure.setOnClickListener(this);
        layoutParams = (RelativeLayout.LayoutParams) mLlWindow.getLayoutParams();
        mPickTime.setViewType(2);
        mPickTime.setOnSelectedChangeListener(new PickTimeView.TimeChangeListener() {
            @Override
            public void onTimeChanged(PickTimeView view, long timeMillis) {
                measureTime = DateUtils3.formatDateTime(timeMillis);
                tv_time.setText(measureTime);
            }
        });

    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected boolean needsToolbar() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_time:
                // Flag 2 is InputMethodManager.HIDE_NOT_ALWAYS; the keyboard is closed so it does
                // not cover the picker.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 2);
                mPickTime.setVisibility(View.VISIBLE);
                layoutParams.setMargins(0, 0, 0, 0);
                mLlWindow.setLayoutParams(layoutParams);
                break;
            case R.id.tv_sure:
                //保存数据
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 2);
                heartRateText = et_heartRate.getText().toString().trim();
                // An empty field only shows a prompt and sends nothing.
                if (heartRateText == null || heartRateText.length() <= 0) {
                    ToastUtil.show("请输入心率！");
                } else {
                    // The value stays -1 when the text is not an integer, so input such as "7a"
                    // falls through to the 1-200 message.
                    int heartRate = -1;
                    try {
                        heartRate = Integer.parseInt(heartRateText);
                    } catch (NumberFormatException e) {
                    }
                    if (heartRate >= 1 && heartRate <= 200) {
                        try {
                            // The time is re-read from tv_time and must parse as yyyy-MM-dd
                            // HH:mm:ss; a time after now stops here without uploading, while text
                            // that fails to parse is only logged and the upload still goes ahead.
                            measureTime = tv_time.getText().toString().trim();
                            SimpleDateFormat  s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            long millis = s.parse(measureTime).getTime();
                            long currentTime = new Date().getTime();
                            if (millis > currentTime) {
                                ToastUtil.show("对不起，测量时间不能超过当前时间！");
                                break;
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        submitHeartRate();
                    } else {
                        ToastUtil.show("请输入1-200的心率值！");
                    }
                }
                break;
        }
    }

    /**
     * Does nothing while a previous upload is still pending.
     */
    private void submitHeartRate() {
        if(!isSaving) {
            isSaving=true;
            ResponseCallback callback = new ResponseCallback(activity) {
                @Override
                public void OnSucess(String result, String msg, String extra) {
                    isSaving = false;
                    try {
                        JSONObject responseObj = new JSONObject(result);
                        String testId = responseObj.optString("testDataId");
                        // An empty testDataId counts as a failed add even though the request
                        // itself succeeded.
                        if (testId != null && !testId.equals("")) {
                            showSaveSuccess(testId);
                        } else {
                            Toast.makeText(context, "添加数据失败，请重试！", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void OnFail(String statusCode, String msg) {
                    isSaving = false;
                    // Shows the server's message only when it is non-empty.
                    if (msg != null && msg.length() > 0) {
                        ToastUtil.show(msg);
                    }
                }
            };
            String planTaskId = ((MeasureActivity) activity).getPlanTaskId();
            // userId comes from the base fragment, and the rate is sent as the trimmed text.
            TestDataRequests.addXlTestData(callback, userId, measureTime, heartRateText, "1", planTaskId);
        }
    }

    /**
     * Once the window's countdown ends, opens the heart-rate result for testId and then finishes
     * the hosting activity.
     */
    private void showSaveSuccess(final String testId) {
        SaveSuccessWindow addScoreWindow = new SaveSuccessWindow(activity);
        addScoreWindow.setOnCountdownFinishListener(new SaveSuccessWindow.OnCountdownFinishListener() {
            @Override
            public void onFinish() {

                Navigator.openXlResult(activity, testId);
                MeasureActivity activity = (MeasureActivity) WriteXLFragment.this.activity;
                activity.finish();
            }
        });
        addScoreWindow.requestAddScore(activity);
    }
}
