/*
 * Lets the signed-in user change their password. A tap on the confirm button reads the three
 * fields and runs local checks. The first failing check shows a toast and stops. Only input that
 * passes every check is sent to UserRequests.updateUserPwdNoConfirm. The screen closes only when
 * the server answers with status "SUCCESS".
 */
package com.lorletor.user.activity.login_reg;

import android.text.TextUtils;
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

public class ResetPassActivity extends BaseActivity {

    @ViewId(R.id.et_pre_pass)
    private EditText etPrePass;
    @ViewId(R.id.et_new_pass)
    private EditText etNewPass;
    @ViewId(R.id.btn_ok)
    private Button btnOk;
    @ViewId(R.id.et_re_pass)
    private EditText etRePass;
    /**
     * Refilled from the text fields on each confirm tap, so they always hold the last submitted
     * input.
     */
    private String newPassword, prePassword, rePassword;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_reset_pass;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle(getString(R.string.title_changepass));
    }

    @Override
    protected void initData() {
        btnOk.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // Each value is trimmed first, so input made only of spaces counts as empty in the
            // next check.
            newPassword = etNewPass.getText().toString().trim();
            prePassword = etPrePass.getText().toString().trim();
            rePassword = etRePass.getText().toString().trim();

            if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(prePassword) || TextUtils.isEmpty(rePassword)) {
                ToastUtil.show("密码不能为空");
                return;
            }

            // All three values, including the old password, must pass
            // IdCardUtil.isAlphanumericLength before the request is sent.
            if (!(IdCardUtil.isAlphanumericLength(prePassword) && IdCardUtil.isAlphanumericLength(newPassword) && IdCardUtil.isAlphanumericLength(rePassword))) {
                ToastUtil.show(getString(R.string.input_pass_reg));
                return;
            }

            if (!rePassword.equals(newPassword)) {
                ToastUtil.show("两次密码输入不一致");
                return;
            }

            // The check runs after the two new entries are known to match, so comparing
            // newPassword alone covers both.
            if (newPassword.equals(prePassword)) {
                ToastUtil.show("原密码与新密码不能相同");
                return;
            }
            // userId is not set in this class and comes from BaseActivity. OnSucess only means a
            // reply arrived, so the status is checked again inside it.
            UserRequests.updateUserPwdNoConfirm(new ResponseCallback(thisContext) {
                @Override
                public void OnSucess(String tag, String status, String content) {
                    if (!"SUCCESS".equals(status)) {
                        // On a non-success status the server's content text is shown as-is and the
                        // screen stays open, so the user can retry.
                        ToastUtil.show(content);
                    } else {
                        ToastUtil.show("密码修改成功");
                        finish();
                    }
                }

                @Override
                public void OnFail(String tag, String err) {
                    ToastUtil.show("修改密码失败");
                }
            }, userId, prePassword, newPassword);
        }
    }
}
