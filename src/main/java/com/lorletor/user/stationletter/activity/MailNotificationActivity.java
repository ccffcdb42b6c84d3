/*
 * Shows a single on/off switch for one message type and saves its state to the server, taking the
 * current `status` and `typeCode` from the launching intent. A toggle click shows a progress
 * dialog, waits 1.5 s on a background thread, then posts message 0 to `handler` on the main
 * thread. The handler sends the toggle's new state through `MessageApi.updatePatientMsgStatus`.
 * `status` is updated only from a non-empty success response; any other outcome resets the toggle
 * to `status`. When leaving, `onBackPressed` returns `status` as the activity result.
 */
package com.lorletor.user.stationletter.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseActivity;
import com.lorletor.user.common.api.MessageApi;
import com.lorletor.user.common.util.JsonUtil;
import com.lorletor.user.stationletter.model.LetterMsgStatus;

import java.util.ArrayList;
import java.util.List;

public class MailNotificationActivity extends BaseActivity {

    @ViewId(R.id.tbtn_switch)
    private ToggleButton toggleButton;
    @ViewId(R.id.tv_switch)
    private TextView tvSwitch;

    /**
     * Last switch state confirmed by the server, 1 meaning on and anything else off; it is what
     * the result intent carries back.
     */
    private int status;
    private String typeCode;

    private ProgressDialog progressDialog;

    @Override
    protected int getContainerLayoutId() {
        return R.layout.activity_mail_notification;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void init() {
        viewHeadBar.setTitle("");
        // Defaults to 0, so the switch starts off when the caller passes no status.
        status = getIntent().getIntExtra("status", 0);
        typeCode = getIntent().getStringExtra("typeCode");
        // By the time this listener runs, the ToggleButton has already flipped its own checked
        // state, so the handler reads the new value and not the old one.
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                            Message message = new Message();
                            message.what = 0;
                            handler.sendMessage(message);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
    }

    @Override
    protected boolean getHasTitle() {
        return true;
    }

    @Override
    protected void initData() {
        // Shows the caller's state; status 1 checks the toggle, any other value leaves it
        // unchecked.
        toggleButton.setChecked(status == 1 ? true : false);
    }

    @Override
    protected void onClickLeft() {
        this.onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The result carries the confirmed `status`, not the toggle's current look, so a change
        // the server never accepted is not reported.
        Intent intent = new Intent();
        intent.putExtra("status", status);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops queued what-0 messages so none reaches `handleMessage` after the activity is
            // gone.
            handler.removeMessages(0);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // Discards other what-0 messages already queued, so two clicks in a row send no
                // second request from this queue.
                handler.removeMessages(0);
                tvSwitch.setText(toggleButton.isChecked() ? "" : "");
                List<LetterMsgStatus> list = new ArrayList<>();
                // The request holds one entry: this screen's `typeCode` with 1 if the toggle is
                // checked, 0 if not.
                list.add(new LetterMsgStatus(typeCode, toggleButton.isChecked() ? 1 : 0));
                MessageApi.updatePatientMsgStatus(new ResponseCallback() {

                    @Override
                    public void OnSucess(String response, String successMsg, String TAG) {
                        dismissProgress();
                        if (!TextUtils.isEmpty(response) && JsonUtil.isJson(response)) {
                            // The response is parsed as a JSON array of LetterMsgStatus, and only
                            // its first element is used.
                            List<LetterMsgStatus> list = JSON.parseArray(response, LetterMsgStatus.class);
                            if (list != null && list.size() > 0) {
                                // The toggle already shows this state, so only the confirmed value
                                // is stored.
                                status = list.get(0).status;
                            }
                            else {
                                ToastUtil.show("");
                                // An empty or missing list counts as a failure, so the toggle goes
                                // back to the last confirmed state.
                                toggleButton.setChecked(status == 1 ? true : false);
                                tvSwitch.setText(toggleButton.isChecked() ? "" : "");
                            }
                        } else {
                            ToastUtil.show("");
                            // A blank or non-JSON response is handled the same way as an empty
                            // list.
                            toggleButton.setChecked(status == 1 ? true : false);
                            tvSwitch.setText(toggleButton.isChecked() ? "" : "");
                        }
                    }

                    @Override
                    public void OnFail(String error, String TAG) {
                        dismissProgress();
                        // The toggle is reset before the error toast appears; an empty error
                        // message gives no toast.
                        toggleButton.setChecked(status == 1 ? true : false);
                        tvSwitch.setText(toggleButton.isChecked() ? "" : "");
                        if (!TextUtils.isEmpty(error)) {
                            ToastUtil.show(error);
                        }
                    }
                }, Integer.valueOf(userId), list);
            }
        }
    };

    public void showProgress() {
        // The dialog is made once by `ProgressDialog.show`, which also displays it. Later calls
        // reuse it and call `show` again only when it is hidden.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", "正在更新设置中......");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelable, so the user can close the dialog with back while the request is still
            // running.
            progressDialog.setCancelable(true);
        }
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    public void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }
}
