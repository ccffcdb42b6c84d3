/*
 * Resets a password with an SMS code for a phone number that the user types in. Checking the send
 * box reads and validates the typed number, disables the box and requests a code. A SUCCESS reply
 * starts a one-second Timer countdown that rewrites the box label through runOnUiThread until it
 * restores the box, while a refused or failed reply resets the box at once. The submit button
 * reads the code, both passwords and the number and checks them, stopping with a toast at the
 * first failure. The countdown and the timer are shared with the timer thread and cancelled when
 * the fragment is hidden or destroyed.
 */
package com.lorletor.user.activity.login_reg;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorletor.core.annotation.ViewId;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.base.BaseFragment;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.IdCardUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ForgetPassNewFragment extends BaseFragment{

    @ViewId(R.id.et_mobile)
    private EditText etMobile;
    @ViewId(R.id.et_check_mode)
    private EditText etCheckMode;
    @ViewId(R.id.et_pass)
    private EditText etPass;
    @ViewId(R.id.et_re_pass)
    private EditText etRePass;

    @ViewId(R.id.btn_reg)
    private Button btnReg;

    @ViewId(R.id.cb_send_code)
    private CheckBox cbSendCode;

    @ViewId(R.id.iv_close1)
    private ImageView ivClose1;
    @ViewId(R.id.iv_close2)
    private ImageView ivClose2;
    @ViewId(R.id.iv_close5)
    private ImageView ivClose5;
    @ViewId(R.id.iv_close6)
    private ImageView ivClose6;


    /**
     * Seconds left in the current countdown, decremented on the timer thread and read by posted UI
     * runnables; it returns to 60 at start, end and reset.
     */
    private int countdown;
    private static final String smsType = "2"; //固定
    /**
     * Read from the mobile field each time a code is sent or a submit is tried; this fragment
     * takes no arguments.
     */
    private String mobile;

    /**
     * Replaced by startCountdown on each successful send and set to null when hidden or destroyed,
     * so every use checks for null.
     */
    Timer timer = new Timer();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_forget_pass_new;
    }

    @Override
    protected void initView() {
        // Each of these views routes to this fragment's onClick, which dispatches on the view id.
        btnReg.setOnClickListener(this);

        ivClose1.setOnClickListener(this);
        ivClose2.setOnClickListener(this);
        ivClose5.setOnClickListener(this);
        ivClose6.setOnClickListener(this);

        etMobile.addTextChangedListener(new ClearIconWatcher(ivClose1));
        etCheckMode.addTextChangedListener(new ClearIconWatcher(ivClose2));
        etPass.addTextChangedListener(new ClearIconWatcher(ivClose5));
        etRePass.addTextChangedListener(new ClearIconWatcher(ivClose6));

    }

    @Override
    protected boolean isLoginRequired() {
        return false;
    }

    @Override
    protected void initListeners() {

        // 发送验证码
        cbSendCode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The box is disabled before the request so that repeated taps cannot send several
                // codes at once; setChecked(false) later reaches here and sends nothing.
                if (cbSendCode.isChecked()) {
                    cbSendCode.setEnabled(false);
                    sendSmsCode();
                }
            }
        });


    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.iv_close5:
                etPass.setText("");
                break;

            case R.id.iv_close6:
                etRePass.setText("");
                break;

            case R.id.iv_close1:
                etMobile.setText("");
                break;

            case R.id.iv_close2:
                etCheckMode.setText("");
                break;

            case R.id.btn_reg:
                submitNewPassword();
                break;
            default:break;
        }
    }


    private void submitNewPassword() {

        // Checks stop at the first failure with a toast: code present, both passwords present and
        // equal, then length.
        final String smsCode = IdCardUtil.getText(etCheckMode);
        String pass = IdCardUtil.getText(etPass);
        String rePass = IdCardUtil.getText(etRePass);
        // Read again here so the stored number matches the field at submit time, even if it was
        // edited after the code was sent.
        mobile = IdCardUtil.getText(etMobile);
        if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.show("验证码不能为空");
            return;
        }
        if (TextUtils.isEmpty(pass) || TextUtils.isEmpty(rePass) || ! pass.equals(rePass)) {
            ToastUtil.show("密码为空或两次密码不匹配！");
            return;
        }
        // Inclusive bounds: 6 and 16 characters pass, while 5 or 17 fail.
        if(pass.length()>16||pass.length()<6) {
            ToastUtil.show("密码必须是6到16位的数字或者字母");
            return;
        }


    }

    private void sendSmsCode() {
        // The number that is checked and sent is the one typed now; an empty or invalid entry
        // returns with a toast before any request is made.
        mobile = IdCardUtil.getText(etMobile);
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show("手机号不能为空");
            return;
        }
        if (! IdCardUtil.isMobile(mobile)) {
            ToastUtil.show("请输入正确的手机号码");
            return;
        }

            // Only a reply with code SUCCESS starts the countdown; any other code shows the
            // server's message and resets the box.
            UserRequests.getConfirmCode(new ResponseCallback(context) {
                @Override
                public void OnSucess(String result, String code, String msg) {
                    if ("SUCCESS".equals(code)) {
                        startCountdown();
                    } else {
                        ToastUtil.show("" + msg);
                        resetCountdown();
                    }
                }

                @Override
                public void OnFail(String code,String msg) {
                    resetCountdown();
                }
            }, mobile, smsType);

    }

    private void resetCountdown() {
        // The timer can be null here after onHiddenChanged has dropped it.
        if (timer != null) {
            timer.cancel();
        }
        countdown = 60;
        cbSendCode.setChecked(false);
        cbSendCode.setText("发送验证码");
        cbSendCode.setEnabled(true);
    }

    private void startCountdown() {
        try {
            countdown = 60;
            // A cancelled Timer cannot schedule again, so each countdown gets a new one.
            timer = new Timer();

            TimerTask task= new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread, so view updates are posted to the UI thread and
                    // skipped without an activity. From 60, ticks show 59 down to 1 and the
                    // sixtieth tick, near 60 s, reaches 0 and restores the box.
                    countdown--;
                    final Activity activity = getActivity();
                    if (countdown == 0) {
                        countdown = 60;
                        timer.cancel();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cbSendCode.setEnabled(true);
                                    cbSendCode.setText("发送验证码");
                                    cbSendCode.setChecked(false);
                                }
                            });
                        }
                    } else {
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Keeps a tick that was posted before resetCountdown
                                    // re-enabled the box from overwriting the restored label.
                                    if (cbSendCode.isEnabled() == false) {
                                        cbSendCode.setText("重新发送" + countdown + "(s)");
                                    }
                                }
                            });
                        }

                    }
                }
            };
            // The first tick comes one second after a successful send, then one each second.
            timer.schedule(task, 1000, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(hidden) {
            // Dropping the timer and then calling resetCountdown is consistent, since
            // resetCountdown skips a null timer and still restores the box.
            if(timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
            resetCountdown();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so no further tick posts updates for a destroyed fragment.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    class ClearIconWatcher implements TextWatcher {

        private ImageView clearIcon;

        public ClearIconWatcher(ImageView icon) {
            this.clearIcon = icon;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon is shown only while the field holds text; INVISIBLE keeps its layout
            // space.
            if(s != null && s.length() > 0) {
                clearIcon.setVisibility(View.VISIBLE);
            } else {
                clearIcon.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

}
