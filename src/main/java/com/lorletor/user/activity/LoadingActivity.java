package com.lorletor.user.activity;

import android.text.TextUtils;
import android.view.View;

import com.fasterxml.jackson.core.type.TypeReference;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.HealthApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.jujk.famousteam.model.TeamDetail;

/**
 * 加载中页面。type 3：咨询医生，查出服务团队的聊天组后进入消息页
 */
public class LoadingActivity extends BaseActivity {

    private static final int TYPE_ASK_DOCTOR = 3;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_loading;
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
        if (getIntent().getIntExtra("type", 0) != TYPE_ASK_DOCTOR) {
            finish();
            return;
        }
        HealthApi.getUserServiceTeamByUserId(new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                TeamDetail team = "SUCCESS".equals(flag) ? JsonUtil.fromJson(result,
                        new TypeReference<TeamDetail>() {
                        }) : null;
                if (team == null) {
                    fail(desc);
                    return;
                }
                HealthApi.getUserTeamImGroupId(new ResponseCallback(thisContext) {
                    @Override
                    public void OnSucess(String result, String flag, String desc) {
                        if ("SUCCESS".equals(flag) && !TextUtils.isEmpty(result)) {
                            Navigator.openMsgCenter(thisContext, result);
                            finish();
                        } else {
                            fail(desc);
                        }
                    }

                    @Override
                    public void OnFail(String code, String msg) {
                        fail(msg);
                    }
                }, team.teamId + "", userId);
            }

            @Override
            public void OnFail(String code, String msg) {
                fail(msg);
            }
        }, userId);
    }

    private void fail(String msg) {
        ToastUtil.show(msg);
        finish();
    }

    @Override
    public void onClick(View v) {
    }
}
