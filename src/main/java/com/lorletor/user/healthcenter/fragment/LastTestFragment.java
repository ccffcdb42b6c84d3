/*
 * Fetches the user's most recent measurement for one health indicator and shows it as a card, and
 * tapping the card opens the measuring screen for that indicator. initData reads the indicator
 * type and title from the arguments, then loadLastTest calls the API. On a usable reply,
 * parseLastTest fills a fresh LastTestBean, and updateViews picks between a four-value lipid panel
 * and a single value with unit and a grade icon from getLevelDrawable. The fields testType and
 * lastTest are shared by these steps, and lastTest is set only once a reply has been parsed.
 */
package com.lorletor.user.healthcenter.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.HealthPlanApi;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.util.KpiTypeUtil;
import com.lorletor.user.record.bean.LastTestBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上次检测
 *
 */
public class LastTestFragment extends BaseFragment {

    @ViewId(R.id.tv_kpi_name)
    private TextView tv_kpi_name;
    @ViewId(R.id.tv_time)
    private TextView tv_time;
    @ViewId(R.id.iv_level)
    private ImageView iv_level;
    @ViewId(R.id.tv_value)
    private TextView tv_value;
    @ViewId(R.id.tv_unit)
    private TextView tv_unit;
    @ViewId(R.id.tv_content)
    private TextView tv_content;
    @ViewId(R.id.ll_last_test)
    private LinearLayout ll_last_test;
    @ViewId(R.id.rl_common)
    private RelativeLayout rl_common;

    /**
     * ll_xz and the four TextViews below form the alternative panel that updateViews shows in
     * place of rl_common, each value followed by the text mmol/L.
     */
    @ViewId(R.id.ll_xz)
    private LinearLayout ll_xz;
    @ViewId(R.id.tv_tc)
    private TextView tv_tc; // 胆固醇
    @ViewId(R.id.tv_tg)
    private TextView tv_tg;//甘油三酯
    @ViewId(R.id.tv_ldl_c)
    private TextView tv_ldl_c; // 低密度脂蛋白
    @ViewId(R.id.tv_hdl_c)
    private TextView tv_hdl_c;//高密度脂蛋白


    /**
     * Last parsed result; null until parseLastTest runs, and replaced by a new bean on each reply.
     */
    private LastTestBean lastTest;

    /**
     * Drives the whole flow: the parse branch, the layout choice, the grade icon table and the
     * type passed to MeasureActivity.
     */
    private String testType;//指标类型

