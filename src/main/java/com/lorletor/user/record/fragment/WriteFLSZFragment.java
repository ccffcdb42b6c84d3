/*
 * Lets the user type in a peak flow reading with a measurement period, optional symptoms and a
 * measurement time, then saves it through the shared flow in WriteTestFragment. The period list
 * loads quietly when the data is first set up. If that load has not filled the list, tapping the
 * period row loads it again and opens the picker once it arrives. Symptoms come back from
 * XYSymptomActivity through onActivityResult and are kept in symptomList. The confirm button
 * checks the number and the period, then calls submit, which calls startSaving and sends the
 * request with saveCallback.
 */
package com.lorletor.user.record.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.common.api.HealthDataApi;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.record.FlszResultActivity;
import com.lorletor.user.record.MeasureActivity;
import com.lorletor.user.record.XYSymptomActivity;
import com.lorletor.user.record.bean.SymptomBean;
import com.lorletor.user.record.bean.XYTestTimeBean;
import com.lorletor.user.record.view.PickTimeView;

import java.util.ArrayList;


/**
 * 手动录入峰流速值：数值、测量时段、症状和测量时间
 */
public class WriteFLSZFragment extends WriteTestFragment {

    /**
     * Request code for the symptom page, matched again in onActivityResult to pick out that page's
     * answer.
     */
    private static final int REQUEST_SYMPTOM = 2;

    @ViewId(R.id.et_flsz)
    private EditText et_flsz;
    @ViewId(R.id.rl_period)
    private RelativeLayout rl_period;
    @ViewId(R.id.tv_period)
    private TextView tv_period;
    @ViewId(R.id.rl_symptom)
    private RelativeLayout rl_symptom;
    @ViewId(R.id.tv_symptom)
    private TextView tv_symptom;
    @ViewId(R.id.rl_time)
    private RelativeLayout rl_time;
    @ViewId(R.id.tv_time)
    private TextView tv_time;
    @ViewId(R.id.writeFlsz_pickTimeView)
    private PickTimeView mPickTime;
    @ViewId(R.id.tv_sure)
    private TextView tv_sure;

    /**
     * Null until a period request succeeds; both the picker and the confirm check depend on it
     * being filled.
     */
    private ArrayList<XYTestTimeBean> periods;
    /**
     * Stays null until the user picks a row in the dialog, which blocks the confirm step.
     */
    private XYTestTimeBean selectedPeriod;
    /**
     * Starts empty so a reading with no symptoms still sends a list, and it is replaced as a whole
     * each time the symptom page returns.
     */
    private ArrayList<SymptomBean> symptomList = new ArrayList<SymptomBean>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_write_flsz;
    }

    @Override
    protected void initView() {
        initMeasureTime(rl_time, tv_time, mPickTime);
        rl_period.setOnClickListener(this);
        rl_symptom.setOnClickListener(this);
        tv_sure.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // Loads with show set to false, so a failure here shows no toast and leaves periods null.
        loadPeriods(false);
    }

    /** 测量时段选项，show 为 true 时加载后弹出选择 */
    private void loadPeriods(final boolean show) {
        // Sends the same "FLSZ" string that the symptom page receives as kpiCode.
        HealthDataApi.getXyTestTimes(new ResponseCallback(activity) {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                periods = JsonUtil.fromJson(result, new TypeReference<ArrayList<XYTestTimeBean>>() {
                });
                // Only a load started by tapping the row opens the dialog, so the quiet first load
                // never pops it up.
                if (show) {
                    showPeriodPicker();
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                if (show) {
                    ToastUtil.show(msg);
                }
            }
        }, "FLSZ");
    }

    private void showPeriodPicker() {
        // Nothing to show when the load failed or returned no entries; the tap then does nothing.
        if (periods == null || periods.size() == 0) {
            return;
        }
        String[] names = new String[periods.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = periods.get(i).name;
        }
        new AlertDialog.Builder(activity).setTitle("测量时段").setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog rows were built in the same order as periods, so which indexes
                // straight into the list.
                selectedPeriod = periods.get(which);
                tv_period.setText(selectedPeriod.name);
            }
        }).show();
    }

    @Override
    protected void onWriteClick(View v) {
        switch (v.getId()) {
            case R.id.rl_period:
                // Tries the load again on tap, so a failed first load can recover without
                // reopening the page.
                if (periods == null || periods.size() == 0) {
                    loadPeriods(true);
                } else {
                    showPeriodPicker();
                }
                break;
            case R.id.rl_symptom:
                Intent intent = new Intent(activity, XYSymptomActivity.class);
                intent.putExtra("kpiCode", "FLSZ");
                // Hands the current choices to the symptom page, which sends its list back under
                // the same key.
                intent.putExtra("selectedList", symptomList);
                startActivityForResult(intent, REQUEST_SYMPTOM);
                break;
            case R.id.tv_sure:
                String value = et_flsz.getText().toString().trim();
                // Stays -1 when the text is empty or not a whole number, e.g. "12.5", so the range
                // check below rejects it.
                int flsz = -1;
                try {
                    flsz = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                }
                // Accepts whole numbers from 1 to 1000, both ends included; "250" passes and "0"
                // or "1001" shows the toast.
                if (flsz < 1 || flsz > 1000) {
                    ToastUtil.show("请输入1-1000的峰流速值！");
                } else if (selectedPeriod == null) {
                    ToastUtil.show("请选择测量时段！");
                } else {
                    // Sends the trimmed text, not the parsed int, so "0250" passes the check as
                    // 250 but goes out as "0250".
                    submit(value);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 症状选择页点“完成”时返回 0 和已选症状
        if (requestCode == REQUEST_SYMPTOM && resultCode == 0 && data != null) {
            // The unchecked cast relies on the symptom page putting an ArrayList of SymptomBean
            // under "selectedList".
            ArrayList<SymptomBean> selected = (ArrayList<SymptomBean>) data.getSerializableExtra("selectedList");
            // A missing extra becomes an empty list, so the name join and submit never see null.
            symptomList = selected != null ? selected : new ArrayList<SymptomBean>();
            StringBuilder names = new StringBuilder();
            // Joins the names with commas, e.g. two beans named A and B show as "A,B"; an empty
            // list clears the text.
            for (SymptomBean bean : symptomList) {
                if (names.length() > 0) {
                    names.append(",");
                }
                names.append(bean.name);
            }
            tv_symptom.setText(names.toString());
        }
    }

    private void submit(String value) {
        // A second tap while a save is still running returns here and sends no second request.
        if (!startSaving()) {
            return;
        }
        // Requires the hosting activity to be a MeasureActivity for the plan task id, and sends
        // the id of the chosen period.
        TestDataRequests.addFlszTestData(saveCallback(), userId, measureTime, value, selectedPeriod.id, symptomList, "1", ((MeasureActivity) activity).getPlanTaskId());
    }

    @Override
    protected Intent resultIntent(String testId) {
        // This result page reads the id under "testDataId", while the oxygen and lipid pages use
        // "testId".
        Intent intent = new Intent(activity, FlszResultActivity.class);
        intent.putExtra("testDataId", testId);
        return intent;
    }
}
