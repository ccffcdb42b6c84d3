package com.lorletor.user.activity.login_reg;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.JsonParser;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.model.User;

/**
 * 找回密码：登录页带来账号时先查出绑定的手机号，否则输入手机号
 */
public class ForgetPassActivity extends BaseActivity {

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_forget_pass;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle(R.string.title_forget_pass);
    }

    @Override
    protected void initData() {
        final String userName = getIntent().getStringExtra("userName");
        if (TextUtils.isEmpty(userName)) {
            replaceShow(new ForgetPassNewFragment(), R.id.forget_pass_content);
            return;
        }
        ResponseCallback callback = new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                User user = "SUCCESS".equals(flag) ? JsonParser.parseObject(result, User.class) : null;
                if (user == null || user.userId == 0) {
                    ToastUtil.show(desc);
                    replaceShow(new ForgetPassNewFragment(), R.id.forget_pass_content);
                    return;
                }
                Bundle args = new Bundle();
                args.putString("userId", user.userId + "");
                args.putString("mobile", user.mobile);
                args.putString("loginAcct", userName);
                ForgetPassFragment fragment = new ForgetPassFragment();
                fragment.setArguments(args);
                replaceShow(fragment, R.id.forget_pass_content);
            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(msg);
                replaceShow(new ForgetPassNewFragment(), R.id.forget_pass_content);
            }
        };
        if (IdCardUtil.isValidIdCard(userName)) {
            UserRequests.getUserMobileByIdCard(callback, userName);
        } else {
            UserRequests.getUserByMobile(callback, userName);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
