/*
 * Fetches one test record by the "testId" extra and shows its values, result text and optional
 * survey link. init reads the extras and calls loadResult, and the response then passes through
 * parseResult into an XYangBean and on to bindResult, which fills the views. positionMarker then
 * slides the value label over the progress image in one of five positions picked by the integer
 * value. The "isWrite" extra (default true) controls both the header's right label and whether the
 * survey row appears; tapping that row opens a web view.
 */
package com.lorletor.user.record;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.record.bean.XYangBean;

import org.json.JSONException;
import org.json.JSONObject;

public class XYangResultActivity extends BaseActivity {

    @ViewId(R.id.iv_progress)
    private ImageView iv_progress;
    @ViewId(R.id.tv_value)
    private TextView tv_value;
    @ViewId(R.id.tv_xyang_value)
    private TextView tv_xyang_value;
    @ViewId(R.id.tv_mb_value)
    private TextView tv_mb_value;
    @ViewId(R.id.tv_result)
    private TextView tv_result;
    @ViewId(R.id.tv_test_time)
    private TextView tv_time;
    @ViewId(R.id.ll_value)
    private LinearLayout ll_value;
    @ViewId(R.id.rl_wenzhen)
    private RelativeLayout rl_wenzhen;
    @ViewId(R.id.ll_wenzhen)
    private LinearLayout ll_wenzhen;
    @ViewId(R.id.tv_wenzhen)
    private TextView tv_wenzhen;

    /**
     * Read from the "isWrite" extra and defaults to true when the extra is absent.
     */
    private boolean isWritable;

    private XYangBean result;
    /**
     * Assigned in init before loadResult, which passes it to the request callback.
     */
    private Context context;

    private String testId;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_xyang_result;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        context = this;
        testId = getIntent().getStringExtra("testId");
        isWritable = getIntent().getBooleanExtra("isWrite",true);
        viewHeadBar.setTitle("");
        // The right header label is set only for writable views, while onClickRight itself always
        // opens the record history.
        if (isWritable) viewHeadBar.setRightTextView("");

        loadResult();
    }

    @Override
    protected void onClickRight() {
        Navigator.openRecordHistory(this, userId, "");
    }

    @Override
    protected void initData() {

    }

    private void loadResult(){
        // OnFail does nothing, so a failed request leaves the screen empty.
        TestDataRequests.getUserTestDataById(new ResponseCallback(context) {
            @Override
            public void OnSucess(String result, String thisMsg, String showPage) {
                parseResult(result);
            }

            @Override
            public void OnFail(String msg, String thisMsg) {
            }
        },testId);
    }

    protected void parseResult(String resultStr){

        result = new XYangBean();

        try {
            JSONObject jsonObject = new JSONObject(resultStr);

            JSONObject jsonDataDets = jsonObject.optJSONObject("dataDets");
            // A missing "dataDets" object becomes an empty one, so the reads below yield empty
            // strings and zero instead of throwing.
            if (jsonDataDets == null)
                jsonDataDets = new JSONObject();

            // The same key is read twice, once as text for display and once as an int for placing
            // the marker.
            result.bloodOxygenVal = jsonDataDets.optString("");
            result.bloodOxygenVal_int = jsonDataDets.optInt("");
            result.pulseRate = jsonDataDets.optString("PULSE_RATE");
            result.piVal = jsonDataDets.optString("PI_VAL");

            result.testId = jsonObject.optString("testDataId");
            result.testTime = jsonObject.optString("testTime");
            result.testResult = jsonObject.optString("userAlertResult");
            result.surveyId = jsonObject.optString("surveyId");
            result.surveyMoudleName = jsonObject.optString("surveyMoudleName");

            // Views are bound only after a successful parse; a JSONException leaves them as they
            // were.
            bindResult();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void bindResult() {
        tv_time.setText(result.testTime);
        tv_value.setText(result.bloodOxygenVal + "%");
        tv_mb_value.setText(result.pulseRate);
        // A missing or empty PI value is shown as "---".
        if(result.piVal == null || result.piVal.equals("")) {
            tv_xyang_value.setText("---");
        } else {
            tv_xyang_value.setText(result.piVal);
        }
        tv_result.setText(result.testResult);
        positionMarker(result.bloodOxygenVal_int);

        if(!TextUtils.isEmpty(result.surveyId) && isWritable){
            tv_wenzhen.setText(result.surveyMoudleName);
            rl_wenzhen.setOnClickListener(this);
            ll_wenzhen.setVisibility(View.VISIBLE);
        } else {
            ll_wenzhen.setVisibility(View.GONE);
        }
    }

    private void positionMarker(int rate){

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The formulas below assume the progress image is horizontally centered, so (screenWidth -
        // processWidth) / 2 is its left edge.
        int screenWidth = dm.widthPixels;

        int processWidth = measureWidth(iv_progress);
        int grapWidth = measureWidth(ll_value);

        int left = 0;

        // Values below 0 pin the label to the left edge, values above 300 pin it to the right
        // edge, and the three middle ranges center it at 1/6, 3/6 or 5/6 of the bar. Example: with
        // screenWidth 1080, processWidth 900, grapWidth 120 and rate 95, left = 90 + 450 - 60 =
        // 480.
        if (rate < 0) {
            left = 0;
        } else if (rate <= 90) {
            left = (screenWidth - processWidth )/2 + getOneSixth(processWidth) - grapWidth/2;
        } else if (rate <= 100) {
            left = (screenWidth - processWidth)/2 + getThreeSixth(processWidth) - grapWidth/2;
        } else if (rate <= 300) {
            left = (screenWidth - processWidth)/2 + getFiveSixth(processWidth) - grapWidth/2;
        } else {
            left = screenWidth - grapWidth;
        }

        // New params replace the label's old ones, keep wrap-content size and set only the left
        // margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(left,0,0,0);
        ll_value.setLayoutParams(layoutParams);
    }

    private int getOneSixth(int value) {
        // Multiplying before the integer division keeps precision, e.g. 100 * 1 / 6 = 16, whereas
        // 100 / 6 * 1 would also be 16 but 100 * 5 / 6 = 83 rather than 80.
        return value * 1 / 6;
    }

    private int getThreeSixth(int value) {
        return value * 3 / 6;
    }

    private int getFiveSixth(int value) {
        return value * 5 / 6;
    }

    private int measureWidth(View view) {
        int width;

        // An UNSPECIFIED spec measures the view's natural size, so this works even if no layout
        // pass has happened yet.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        width = view.getMeasuredWidth();
        return width;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_wenzhen :
                // The first appended parameter starts with "&", so SURVEY_URL is used as a URL
                // that already has a query string; surveyId is sent as recordId together with the
                // current userId.
                String wenzhenUrl = ApiConfig.SURVEY_URL + "&recordId=" + result.surveyId + "&userId=" + userId;
                Navigator.openWebView(thisContext, wenzhenUrl, "");
                break;
        }
    }
}
