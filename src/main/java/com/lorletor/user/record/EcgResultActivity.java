/*
 * Shows one ECG test result. init reads the test id and binds the views, initData fetches the
 * record by that id, and parseResult fills the fields that refreshViews puts on screen. The heart
 * rate places a marker over a progress image, and the symptoms and an optional questionnaire link
 * are shown. When the view button is tapped, the parsed waveform and values are handed to
 * EcgViewActivity. All state lives in instance fields written by the request callback, so the
 * click handlers see data only after a response has been parsed.
 */
package com.lorletor.user.record;

import android.content.Intent;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcgResultActivity extends BaseActivity implements View.OnClickListener {

    private String testId;
    private TextView rateText;
    private TextView resultText;
    private TextView timeText;
    private ImageView heartProgress;
    private LinearLayout markLayout;

    private TextView ecgViewButton;

    private String testTime;

    private int rate;
    private int rr;
    private int qrs;
    private int hz;
    /**
     * Holds the samples from the first bitMapDatas entry, each parsed as an int and narrowed to 16
     * bits. They are passed on unchanged to EcgViewActivity.
     */
    private short[] waveData;
    private String[] symptoms;

    private String surveyId;
    private String surveyModuleName;
    @ViewId(R.id.ll_wenzhen)
    private LinearLayout ll_wenzhen;
    @ViewId(R.id.tv_wenzhen)
    private TextView tv_wenzhen;
    @ViewId(R.id.rl_wenzhen)
    private RelativeLayout rl_wenzhen;
    /**
     * Comes from the isWrite extra and is true when the extra is absent. False hides the history
     * button and the questionnaire row.
     */
    private boolean isWrite;

    /**
     * Missing keys fall back to the opt defaults: an absent dataDets becomes an empty object, so
     * rate, RR, QRS and hz all become 0. Only a malformed top-level string reaches the catch,
     * which leaves every field and view as it was.
     */
    protected void parseResult(String rs) {
        try {
            JSONObject jsonObject = new JSONObject(rs);
            testTime = jsonObject.optString("testTime");
            surveyId = jsonObject.optString("surveyId");
            surveyModuleName = jsonObject.optString("surveyMoudleName");
            JSONObject jsonObject1 = jsonObject.optJSONObject("dataDets");
            if (jsonObject1 == null) {
                jsonObject1 = new JSONObject();
            }
            rate = jsonObject1.optInt("XL_OF_XD");
            rr = jsonObject1.optInt("RR");
            qrs = jsonObject1.optInt("QRS");
            hz = jsonObject1.optInt("rate");
            JSONArray nodes = jsonObject1.optJSONArray("bitMapDatas");
            // With no samples, the empty string still splits into one element, so waveData becomes
            // a single 0 rather than an empty array.
            String data = "";
            if (nodes != null && nodes.length() > 0) {
                data = nodes.optString(0);
            }
            String[] waves = data.split(",");
            waveData = new short[waves.length];
            for (int i = 0; i < waveData.length; i++) {
                try {
                    // Non-numeric tokens become 0, and numbers outside the short range wrap: 70000
                    // becomes 70000 - 65536 = 4464.
                    waveData[i] = (short) Integer.parseInt(waves[i]);
                } catch (Exception e) {
                    waveData[i] = 0;
                }
            }

            // The pipe is escaped because split takes a regex. A missing symptom gives a
            // one-element array holding an empty string.
            symptoms = jsonObject.optString("symptom").split("\\|");

            refreshViews();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void refreshViews() {
        rateText.setText(rate + "");
        timeText.setText(testTime);
        this.moveMarker(rate);
        String symptom = "";
        // Each symptom goes on its own line, so an empty symptom list still shows one blank line.
        for (int a = 0; a < symptoms.length; a++) {
            symptom += symptoms[a] + "\n";
        }
        resultText.setText(symptom);
        // The questionnaire row needs both a survey id and write mode. Its click target is wired
        // only when the row is shown.
        if (TextUtils.isEmpty(surveyId) || !isWrite) {
            ll_wenzhen.setVisibility(View.GONE);
        } else {
            tv_wenzhen.setText(surveyModuleName);
            rl_wenzhen.setOnClickListener(this);
            ll_wenzhen.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the marker's left margin so it centres on a point along the progress image, which is
     * centred on screen. Rates below 60, below 100 and up to 200 snap to fixed points at 30, 80
     * and 150 out of 200, each with its own background. Above 200 the point stays at hr/200.
     * Example: screen 1080, image 800, marker 100 and hr 70 give 140 + 320 - 50 = 410; hr 220
     * gives 140 + 880 - 50 = 970.
     */
    private void moveMarker(int hr) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        int heartWidth = heartProgress.getWidth();
        // Measures the marker without constraints to get its natural width, because its layout
        // params are about to be replaced.
        int markWidth = measureWidth(markLayout);
        int margin = (width - heartWidth) / 2 + hr * heartWidth / 200 - markWidth / 2;
        if (hr < 60) {
            margin = (width - heartWidth) / 2 + heartWidth * 30 / 200 - markWidth / 2;
            markLayout.setBackgroundResource(R.drawable.icon_33);
        } else if (hr < 100) {
            margin = (width - heartWidth) / 2 + heartWidth * 80 / 200 - markWidth / 2;
            markLayout.setBackgroundResource(R.drawable.icon_30);
        } else if (hr <= 200) {
            margin = (width - heartWidth) / 2 + heartWidth * 150 / 200 - markWidth / 2;
            markLayout.setBackgroundResource(R.drawable.icon_34);
        }
        // The new params replace any margin set by an earlier call.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, 0, 0, 0);
        markLayout.setLayoutParams(params);
    }
    private int measureWidth(View view) {
        // UNSPECIFIED in both directions gives the size the view asks for, with no limit from its
        // parent; only the width is returned.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int h = view.getMeasuredHeight();
        int w = view.getMeasuredWidth();
        return w;
    }
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ecg_view:
			// Hands the parsed result to the waveform screen. hz is sent only when positive, so
			// for a zero rate EcgViewActivity falls back to its default of 250.
			Intent toView = new Intent(EcgResultActivity.this, EcgViewActivity.class);
			toView.putExtra("testId", testId);
			toView.putExtra("results", symptoms);
			toView.putExtra("data", waveData);
			toView.putExtra("rate", rate);
			toView.putExtra("RR", rr);
			toView.putExtra("QRS", qrs);
			toView.putExtra("time", testTime);
            if (hz > 0) toView.putExtra("hz", hz);
			startActivity(toView);
			break;
        case R.id.iv_head_back:
            finish();
            break;
        case R.id.rl_wenzhen:
            // SURVEY_RECORD_URL must already carry a query string. The survey id and the inherited
            // userId are appended as they are.
            String url = ApiConfig.SURVEY_RECORD_URL+"&recordId="+surveyId+"&userId="+userId;
            Navigator.openWebView(thisContext, url, "详情");
            break;
		default:
			break;
		}

	}

    @Override
    protected void init() {
        // testId must be set here before initData sends the request that uses it.
        testId = getIntent().getStringExtra("testId");
        isWrite = getIntent().getBooleanExtra("isWrite", true);
        viewHeadBar.setTitle("测量结果");
        if (isWrite){
            viewHeadBar.setRightTextView("历史记录");
        }

        markLayout = (LinearLayout) findViewById(R.id.ll_mark);
        heartProgress = (ImageView) findViewById(R.id.iv_heart_progress);
        rateText = (TextView) findViewById(R.id.tv_rate);
        resultText = (TextView) findViewById(R.id.tv_result);
        timeText = (TextView) findViewById(R.id.tv_time);

        ecgViewButton = (TextView) findViewById(R.id.tv_ecg_view);
        ecgViewButton.setOnClickListener(this);
    }

    @Override
    protected void onClickRight() {
        Navigator.openRecordHistory(this,userId,"XL");
    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_ecg_result;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {

        // Failures are ignored, so the views keep their initial layout text.
        TestDataRequests.getUserTestDataByIdOther(new ResponseCallback(this) {
            @Override
            public void OnFail(String code, String reason) {
            }

            @Override
            public void OnSucess(String jsonStr, String code, String reason) {
                parseResult(jsonStr);
            }
        }, testId);
    }

}
