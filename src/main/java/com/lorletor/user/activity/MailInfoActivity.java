package com.lorletor.user.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.MessageApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.mine.bean.SystemMessage;

/**
 * 消息详情：标题和时间取自消息列表传来的 extra "mail"，内容按消息ID向服务器获取
 */
public class MailInfoActivity extends BaseActivity {

    @ViewId(R.id.tv_mail_title)
    private TextView tv_mail_title;
    @ViewId(R.id.tv_mail_time)
    private TextView tv_mail_time;
    @ViewId(R.id.tv_mail_content)
    private TextView tv_mail_content;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_mail_info;
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle(R.string.mail_info_title);
    }

    @Override
    protected void initData() {
        SystemMessage mail = (SystemMessage) getIntent().getSerializableExtra("mail");
        if (mail == null) {
            return;
        }
        tv_mail_title.setText(mail.getMsgTitle());
        tv_mail_time.setText(mail.getCreateTime());
        MessageApi.getMsgDetail(new ResponseCallback(thisContext) {
            @Override
            public void OnSucess(String result, String flag, String desc) {
                if ("SUCCESS".equals(flag)) {
                    tv_mail_content.setText(JsonUtil.getString(result, "msgContent"));
                } else {
                    ToastUtil.show(TextUtils.isEmpty(desc) ? getString(R.string.net_error) : desc);
                }
            }

            @Override
            public void OnFail(String code, String msg) {
                ToastUtil.show(TextUtils.isEmpty(msg) ? getString(R.string.net_error) : msg);
            }
        }, mail.getMsgId() + "");
    }

    @Override
    public void onClick(View v) {
    }
}
