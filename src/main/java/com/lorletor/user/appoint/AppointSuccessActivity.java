/*
 * Confirms a successful appointment request by formatting the "staffName" extra into the
 * appoint_success_info string. Its button opens the appointment list and closes this screen.
 */
package com.lorletor.user.appoint;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.util.Navigator;

/**
 * 约诊申请成功
 *
 */
public class AppointSuccessActivity extends BaseActivity {
    @ViewId(R.id.activityAppointSuccess_tvAppointInfo)
    private TextView tvAppointinfo;
    @ViewId(R.id.activityAppointSuccess_btnMyAppoint)
    private Button btnMyAppoint;

    @Override
    public void onClick(View v) {

    }

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_appointsuccess;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("约诊");
        Bundle bundle = getIntent().getExtras();

        // Without extras neither the text nor the button listener is set, so the button does
        // nothing.
        if (bundle != null) {
            tvAppointinfo.setText(getString(R.string.appoint_success_info,bundle.getString("staffName")));
            btnMyAppoint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Navigator.openAppointment(thisContext);
                    // Finishing here means going back from the appointment list does not return to
                    // this screen.
                    thisContext.finish();
                }
            });
        }
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {

    }
}