    private String kpiTitle;//指标名称

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_last_test;
    }

    @Override
    protected void initData() {

        // Both values come from the fragment arguments, which are used without a null check, so
        // the fragment has to be created with an arguments bundle.
        testType = getArguments().getString("");
        kpiTitle = getArguments().getString("");

        // The argument title is shown at once so the card is labelled before the reply arrives;
        // updateViews later overwrites it with the server's kpiTitle.
        tv_kpi_name.setText(kpiTitle);

        // Taps anywhere on the card are routed to onClick below.
        ll_last_test.setOnClickListener(this);

        loadLastTest(testType);
    }

    /**
     * 加载上次检测结果
     *
     * @param testType
     */
    private void loadLastTest(String testType) {
        HealthPlanApi.getLastTestData(new ResponseCallback(context) {
            @Override
            public void OnSucess(String json, String message, String err) {
                // Only a SUCCESS message with a body other than null, empty or the literal text
                // null is parsed. With an empty body the card keeps its initial state and no toast
                // is shown.
                if (message.equals("SUCCESS")) {
                    if (json != null && !json.equals("") && !json.equals("null")) {

                        parseLastTest(json);
                    }
                } else {
                    // Failure reported inside the success callback: the server's error text is
                    // preferred, with the generic network error string as the fallback.
                    if (TextUtils.isEmpty(err)) {
                        ToastUtil.show(LastTestFragment.this.context.getResources().getString(R.string.net_error));
                    } else {
                        ToastUtil.show(err);
                    }
                }
            }

            @Override
            public void OnFail(String message, String err) {
                // Transport failure uses the same toast rule as a non-SUCCESS reply.
                if (TextUtils.isEmpty(err)) {
                    ToastUtil.show(LastTestFragment.this.context.getResources().getString(R.string.net_error));
                } else {
                    ToastUtil.show(err);
                }
            }
        }, userId, testType);
    }

    /**
     * 解析上次检测结果
     *
     * @param json
     */
    private void parseLastTest(String json) {
        try {
            // A new bean is made per reply, so fields that the chosen branch does not set keep the
            // bean's defaults rather than values left from an earlier reply.
            lastTest = new LastTestBean();
            JSONObject object = new JSONObject(json);
            // optString yields an empty string for a missing key, so alertResultGrade is never
            // null when it reaches the string switch in getLevelDrawable.
            lastTest.alertResultGrade = object.optString("alertResultGrade");
            lastTest.kpiTitle = object.optString("kpiTitle");
            lastTest.testDataId = object.optString("testDataId");
            lastTest.testTime = object.optString("testTime");
            lastTest.unit = object.optString("unit");

            // The per-indicator readings sit in the nested dataDets object. The chain below
            // decides which of its keys make up testValue and, for some types, content or the four
            // lipid values.
            JSONObject dataDets = object.optJSONObject("dataDets");

            if (testType.equals("")) {
                // Two integer readings are joined with a slash, so 120 and 80 become 120/80. A
                // missing key reads as 0, giving 0/0.
                lastTest.testValue = dataDets.optInt("", 0) + "/" + dataDets.optInt("", 0);
            } else if (testType.equals("")) {
                lastTest.testValue = dataDets.optString("testValue");
            } else if (testType.equals("")) {
                // optInt without a default gives 0 for a missing or non-numeric HX_SUB, so the
                // card shows 0 rather than blank.
                lastTest.testValue = "" + dataDets.optInt("HX_SUB");
            } else if (testType.equals("")) {
                // The value is the sum of the day and night amounts, while content keeps them
                // apart. For example, day 800 and night 600 give testValue 1400 and content
                // 800/600.
                lastTest.testValue = "" + (dataDets.optInt("NL_SUB_DAY", 0) + dataDets.optInt("NL_SUB_NIGHT", 0));//白天夜间总量
                lastTest.content = "" + dataDets.optString("NL_SUB_DAY") + "/" + dataDets.optString("NL_SUB_NIGHT") + "";
            } else if (testType.equals("")) {
                lastTest.testValue = "" + dataDets.optInt("");
            } else if (testType.equals("")) {
                lastTest.testValue = dataDets.optString("TZ_SUB");
                lastTest.content = "" + dataDets.optString("") + ")";
            } else if (testType.equals("")) {
                lastTest.testValue = "" + dataDets.optInt("XL_SUB", 0);
            } else if (testType.equals("")) {
                // This branch fills only the four lipid strings and leaves testValue unset;
                // updateViews shows them in the ll_xz panel instead of tv_value.
                lastTest.tc = dataDets.optString("");
                lastTest.tg = dataDets.optString("");
                lastTest.hdl_c = dataDets.optString("");
                lastTest.ldl_c = dataDets.optString("");
            }

            // Views are updated only after a successful parse. A JSONException from malformed JSON
            // skips this call and leaves the card as it was.
            updateViews();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新界面
     */
    private void updateViews() {
        tv_kpi_name.setText(lastTest.kpiTitle);
        tv_time.setText(lastTest.testTime);
        // The same type check as the lipid branch in parseLastTest either shows the four-value
        // panel and hides the single-value row, or does the reverse.
        if (testType.equals("")) {
            rl_common.setVisibility(View.GONE);
            ll_xz.setVisibility(View.VISIBLE);
            // The unit is appended as fixed text, so an absent value shows just mmol/L.
            tv_tc.setText(lastTest.tc+"mmol/L");
            tv_tg.setText(lastTest.tg+"mmol/L");
            tv_ldl_c.setText(lastTest.ldl_c+"mmol/L");
            tv_hdl_c.setText(lastTest.hdl_c+"mmol/L");
        } else {
            rl_common.setVisibility(View.VISIBLE);
            ll_xz.setVisibility(View.GONE);
            // The icon depends on both the grade text and testType; any pair not matched falls
            // back to the no-data circle.
            iv_level.setImageResource(getLevelDrawable(lastTest.alertResultGrade));
            tv_value.setText(lastTest.testValue);
            tv_unit.setText(lastTest.unit);
        }
        // The detail line is written only for types whose parse branch filled content; for other
        // types tv_content is left untouched.
        if (testType.equals("")||testType.equals("")){
            tv_content.setText(lastTest.content);
        }
    }

    /**
     * 获取水平图标
     *
     * @return
     */
    private int getLevelDrawable(String alertResultGrade) {
        // Two-step lookup: the grade label becomes an ordinal level for the current testType, and
        // the level then becomes that indicator's drawable. A type not listed, or a label that
        // does not match exactly, leaves level at -1, so no inner case matches and the no-data
        // circle is returned. For example, XY with 轻度 gives level 3 and blood_pressure_4.
        int drawable = R.drawable.icon_no_data_circle;
        int level = -1;
        // Switching on a String throws on null, so testType must be non-null by the time this
        // runs.
        switch (testType) {
            case "XY"://血压
                switch (alertResultGrade) {
                    case "低血压":
                        level = 0;
                        break;
                    case "正常":
                        level = 1;
                        break;
                    case "高值":
                        level = 2;
                        break;
                    case "轻度":
                        level = 3;
                        break;
                    case "中度":
                        level = 4;
                        break;
                    case "重度":
                        level = 5;
                        break;
                }
                switch (level) {
                    case 0:
                        drawable = R.drawable.blood_pressure_1;
                        break;
                    case 1:
                        drawable = R.drawable.blood_pressure_2;
                        break;
                    case 2:
                        drawable = R.drawable.blood_pressure_3;
                        break;
                    case 3:
                        drawable = R.drawable.blood_pressure_4;
                        break;
                    case 4:
                        drawable = R.drawable.blood_pressure_5;
                        break;
                    case 5:
                        drawable = R.drawable.blood_pressure_6;
                        break;
                }
                break;
            case "OXY"://血氧
                switch (alertResultGrade) {
                    case "偏低":
                        level = 0;
                        break;
                    case "正常":
                        level = 1;
                        break;
                }
                // Only two OXY labels are mapped: 偏低 uses blood_oxygen_3 and 正常 uses
                // blood_oxygen_1.
                switch (level) {
                    case 0:
                        drawable = R.drawable.blood_oxygen_3;
                        break;
                    case 1:
                        drawable = R.drawable.blood_oxygen_1;
                        break;
                }
                break;
            case "XT"://血糖
                switch (alertResultGrade) {
                    case "过低":
                        level = 0;
                        break;
                    case "偏低":
                        level = 1;
                        break;
                    case "正常":
                        level = 2;
                        break;
                    case "偏高":
                        level = 3;
                        break;
                    case "过高":
                        level = 4;
                        break;
                    case "超高":
                        level = 5;
                        break;
                }
                // Here the drawable numbers run opposite to the level: level 0 (过低) uses
                // blood_sugar_6 and level 5 (超高) uses blood_sugar_1.
                switch (level) {
                    case 0:
                        drawable = R.drawable.blood_sugar_6;
                        break;
                    case 1:
                        drawable = R.drawable.blood_sugar_5;
                        break;
                    case 2:
                        drawable = R.drawable.blood_sugar_4;
                        break;
                    case 3:
                        drawable = R.drawable.blood_sugar_3;
                        break;
                    case 4:
                        drawable = R.drawable.blood_sugar_2;
                        break;
                    case 5:
                        drawable = R.drawable.blood_sugar_1;
                        break;
                }
                break;
            case "HX"://呼吸
                switch (alertResultGrade) {
                    case "过缓":
                        level = 0;
                        break;
                    case "正常":
                        level = 1;
                        break;
                    case "过速":
                        level = 2;
                        break;
                }
                switch (level) {
                    case 0:
                        drawable = R.drawable.breathing_1;
                        break;
                    case 1:
                        drawable = R.drawable.breathing_2;
                        break;
                    case 2:
                        drawable = R.drawable.breathing_3;
                        break;
                }
                break;
            case "XL"://心率
                switch (alertResultGrade) {
                    case "偏慢":
                        level = 0;
                        break;
                    case "正常":
                        level = 1;
                        break;
                    case "偏快":
                        level = 2;
                        break;
                }
                switch (level) {
                    case 0:
                        drawable = R.drawable.heart_rate1;
                        break;
                    case 1:
                        drawable = R.drawable.heart_rate2;
                        break;
                    case 2:
                        drawable = R.drawable.heart_rate3;
                        break;
                }
                break;
            case "NL"://尿量
                switch (alertResultGrade) {
                    case "无尿":
                        level = 0;
                        break;
                    case "少尿":
                        level = 1;
                        break;
                    case "偏少":
                        level = 2;
                        break;
                    case "正常":
                        level = 3;
                        break;
                    case "偏多":
                        level = 4;
                        break;
                    case "多尿":
                        level = 5;
                        break;
                }
                // As with XT, the drawable number counts down as the level rises, so 正常 at level 3
                // uses urine_volume_3 and 多尿 at level 5 uses urine_volume_1.
                switch (level) {
                    case 0:
                        drawable = R.drawable.urine_volume_6;
                        break;
                    case 1:
                        drawable = R.drawable.urine_volume_5;
                        break;
                    case 2:
                        drawable = R.drawable.urine_volume_4;
                        break;
                    case 3:
                        drawable = R.drawable.urine_volume_3;
                        break;
                    case 4:
                        drawable = R.drawable.urine_volume_2;
                        break;
                    case 5:
                        drawable = R.drawable.urine_volume_1;
                        break;
                }
                break;
            case "TZ"://体重
                switch (alertResultGrade) {
                    case "过低":
                        level = 0;
                        break;
                    case "正常":
                        level = 1;
                        break;
                    case "超重":
                        level = 2;
                        break;
                    case "肥胖":
                        level = 3;
                        break;
                }
                switch (level) {
                    case 0:
                        drawable = R.drawable.weight_1;
                        break;
                    case 1:
                        drawable = R.drawable.weight_2;
                        break;
                    case 2:
                        drawable = R.drawable.weight_3;
                        break;
                    case 3:
                        drawable = R.drawable.weight_4;
                        break;
                }
                break;
        }
        return drawable;
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected boolean isLazyLoad() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_last_test:
                // The type extra is KpiTypeUtil.getKpiType(testType), not testType itself.
                Intent intent = new Intent(context, MeasureActivity.class);
                intent.putExtra("type", KpiTypeUtil.getKpiType(testType));
                startActivity(intent);
                break;
        }
    }
}
