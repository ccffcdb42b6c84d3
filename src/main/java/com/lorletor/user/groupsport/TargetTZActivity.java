/*
 * Shows progress toward a target weight from three weights passed in the Intent, filling a
 * circular progress bar and a hint text.
 */
package com.lorletor.user.groupsport;

import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.util.Navigator;

import java.math.BigDecimal;

public class TargetTZActivity extends BaseActivity
{

    @ViewId(R.id.progressBar)
    CircleProgressBar progressBar;

    @ViewId(R.id.tv_hint)
    TextView tvHint;

    @ViewId(R.id.tv_setting)
    TextView tvSetting;

    @Override
    protected int getContainerLayoutId()
    {
        return R.layout.activity_target_tz;
    }

    @Override
    protected boolean getHasTitle()
    {
        return true;
    }

    @Override
    protected void init()
    {
        viewHeadBar.setTitle("理想体重");
        tvSetting.setOnClickListener(this);

        // Missing extras read as 0.
        double initTz = getIntent().getDoubleExtra("initTZ",0);
        double aimTz = getIntent().getDoubleExtra("aimTZ",0);
        double nowTz = getIntent().getDoubleExtra("nowTZ",0);

        int percent = 0;

        //当前体重不高于目标体重
        if (nowTz <= aimTz)
        {
            percent = 100;
            tvHint.setText("恭喜你达到理想体重，真棒!");
        }
        //起始体重不高于目标体重
        else if (initTz <= aimTz)
        {
            percent = 100;
            tvHint.setText("恭喜你达到理想体重，真棒!");
        }
        else
        {
            // Share of the planned loss achieved: start 80, target 60 and current 70 give 1 -
            // 10/20 = 0.5, shown as 50 with 10.0 kg left. A current weight above the start makes p
            // negative, which is shown as 0.
            double p  = 1 - (nowTz - aimTz) / (initTz - aimTz);
            if (p <= 0)
            {
                percent = 0;
            }
            else
            {
                percent = (int)(p * 100);
            }
            nowTz-=aimTz;
            // Remaining kilograms, rounded half up to one decimal.
            String qc= new BigDecimal(nowTz).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
            tvHint.setText("离理想体重还差"+qc+"kg");
        }

        progressBar.setData(aimTz, percent, "kg", "理想体重");
    }

    @Override
    protected void initData()
    {

    }

    @Override
    public void onClick(View v)
    {
        if(v == tvSetting)
        {
            // Leaves this screen and then opens the target setting screen.
            onBackPressed();
            Navigator.openSetTargetTz(this);
        }
    }
}
