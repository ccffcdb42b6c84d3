/*
 * Shows the points-reward layout as a dialog-styled screen with no title bar, which closes when
 * its close icon is tapped.
 */
package com.lorletor.user.attendance;

import android.view.View;
import android.widget.ImageView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;

public class IntegralRewardsDialogActivity extends BaseActivity {
    @ViewId(R.id.activityIntegralReward_iv_close)
    private ImageView ivClose;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_integral_rewards;
    }

    @Override
    protected void init() {
        ivClose.setOnClickListener(this);
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        // Compares by view identity, so only the close icon finishes the screen.
        if (v == ivClose) {
            finish();
        }
    }

    @Override
    protected void beforeInit() {
        super.beforeInit();
        // The dialog theme is set during pre-init setup, after the base class's own beforeInit
        // work.
        setTheme(R.style.MyDialog);
    }
}
