/*
 * Shared base for pages that show one measurement result. init reads testId and isWrite (default
 * true) from the intent, sets the title, history button and symptom controls, then fetches the
 * record and passes it to the subclass's showResult before showSurvey. Subclasses supply the
 * layout, title, kpiCode and, where they have a symptom box, saveSymptom. The save button and the
 * survey row are wired only when the layout contains them, and onClick handles both.
 */
package com.lorletor.user.record;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.Navigator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 体重、呼吸、体温结果页的公共部分：按 testId 加载一条测量记录，可写时显示历史记录按钮，
 * 有问诊时显示问诊入口，可修改症状的页面保存症状
 */
public abstract class TestResultActivity extends BaseActivity {

    /**
     * Read from the intent in init; subclasses send it when saving symptoms.
     */
    protected String testId;
    /**
     * False makes the page read-only: no history button, the symptom box disabled, save and survey
     * entry hidden.
     */
    protected boolean isWrite;
    /**
     * Set by showSurvey and read when the survey row is tapped.
     */
    private String surveyId;

    /** 标题，也是历史记录的指标代码 */
    protected abstract String title();

    /**
     * Indicator code passed to the history page.
     */
    protected abstract String kpiCode();

    /** 显示加载到的记录，dataDets 可能为 null */
    protected abstract void showResult(JSONObject obj, JSONObject dataDets);

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        testId = getIntent().getStringExtra("testId");
        isWrite = getIntent().getBooleanExtra("isWrite", true);
        viewHeadBar.setTitle(title());
        if (isWrite) {
            viewHeadBar.setRightTextView("历史记录");
        }
        // 有症状输入框的页面，可写时才能修改保存
        EditText symptom = (EditText) findViewById(R.id.et_symptom);
        // Layouts without a symptom box get null and skip this block; layouts that have one are
        // expected to also contain tv_save.
        if (symptom != null) {
            if (isWrite) {
                findViewById(R.id.tv_save).setOnClickListener(this);
            } else {
                symptom.setEnabled(false);
                findViewById(R.id.tv_save).setVisibility(View.GONE);
            }
        }
        // The record is requested here in init, which is why initData has nothing left to do.
        TestDataRequests.getUserTestDataById(new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String data, String flag, String desc) {
                if ("SUCCESS".equals(flag)) {
                    try {
                        JSONObject obj = new JSONObject(data);
                        showResult(obj, obj.optJSONObject("dataDets"));
                        showSurvey(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (!TextUtils.isEmpty(desc)) {
                    ToastUtil.show(desc);
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.net_error) : msg);
            }
        }, testId);
    }

    @Override
    protected void initData() {
    }

    /** 有问诊且可写时显示问诊入口 (页面有这一行时) */
    private void showSurvey(JSONObject obj) {
        LinearLayout ll_wenzhen = (LinearLayout) findViewById(R.id.ll_wenzhen);
        if (ll_wenzhen == null) {
            return;
        }
        surveyId = obj.optString("surveyId");
        // The survey entry needs both a non-empty surveyId and write access; otherwise the whole
        // row is hidden.
        if (!TextUtils.isEmpty(surveyId) && isWrite) {
            ((TextView) findViewById(R.id.tv_wenzhen)).setText(obj.optString("surveyMoudleName"));
            ((RelativeLayout) findViewById(R.id.rl_wenzhen)).setOnClickListener(this);
            ll_wenzhen.setVisibility(View.VISIBLE);
        } else {
            ll_wenzhen.setVisibility(View.GONE);
        }
    }

    /** 保存修改后的症状的回调 */
    protected ResponseCallback saveSymptomCallback() {
        return new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String data, String flag, String desc) {
                // On a non-SUCCESS flag the server's desc is shown as it is.
                ToastUtil.show("SUCCESS".equals(flag) ? "保存成功" : desc);
            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.net_error) : msg);
            }
        };
    }

    /** 保存症状 */
    protected void saveSymptom(String symptom) {
    }

    @Override
    protected void onClickRight() {
        // Opens history for the current userId and this page's indicator code.
        Navigator.openRecordHistory(this, userId, kpiCode());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_save:
                // The symptom text is trimmed before it is sent.
                saveSymptom(((EditText) findViewById(R.id.et_symptom)).getText().toString().trim());
                break;
            case R.id.rl_wenzhen:
                // surveyId and userId are appended without URL encoding, and the "&" joins assume
                // the base URL already carries a query part.
                String url = ApiConfig.SURVEY_DETAIL_URL + "&recordId=" + surveyId + "&userId=" + userId;
                Navigator.openWebView(thisContext, url, "详情");
                break;
        }
    }
}
