/*
 * Title-bar activity that sets a fixed heading and puts a new BloodListRecordFragment into its
 * container, where the glucose listing lives; initData and onClick do nothing here.
 */
package com.lorletor.user.record;

import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.record.fragment.BloodListRecordFragment;

/**
 * 血糖记录：按日期范围列出血糖测量值
 */
public class BloodGlucoseRecordActivity extends BaseActivity {

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_blood_glucose_record;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("血糖记录");
        // replace rather than add, so each run of init leaves only one list fragment in the
        // container.
        fragmentManager.beginTransaction()
                .replace(R.id.fl_blood_record, new BloodListRecordFragment())
                .commit();
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
    }
}
