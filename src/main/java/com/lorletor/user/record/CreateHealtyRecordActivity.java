/*
 * Shows the health summary of one assessment report. init reads the report id from the launching
 * intent, then initData asks the server for the summary and writes its creation time and text into
 * two views. A non-SUCCESS flag or a transport failure ends in a toast with the server message, or
 * a generic network-error string when that message is empty.
 */
package com.lorletor.user.record;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.TestDataRequests;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 健康记录表：显示评估报告的健康小结
 */
public class CreateHealtyRecordActivity extends BaseActivity {

    @ViewId(R.id.tv_summary_time)
    private TextView tv_summary_time;
    @ViewId(R.id.tv_summary)
    private TextView tv_summary;

    /**
     * Taken from the intent extra "assessmentReportId"; it is null if the caller passed none and
     * is sent unchanged.
     */
    private String assessmentReportId;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_create_healty_record;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("健康记录表");
        // initData reads this field when it builds its request.
        assessmentReportId = getIntent().getStringExtra("assessmentReportId");
    }

    @Override
    protected void initData() {
        TestDataRequests.getUserHealthySummary(new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                if (!"SUCCESS".equals(flag)) {
                    ToastUtil.show(TextUtils.isEmpty(desc) ? getString(R.string.net_error) : desc);
                    return;
                }
                try {
                    // A body that is not a JSON object only logs the stack trace, and both views
                    // keep their previous text.
                    JSONObject summary = new JSONObject(result);
                    tv_summary_time.setText(summary.optString("createTime"));
                    tv_summary.setText(summary.optString("summary"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.net_error) : msg);
            }
        }, assessmentReportId);
    }

    @Override
    public void onClick(View v) {
    }
}
