/*
 * Shows one day's peak-flow results. init reads the test data id and sends the request. Its
 * success handler parses the JSON into a FlszResultBean, and showData copies its fields into the
 * text views and the list. The title bar's right button opens the peak-flow history for the
 * current user.
 */
package com.lorletor.user.record;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.record.adapter.FlszResultAdapter;
import com.lorletor.user.record.bean.FlszResultBean;

/**
 * 峰流速测试结果
 */
public class FlszResultActivity extends BaseActivity {

    private String testDataId;
    private FlszResultBean result;

    @ViewId(R.id.tv_date)
    private TextView tvDate;
    @ViewId(R.id.tv_flsz)
    private TextView tvFlsz;
    @ViewId(R.id.tv_symptom)
    private TextView tvSymptom;
    @ViewId(R.id.tv_variation)
    private TextView tvVariation;
    @ViewId(R.id.lv_flsz)
    private ListView lvFlsz;

    private FlszResultAdapter adapter;


    @Override
    public void onClick(View v) {
    }

    @Override
    protected void init() {
        // The request is sent from init, and initData stays empty.
        testDataId = getIntent().getStringExtra("testDataId");
        viewHeadBar.setTitle("当日峰流速值");
        viewHeadBar.setRightTextView("历史记录");
        loadData();
    }

    private void loadData() {
        TestDataRequests.getTodayFlsz(new SimpleResponseCallback() {
            @Override
            protected void handleSuccess(String rs, String code, String reason) {
                // A null result, for example from a response that can't be parsed, makes showData
                // do nothing.
                result = JsonUtil.fromJson(rs, new TypeReference<FlszResultBean>() {
                });

                showData();
            }
        }, userId, testDataId);
    }

    private void showData() {
        if (result != null) {
            tvDate.setText(result.testDate);
            tvSymptom.setText(result.symptoms);
            tvVariation.setText(result.variationRate);
            tvFlsz.setText(result.maxOfHistory);

            // The list adapter is built from the bean's dataList only after the response arrives.
            adapter = new FlszResultAdapter(result.dataList, thisContext);
            lvFlsz.setAdapter(adapter);
        }
    }

    @Override
    protected void onClickRight() {
        Navigator.openRecordHistory(this,userId,"FLSZ");
    }


    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_flsz_result;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
    }
}
