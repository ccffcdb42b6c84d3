package com.lorletor.user.activity.login_reg;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.util.UserInfoManager;

/**
 * 补充身份证号，绑定后建立健康档案
 */
public class AddIdCardActivity extends BaseActivity {

    @ViewId(R.id.et_idcard)
    private EditText etIdCard;
    @ViewId(R.id.btn_ok)
    private Button btnOk;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_add_idcard;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle(R.string.title_add_idcard);
        btnOk.setOnClickListener(this);
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btn_ok) {
            return;
        }
        final String idCard = etIdCard.getText().toString().trim();
        if (!IdCardUtil.isValidIdCard(idCard)) {
            ToastUtil.show(getString(R.string.reg_input_right_idcard));
            return;
        }
        UserRequests.bindIdCardCreateDocument(new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                ToastUtil.show(desc);
                if ("SUCCESS".equals(flag)) {
                    userInfo.user.idCard = idCard;
                    UserInfoManager.setUserInfo(userInfo);
                    finish();
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(msg);
            }
        }, userId, idCard);
    }
}
