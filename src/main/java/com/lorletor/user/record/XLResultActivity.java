/*
 * Shows one heart-rate measurement: init reads the test id and the isWrite flag from the Intent,
 * initData fetches that record, loadResult copies its JSON fields into the activity's fields, and
 * showResult pushes them into the views. positionMark moves the marker along a gradient bar, and
 * the survey row is shown only when a survey id exists and isWrite is true. The right title button
 * opens the history list, and a tap on the survey row opens the survey detail page in a WebView.
 */
package com.lorletor.user.record;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.SimpleResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心率测量结果页面
 */
public class XLResultActivity extends BaseActivity {
    @ViewId(R.id.iv_heart_progress)
    private ImageView iv_heart_progress;
    @ViewId(R.id.ll_mark)
    private LinearLayout ll_mark;
    @ViewId(R.id.tv_rate)
    private TextView tv_rate;
    @ViewId(R.id.tv_time)
    private TextView tv_time;
    @ViewId(R.id.tv_result)
    private TextView tv_result;
    @ViewId(R.id.ll_wenzhen)
    private LinearLayout ll_wenzhen;
    @ViewId(R.id.tv_wenzhen)
    private TextView tv_wenzhen;
    @ViewId(R.id.rl_wenzhen)
    private RelativeLayout rl_wenzhen;
    /**
     * Defaults to true when the Intent omits it, and gates both the history button and the survey
     * row.
     */
    private boolean isWrite;
    private String userAlertResult;
    private String surveyId;
    private String surveyModuleName;
    private String testTime;
    private int xlSubValue;
    private String testId;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_xlresult;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        testId = getIntent().getStringExtra("testId");
        // With the default true, a caller that passes nothing gets the history button and may get
        // the survey row.
        isWrite = getIntent().getBooleanExtra("isWrite", true);
        viewHeadBar.setTitle("测量结果");
        if (isWrite) {
            viewHeadBar.setRightTextView("历史记录");
        }


    }


    @Override
    protected void initData() {
        // The response is handled only on success, through loadResult; no failure handling is
        // added here.
        TestDataRequests.getUserTestDataByIdOther(new SimpleResponseCallback() {
            @Override
            protected void handleSuccess(String appData, String dataState, String message) {
                loadResult(appData);
            }
        }, testId);

    }

    /**
     * Reads fields with optString/optInt, so absent keys give "" or 0 rather than throwing; only a
     * malformed appData string reaches the catch, and then nothing is shown.
     */
    protected void loadResult(String appData) {


        try {
            JSONObject result = new JSONObject(appData);
            testTime = result.optString("testTime");//测量日期
            surveyId = result.optString("surveyId");//问诊结果Id
            surveyModuleName = result.optString("surveyMoudleName");//问诊模块名称
            JSONObject detJson = result.optJSONObject("dataDets");//详情
            xlSubValue = detJson.optInt("XL_SUB");//结果
            userAlertResult = result.optString("userAlertResult");//提示信息

            // Must run after every field above is set, because showResult reads them all.
            showResult();//展示数据
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 展示数据
     */
    private void showResult() {
        tv_rate.setText(xlSubValue + "");
        tv_time.setText(testTime);//测量日期
        positionMark(xlSubValue);//标记的位置

        tv_result.setText(userAlertResult);//提示信息

        // Both conditions are needed: an empty surveyId hides the row even when isWrite is true.
        if (!TextUtils.isEmpty(surveyId) && isWrite) {
            tv_wenzhen.setText(surveyModuleName);
            // The listener is attached only in this branch, so a hidden row never routes clicks to
            // onClick.
            rl_wenzhen.setOnClickListener(this);
            ll_wenzhen.setVisibility(View.VISIBLE);
        } else {
            ll_wenzhen.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onClickRight() {
        Navigator.openRecordHistory(XLResultActivity.this, userId, "XL");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rl_wenzhen://点击问诊布局
                //打开webView显示问诊结果
                String url = ApiConfig.SURVEY_DETAIL_URL + "&recordId=" + surveyId + "&userId=" + userId;
                Navigator.openWebView(thisContext, url, "详情");
                break;
        }
    }

    /**
     * 定位测试后，展示值对应的位置
     */
    private void positionMark(int subValue) {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // This is the laid-out width, unlike measureWidth, which measures the marker with no size
        // limit.
        int iv_width = iv_heart_progress.getWidth();
        int mark_width = measureWidth(ll_mark);//测量内容宽度

        //iv_heart_progress是居中的，subValue/200是数值在渐变条的位置
        int margin = subValue * iv_width / 200 + (screenWidth - iv_width) / 2 - mark_width / 2;

        // Values from 0 to 200 snap to one of three fixed points (30, 80 or 150 out of 200) and
        // set the matching icon. Above 200 the proportional margin from the line above is kept,
        // with no icon change. Example: screen 1080, bar 900, marker 120, value 75 gives
        // 900*80/200 + 90 - 60 = 390.
        if (subValue < 60) {
            margin = iv_width * 30 / 200 + (screenWidth - iv_width) / 2 - mark_width / 2;
            ll_mark.setBackgroundResource(R.drawable.icon_33);
        } else if (subValue < 100) {
            margin = iv_width * 80 / 200 + (screenWidth - iv_width) / 2 - mark_width / 2;
            ll_mark.setBackgroundResource(R.drawable.icon_30);
        } else if (subValue <= 200) {
            margin = iv_width * 150 / 200 + (screenWidth - iv_width) / 2 - mark_width / 2;
            ll_mark.setBackgroundResource(R.drawable.icon_34);
        }

        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // Only the left margin is set, so the new LayoutParams replace any earlier ones, and the
        // marker's horizontal place rests on this value alone.
        parms.setMargins(margin, 0, 0, 0);

        ll_mark.setLayoutParams(parms);

    }

    /**
     * 测量view宽度
     */
    private int measureWidth(View view) {

        // UNSPECIFIED specs let the view report its natural content size, even before it has been
        // laid out.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int height = view.getMeasuredHeight();
        int width = view.getMeasuredWidth();
        return width;
    }
}
