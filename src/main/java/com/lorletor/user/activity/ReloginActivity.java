package com.lorletor.user.activity;

import android.view.View;

import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.helper.ReloginHelper;

/**
 * 账号在别处登录、消息连接被注销时弹出：重新登录消息服务，或退出登录
 */
public class ReloginActivity extends BaseActivity {

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_relogin;
    }

    @Override
    protected boolean getHasTitle() {
        return false;
    }

    @Override
    protected void init() {
    }

    @Override
    protected void initData() {
        new ReloginHelper(this) {
            @Override
            public void onReloginSuccess() {
                finish();
            }
        }.showReloginDialog();
    }

    @Override
    public void onClick(View v) {
    }
}
