/*
 * Hosts a patient's health record as two levels of tabs sharing one container, fl_main. The top
 * group switches between an info tab and the record tabs. The info tab hides the scrollable record
 * tab bar and shows InfoFragment. Selecting a record tab makes showRecordFragment swap in that
 * tab's fragment and log a usage event. After init wires both listeners, loadRecordTitles asks the
 * server whether the asthma diary tab applies and checks a record tab, which fires the listener
 * and shows the first fragment.
 */
package com.lorletor.user.record;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.ActionStats;
import com.lorletor.user.common.api.TestDataRequests;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.record.bean.RecordTitleBean;
import com.lorletor.user.record.fragment.AssessFragment;
import com.lorletor.user.record.fragment.DataFragmentH5;
import com.lorletor.user.record.fragment.DrugRecipeFragment;
import com.lorletor.user.record.fragment.FollowUpFragment;
import com.lorletor.user.record.fragment.HealthHistoryFragment;
import com.lorletor.user.record.fragment.InfoFragment;
import com.lorletor.user.record.fragment.LifeFragment;
import com.lorletor.user.record.fragment.XcrjFragment;
import com.lorletor.user.rounds.fragment.RoundsFragment;

import java.util.ArrayList;

/**
 * 描述 :  档案界面
 */
public class HealthRecordActivity extends BaseActivity {

    @ViewId(R.id.rg_info_type)
    private RadioGroup rgInfoType;
    @ViewId(R.id.rg_record)
    private RadioGroup rg_record;
    @ViewId(R.id.iv_record_back)
    private ImageView iv_record_back;
    @ViewId(R.id.hsv_Layer)
    private HorizontalScrollView hsv_Layer;
    @ViewId(R.id.rb_xcrj)
    private RadioButton rb_xcrj;

    /**
     * Most record tabs get a fresh fragment on each selection. Only the info fragment and the
     * three history fragments are created once and reused.
     */
    private Fragment dataFragment;
    private Fragment lifeFragment;
    private Fragment assessFragment;

    private FollowUpFragment inquiryFragment;
    private Fragment followUpFragment;
    private Fragment drugRecipeFragment;
    private Fragment roundsFragment;
    private Fragment infoFragment;
    private Fragment inpatientFragment;
    private Fragment xcrjFragment;
    private FragmentManager fragmentManager;
    private Fragment outpatientFragment;
    private Fragment physicalExamFragment;
    private String patientId;
    /**
     * Replaced by the parsed server list in loadRecordTitles, which reads only the XCRJ entry.
     */
    private ArrayList<RecordTitleBean> recordTitles = new ArrayList<>();

