package com.lorletor.user.activity;

import android.view.View;
import android.widget.Button;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.util.Navigator;

/**
 * 首次启动的引导页。type 1：未登录，进入登录页；type 2：已登录，进入主页
 */
public class GuidePage extends BaseActivity {

    @ViewId(R.id.guide_btn_enter)
    private Button btnEnter;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void init() {
        btnEnter.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        if (getIntent().getIntExtra("type", 1) == 2) {
            Navigator.openMainPage(thisContext);
        } else {
            Navigator.openLoginPage(thisContext);
        }
        finish();
    }
}
