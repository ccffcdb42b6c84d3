/*
 * Lets the user enter height, weight and a measuring time, then uploads them as a weight record
 * and shows a success window. initData seeds the shared picker state (weightParts, heightCm,
 * measureTime) from the stored user profile and the hosting MeasureActivity, builds the picker
 * value arrays and wires the listeners. Tapping a row shows one picker inside a sliding window,
 * and each picker selection writes back to the shared state and its text view; scrolling the
 * content hides the window again. Saving computes stature and BMI, posts the record, stores the
 * new height and weight in the profile, and then either opens the result screen or only finishes
 * the activity.
 */
package com.lorletor.user.record.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.DateUtils3;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.WeightResultActivity;
import com.lorletor.user.record.bean.WeightResultBean;
import com.lorletor.user.record.view.ObserverRelativeLayout;
import com.lorletor.user.record.view.PickTimeView;
import com.lorletor.user.record.view.PickValueView;
import com.lorletor.user.record.view.SaveSuccessWindow;

import java.math.BigDecimal;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteWeightFragment extends BaseFragment {


    @ViewId(R.id.tv_weight)
    private TextView tv_weight;
    @ViewId(R.id.tv_height)
    private TextView tvHeight;
    @ViewId(R.id.tv_time)
    private TextView tv_time;
    @ViewId(R.id.tv_save)
    private TextView tv_save;
    @ViewId(R.id.writeWeight_pickHeight)
    private PickValueView mPickHeight;
    @ViewId(R.id.writeWeight_pickWeight)
    private PickValueView mPickWeight;
    @ViewId(R.id.writeWeight_pickDateView)
    private PickTimeView mPickDate;
    @ViewId(R.id.writeWeight_rlWeight)
    private RelativeLayout mRlWeight;
    @ViewId(R.id.writeWeight_rlHeight)
    private RelativeLayout mRlHeight;
    @ViewId(R.id.writeWeight_rlTime)
    private RelativeLayout mRlTime;

    @ViewId(R.id.writeWeight_rlContent)
    private ObserverRelativeLayout mRlContent;
    /**
     * Container of the three pickers; it is shown or hidden only by changing its bottom margin
     * through layoutParams.
     */
    @ViewId(R.id.writeWeight_llWindow)
    private LinearLayout mLlWindow;

    /**
     * Left column of the weight picker, the integers 1 to 1000, filled by initWeightValues before
     * any picker can open.
     */
    private Integer[] weightIntegers;
    /**
     * Right column of the weight picker, the single digits 0 to 9, so a picked weight has one
     * decimal place.
     */
    private Integer[] weightDecimals;
    /**
     * Height picker values in whole centimetres, 20 to 250 inclusive, which is 231 entries.
     */
    private Integer[] heightValues;
    /**
     * Shared layout params of mLlWindow: a bottom margin of 0 shows the picker window, and a
     * negative margin equal to its height pushes it out of view.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private final int defaultViewType = 1;
    /**
     * True when the hosting MeasureActivity starts a new task; only then is the time set to now
     * and the time row made clickable.
     */
    private boolean isNewMeasure;
    /**
     * Number of entries in weightIntegers.
     */
    private final int weightCount = 1000;
    private final int minHeight = 20;//身高20cm到250cm;
    private final int maxHeight = 250;//身高20cm到250cm;
    private int[] weightParts = {60,0};//体重整数部分和小数部分.
    private int heightCm = 160;//身高,以cm为单位
    /**
     * Built fresh on each save; the success callback later stores the server's test id in it for
     * the result screen.
     */
    private WeightResultBean resultBean;
    /**
     * Text shown in tv_time; save re-reads it from tv_time, so both the picker value and the
     * preset value reach the request.
     */
    private String measureTime;
    /**
     * Hosting activity, cast to MeasureActivity to read its task fields.
     */
    private Context context;

    @Override
    protected boolean needsToolbar() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_write_weight;
    }

    @Override
    public void initExtra() {
    }

    @Override
    protected void initData() {
        this.context = getActivity();
        // The cast assumes the host is MeasureActivity; any other host throws ClassCastException
        // here.
        isNewMeasure = ((MeasureActivity) context).isNewTask;
        if (isNewMeasure) {
            long currentTime = System.currentTimeMillis();
            Date date = new Date(currentTime);
            measureTime = DateUtils3.formatDate(date.getTime());
            mRlTime.setOnClickListener(this);
        } else {
            // For an existing task the time comes from the activity's expireTime, and everything
            // from the first space on is dropped, so only the part before the space is shown; null
            // or empty shows an empty time.
            measureTime = ((MeasureActivity) context).expireTime;
            if (measureTime == null || measureTime.equals("")) {
                measureTime = "";
            } else {
                if (measureTime.contains(" ")) {
                    measureTime = measureTime.split(" ")[0];
                }
            }
        }
        tv_time.setText(measureTime);

        // A stored height is in metres and is scaled to centimetres, e.g. "1.75" becomes 175,
        // which also becomes the height picker's initial selection.
        if (userInfo.user.userHeight == null || "".equals(userInfo.user.userHeight)) {
            //设置默认选中的身高.
        } else {
            int h;
            try {
                h = (int) new BigDecimal(userInfo.user.userHeight).multiply(new BigDecimal("100"))
                        .doubleValue();
                tvHeight.setText("" + h);
                heightCm = h;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Without a stored weight the default parts {60,0} are shown as 60.0.
        if (userInfo.user.userWeight == null || "".equals(userInfo.user.userWeight)) {
            tv_weight.setText("" + toWeightValue(weightParts));
        } else {
            tv_weight.setText("" + userInfo.user.userWeight);

            // Splits the stored weight at the dot to preselect the picker, e.g. "65.5" gives
            // {65,5}; a value without a dot gets 0 as its decimal part.
            String[] ws = userInfo.user.userWeight.split("\\.");
            if (ws.length == 2) {
                weightParts[0] = Integer.parseInt(ws[0]);
                weightParts[1] = ws[1].startsWith("0") ? 0 : Integer.parseInt(ws[1]);
            } else if (ws.length == 1) {
                weightParts[0] = Integer.parseInt(ws[0]);
                weightParts[1] = 0;
            }
        }

        // Must run before any row is clicked, because onClick hands these arrays to the pickers.
        initWeightValues();

        mRlWeight.setOnClickListener(this);
        mRlHeight.setOnClickListener(this);
        tv_save.setOnClickListener(this);

        // Cached once so the click handlers and onContentScrolled all change the same params
        // object.
        layoutParams = (RelativeLayout.LayoutParams) mLlWindow.getLayoutParams();
        mPickWeight.setUnitLeft(".");

        // Each weight selection updates weightParts and the shown value, e.g. left 72 and right 3
        // shows 72.3.
        mPickWeight.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {
            @Override
            public void onSelected(PickValueView view, Object left, Object right, Object value) {
                weightParts[0] = (Integer) left;
                weightParts[1] = (Integer) right;


                tv_weight.setText("" + toWeightValue(weightParts));
            }
        });

        // Only the left column of the height picker is used, and its value is in centimetres.
        mPickHeight.setOnSelectedChangeListener(new PickValueView.OnSelectedChangeListener() {
            @Override
            public void onSelected(PickValueView view, Object left, Object right, Object value) {
                heightCm = (Integer) left;

                tvHeight.setText("" + heightCm);
            }
        });

        mPickDate.setViewType(defaultViewType);
        // A picked time replaces both measureTime and tv_time; the picker can only be opened when
        // the time row listener was set for a new measure.
        mPickDate.setOnSelectedChangeListener(new PickTimeView.TimeChangeListener() {
            @Override
            public void onTimeChanged(PickTimeView view, long timeMillis) {
                measureTime = DateUtils3.formatDate(timeMillis);
                tv_time.setText(measureTime);
            }
        });

        // Any scroll of the content area hides the picker window through onContentScrolled.
        mRlContent.setOnScrollListner(new ObserverRelativeLayout.ScrollListener() {
            @Override
            public void onScrolled() {
                onContentScrolled();
            }
        });
    }

    /**
     * Each row shows its own picker, hides the other two and resets the window's bottom margin to
     * 0 to bring it into view; the weight and height pickers are reloaded with the current
     * selection each time, so they reopen at the last value.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.writeWeight_rlWeight:
                //体重
                mPickWeight.setVisibility(View.VISIBLE);
                mPickHeight.setVisibility(View.GONE);
                mPickDate.setVisibility(View.GONE);
                layoutParams.setMargins(0, 0, 0, 0);
                mLlWindow.setLayoutParams(layoutParams);
                mPickWeight.setDoubleData(weightIntegers, weightParts[0], weightDecimals, weightParts[1]);
                break;
            case R.id.writeWeight_rlHeight:
                //身高
                mPickWeight.setVisibility(View.GONE);
                mPickDate.setVisibility(View.GONE);
                mPickHeight.setVisibility(View.VISIBLE);
                layoutParams.setMargins(0, 0, 0, 0);
                mLlWindow.setLayoutParams(layoutParams);
                mPickHeight.setSingleData(heightValues, heightCm);
                break;
            case R.id.writeWeight_rlTime:
                //测量时间
                mPickHeight.setVisibility(View.GONE);
                mPickWeight.setVisibility(View.GONE);
                mPickDate.setVisibility(View.VISIBLE);
                layoutParams.setMargins(0, 0, 0, 0);
                mLlWindow.setLayoutParams(layoutParams);
                break;
            case R.id.tv_save:
                //保存
                String height = tvHeight.getText().toString().trim();
                String weight=tv_weight.getText().toString().trim();
                // Only the height text is validated before saving; an empty value or "0" stops the
                // save with a message.
                if (height == null || height.equals("") || height.equals("0")) {
                    Toast.makeText(context, "身高值不能为空或0！", Toast.LENGTH_LONG)
                            .show();
                } else {
                    save();
                }
                break;
        }
    }

    /**
     * Builds the result from the picker state rather than the text views, then posts measureTime,
     * stature, weight, the stored user id and the activity's plan task id.
     */
    private void save() {
        ResponseCallback callback = new ResponseCallback(context) {
            @Override
            public void OnSucess(String result, String msg, String extra) {
                // On success the profile is updated first, with the height back in metres (175
                // gives "1.75"), so the next visit to this screen starts from these values.
                try {
                    userInfo.user.userHeight = heightCm / (double) 100 + "";
                    userInfo.user.userWeight = toWeightValue(weightParts) + "";
                    UserInfoManager.setUserInfo(userInfo);

                    JSONObject responseObj = new JSONObject(result);
                    // The server's testDataId is kept on resultBean for the result screen.
                    resultBean.testId = responseObj.optString("testDataId");

                    String isContinued = responseObj.optString("YQService");
                    // YQService "Y" leads to the result screen after the success window's
                    // countdown; any other value only closes the activity once the countdown ends.
                    if (isContinued != null && "Y".equals(isContinued)) {
                        showResultWindow();
                    } else {
                        SaveSuccessWindow addScoreWindow = new SaveSuccessWindow(context);
                        addScoreWindow.setOnCountdownFinishListener(new SaveSuccessWindow.OnCountdownFinishListener() {
                            @Override
                            public void onFinish() {
                                MeasureActivity activity = (MeasureActivity) WriteWeightFragment.this.activity;
                                activity.finish();
                            }
                        });
                        addScoreWindow.requestAddScore(((Activity) context));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFail(String statusCode, String msg) {
                Toast.makeText(context, "上传失败，请重试！", Toast.LENGTH_LONG)
                        .show();
            }
        };
        resultBean = new WeightResultBean();

        resultBean.stature = heightCm / (double) 100;
        resultBean.weight = toWeightValue(weightParts);
        double heightMeter = resultBean.stature;
        Double bmiDouble = resultBean.weight / (heightMeter * heightMeter);
        // BMI is truncated to two decimals: for 60.0 kg and 160 cm, stature is 1.6, 60 / 2.56 =
        // 23.4375, times 100 cast to int gives 2343, so bmi is 23.43.
        resultBean.bmi = (((int) (bmiDouble * 100)) / ((double) 100));

        measureTime = tv_time.getText().toString().trim();

        String planTaskId = ((MeasureActivity) context).getPlanTaskId();
        TestDataRequests.addWeightTestData(callback, measureTime, resultBean.stature,
                resultBean.weight, (UserInfoManager.getUserInfo().user.userId + ""), planTaskId, "1");
    }

    /**
     * The isAdded check skips the window and the navigation when the fragment is no longer
     * attached by the time the response arrives, because starting an activity from a detached
     * fragment throws.
     */
    protected void showResultWindow() {
        //点击成功后跳转结果页面
        if (this.isAdded()) {
            SaveSuccessWindow addScoreWindow = new SaveSuccessWindow(context);
            addScoreWindow.setOnCountdownFinishListener(new SaveSuccessWindow.OnCountdownFinishListener() {
                @Override
                public void onFinish() {
                    Intent intent = new Intent(context, WeightResultActivity.class);
                    intent.putExtra("testId", resultBean.testId);
                    startActivity(intent);
                    MeasureActivity activity = (MeasureActivity) WriteWeightFragment.this.activity;
                    activity.finish();
                }
            });
            addScoreWindow.requestAddScore(((Activity) context));
        }
    }

    /**
     * Pushes the window below its parent's bottom edge by giving it a negative bottom margin equal
     * to its own current height.
     */
    private void onContentScrolled() {
        int h = mLlWindow.getHeight();
        layoutParams.setMargins(0, 0, 0, -h);
        mLlWindow.setLayoutParams(layoutParams);
    }

    /**
     * Joins the two parts as text and parses that, e.g. {72,3} gives "72.3", which is 72.3, and
     * {65,25} gives 65.25; when the array does not have length 2 the result is 0.
     */
    public double toWeightValue(int[] weightParts) {//体重整数部分+小数部分 得到一个以kg为单位的小数值.
        double resu = 0d;
        if (weightParts.length == 2) {
            String weight = weightParts[0] + "." + weightParts[1];
            try {
                resu = Double.parseDouble(weight);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return resu;
    }

    /**
     * Fills the three picker arrays; the height values start at 20 to match minHeight, so index 0
     * holds 20 and the last index, 230, holds 250.
     */
    private void initWeightValues() {
        //体重：数字范围是 1-1000
        weightIntegers = new Integer[weightCount];
        for (int i = 0; i < weightIntegers.length; i++) {
            weightIntegers[i] = i + 1;
        }
        //小数部分: 0-9;
        weightDecimals = new Integer[10];
        for (int i = 0; i < weightDecimals.length; i++) {
            weightDecimals[i] = i;
        }

        //身高多少cm;
        heightValues = new Integer[maxHeight - minHeight + 1];
        for (int i = 0; i < heightValues.length; i++) {
            heightValues[i] = i + 20;
        }
    }
}