    /**
     * Returns the id resolved in init: the intent's userId extra, or the inherited userId when
     * that extra is empty.
     */
    public String getPatientId() {
        return patientId;
    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_health_record;
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void initData() {

    }

    /**
     * 显示不同的界面
     */
    private void showRecordFragment(int checkedID) {
        // A new Bundle is built on each call, so arguments from an earlier selection never carry
        // over. Unknown ids, including -1 when nothing is checked, fall to default and do nothing.
        Bundle bundle = new Bundle();
        switch (checkedID) {
            case R.id.rb_data://监测
                dataFragment = new DataFragmentH5();
                bundle.putString("patientId", patientId);
                dataFragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.fl_main, dataFragment).commit();
                // 数据后台统计
                ActionStats.collectEvent("1", "健康档案_监测记录");
                break;
            case R.id.rb_assess://评估
                assessFragment = new AssessFragment();
                bundle.putString("patientId", patientId);
                assessFragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.fl_main, assessFragment).commit();
                ActionStats.collectEvent("1", "健康档案_评估记录");
                break;
            case R.id.rb_rounds://查房
                roundsFragment = new RoundsFragment();
                bundle.putString("patientId", patientId);
                roundsFragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.fl_main, roundsFragment).commit();
                ActionStats.collectEvent("1", "健康档案_查房记录");
                break;
            // The consultation and follow-up tabs share FollowUpFragment and differ only in
            // surveyType: 4 for consultation, 1 for follow-up. Like the life tab, they are shown
            // through the inherited replaceShow rather than a direct replace transaction.
            case R.id.rb_wenZhen://问诊
                inquiryFragment = new FollowUpFragment();
                bundle.putString("surveyType", "4");//问诊
                bundle.putString("patientId", patientId);
                inquiryFragment.setArguments(bundle);
                replaceShow(inquiryFragment, R.id.fl_main);
                ActionStats.collectEvent("1", "健康档案_问诊记录");
                break;
            case R.id.rb_follow_up://随访
                followUpFragment = new FollowUpFragment();
                bundle.putString("surveyType", "1");//1表示随访
                bundle.putString("patientId", patientId);
                followUpFragment.setArguments(bundle);
                replaceShow(followUpFragment, R.id.fl_main);
                ActionStats.collectEvent("1", "健康档案_随访记录");
                break;
            case R.id.rb_drug://药物处方
                drugRecipeFragment = new DrugRecipeFragment();
                bundle.putString("patientId", patientId);
                drugRecipeFragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.fl_main, drugRecipeFragment).commit();
                ActionStats.collectEvent("1", "健康档案_药物处方");
                break;
            case R.id.rb_xcrj://哮喘日记
                ActionStats.collectEvent("1", "患者_电子病历_哮喘日记");
                xcrjFragment = new XcrjFragment();
                bundle.putString("patientId", patientId);
                xcrjFragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.fl_main, xcrjFragment).commit();
                break;
            case R.id.rb_life://生活
                lifeFragment = new LifeFragment();
                // The life fragment reads the patient under the key userId, not patientId.
                bundle.putString("userId", patientId);
                lifeFragment.setArguments(bundle);
                replaceShow(lifeFragment, R.id.fl_main);

                // 埋点统计
                ActionStats.collectEvent("1", "健康档案_生活记录");

                break;
            case R.id.rb_health_history://门诊历史
                // Each of the three history tabs reuses one cached HealthHistoryFragment. They are
                // told apart only by the type argument 1, 2 or 3 and, unlike the other tabs, get
                // no patientId.
                if (outpatientFragment == null) {
                    outpatientFragment = new HealthHistoryFragment();
                }
                bundle.putString("type", "1");
                outpatientFragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.fl_main, outpatientFragment).commit();
                ActionStats.collectEvent("1", "健康档案_门诊记录");
                break;
            case R.id.rb_info://住院的历史
                if (inpatientFragment == null) {
                    inpatientFragment = new HealthHistoryFragment();
                }
                bundle.putString("type", "2");
                inpatientFragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.fl_main, inpatientFragment).commit();
                ActionStats.collectEvent("1", "健康档案_住院记录");
                break;
            case R.id.rb_testbody_history://体检历史
                if (physicalExamFragment == null) {
                    physicalExamFragment = new HealthHistoryFragment();
                }
                bundle.putString("type", "3");
                physicalExamFragment.setArguments(bundle);
                fragmentManager.beginTransaction().replace(R.id.fl_main, physicalExamFragment).commit();
                ActionStats.collectEvent("1", "健康档案_体检报告");
                break;
            default:
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // Only the back image is registered with this listener, and it closes the screen.
        switch (v.getId()) {
            case R.id.iv_record_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void init() {
        // The manager must be set before any listener can call showRecordFragment.
        fragmentManager = getSupportFragmentManager();
        patientId = getIntent().getStringExtra("userId");
        // An empty or absent userId extra makes the screen show the inherited user's own record.
        if(TextUtils.isEmpty(patientId)){
            patientId = userId;
        }
        // The default top tab is checked before the listener is attached, so it raises no callback
        // and shows nothing by itself.
        rgInfoType.check(R.id.rb_left);
        rgInfoType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The right tab shows the info fragment and hides the record tab bar. Any other id
                // restores the bar and shows the record tab that is currently checked again.
                if (checkedId == R.id.rb_right) {
                    hsv_Layer.setVisibility(View.GONE);
                    if (infoFragment == null) {
                        infoFragment = new InfoFragment();
                    }
                    fragmentManager.beginTransaction().replace(R.id.fl_main, infoFragment).commit();
                } else {
                    hsv_Layer.setVisibility(View.VISIBLE);
                    showRecordFragment(rg_record.getCheckedRadioButtonId());
                }
            }
        });

        iv_record_back.setOnClickListener(this);
        rg_record.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedID) {
                showRecordFragment(checkedID);
            }
        });
        // Runs last so that the tab it checks reaches the record listener registered above.
        loadRecordTitles();
    }

    //查询可显示信息的模块
    private void loadRecordTitles() {
        TestDataRequests.getExtRecordTitle(new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String jsonStr, String code, String reason) {
                recordTitles = JsonUtil.fromJson(jsonStr, new TypeReference<ArrayList<RecordTitleBean>>() {
                });
                // Only an XCRJ entry picks the start tab. isShow "Y" reveals and selects the diary
                // tab; any other value hides it and selects monitoring. A non-empty list without
                // an XCRJ entry checks nothing, so no record fragment is shown until the user
                // picks a tab.
                if (recordTitles != null && recordTitles.size() > 0) {
                    for (int i = 0; i < recordTitles.size(); i++) {
                        final RecordTitleBean bean = recordTitles.get(i);
                        switch (bean.code) {
                            case "XCRJ":
                                if ("Y".equals(bean.isShow)) {
                                    rb_xcrj.setVisibility(View.VISIBLE);
                                    rg_record.check(R.id.rb_xcrj);
                                } else {
                                    rb_xcrj.setVisibility(View.GONE);
                                    rg_record.check(R.id.rb_data);
                                }
                                break;
                            default:
                                break;
                        }
                    }

                } else {
                    // An empty or null parse result falls back to monitoring, with the diary tab
                    // hidden.
                    rb_xcrj.setVisibility(View.GONE);
                    rg_record.check(R.id.rb_data);
                }

            }

            @Override
            public void OnFail(String code, String reason) {
                // A failed request uses the same fallback, so a failure still opens the monitoring
                // tab.
                rb_xcrj.setVisibility(View.GONE);
                rg_record.check(R.id.rb_data);
            }
        }, patientId);
    }

}
