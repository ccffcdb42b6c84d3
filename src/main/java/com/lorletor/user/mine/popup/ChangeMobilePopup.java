/*
 * Full-screen popup for changing the bound mobile number. Ticking the send-code checkbox validates
 * the typed number and requests an SMS code with type "1". On success it starts a 60-second
 * countdown, driven by a Timer whose ticks reach the UI through a Handler. Tapping change checks
 * the number and code, calls userBindMobile, and on success dismisses the popup, saves the new
 * number into the cached UserInfo and calls the onMobileChanged hook. Dismissing cancels the
 * timer.
 */
package com.lorletor.user.mine.popup;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.helper.SimpleResponseCallback;
import com.lorletor.user.model.UserInfo;

import java.util.Timer;
import java.util.TimerTask;

public class ChangeMobilePopup extends PopupWindow {
   private Context context;
   private ImageView closeImage;
   private Button changeButton;
   private CheckBox sendCodeBox;
   private EditText checkModeEdit;
   private EditText mobileEdit;
   /**
    * The number a code was last requested for; changeMobile refuses any other number.
    */
   private String requestedMobile;
   /**
    * Created at construction, replaced by each startCountdown, and cancelled and nulled on
    * dismiss.
    */
   Timer timer = new Timer();
   /**
    * Decremented on the timer's thread and read by the handler when it relabels the checkbox.
    */
   private int countdown;

   /**
    * Countdown length in seconds; it is also the value countdown is reset to.
    */
   private final int totalSeconds = 60;
   private final int msgFinish = 1;
   private final int msgTick = 2;
   private final String smsType = "1";

   /** 倒计时计时器 */
   private Handler handler = new Handler() {
      public void handleMessage(Message msg) {
         switch(msg.what) {
            case msgFinish:
               resetSendButton();
               break;
            case msgTick:
               // Relabels only while the box is disabled, that is, while a code request or
               // countdown is in progress.
               if(!sendCodeBox.isEnabled()) {
                  sendCodeBox.setText("重新发送" + countdown + "(s)");
               }
               break;
         }
      };
   };

   public ChangeMobilePopup(Context context) {
      super();
      this.context = context;

      initViews();
   }

   /**
    * Empty hook that subclasses can override; it runs after a successful bind, with the new
    * number.
    */
   public void onMobileChanged(String mobile) {
   }

   private void initViews() {
      View v = View.inflate(context, R.layout.pop_changemible, null);
      setContentView(v);
      setTouchable(true);
      setOutsideTouchable(false);
      setFocusable(true);
      setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

      changeButton = (Button) v.findViewById(R.id.popChangeMibile_btnChange);
      sendCodeBox = (CheckBox) v.findViewById(R.id.popChangeMibile_cbSendCode);
      checkModeEdit = (EditText) v.findViewById(R.id.popChangeMibile_etCheckMode);
      mobileEdit = (EditText) v.findViewById(R.id.popChangeMibile_etMobile);
      closeImage = (ImageView) v.findViewById(R.id.popChangeMibile_ivClose);

      // The checkbox acts as the send button. Ticking it disables the box until resetSendButton,
      // and resetSendButton's setChecked(false) re-enters this listener with the box unchecked,
      // which does nothing.
      sendCodeBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

         @Override
         public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (sendCodeBox.isChecked()) {
               sendCodeBox.setEnabled(false);
               requestCode(IdCardUtil.getText(mobileEdit));
            }
         }
      });

      changeButton.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            changeMobile(IdCardUtil.getText(mobileEdit), IdCardUtil.getText(checkModeEdit));
         }
      });
      closeImage.setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v) {
            dismiss();
         }
      });

      // Stops pending ticks once the popup closes. Nulling the timer makes later resetSendButton
      // calls skip cancel.
      setOnDismissListener(new OnDismissListener() {
         @Override
         public void onDismiss() {
            if (timer != null) {
               timer.cancel();
               timer = null;
            }
         }
      });
   }

   private void changeMobile(final String mobile, String checkMode) {
      // Without cached user info the tap silently does nothing.
      final UserInfo userInfo = UserInfoManager.getUserInfo();
      if (userInfo != null) {
         String userId = userInfo.user.userId + "";
         // The checks run in order: empty number, empty code, then a number that differs from
         // requestedMobile. Each shows a toast and stops before any request.
         if (TextUtils.isEmpty(mobile)) {
            ToastUtil.show("手机号不能为空");
            return;
         } else if (TextUtils.isEmpty(checkMode)) {
            ToastUtil.show("验证码还未填写");
            return;
         } else if (!TextUtils.equals(mobile, requestedMobile)) {
            ToastUtil.show("请确认您所填的手机号是否为获取验证码的手机号");
            return;
         }

         UserRequests.userBindMobile(new SimpleResponseCallback(context) {

            @Override
            protected void handleSuccess(String data, String code, String msg) {
               ToastUtil.show("修改成功");
               // The popup is dismissed before the cached user record is updated and the hook is
               // called.
               ChangeMobilePopup.this.dismiss();
               userInfo.user.mobile = mobile;
               UserInfoManager.setUserInfo(userInfo);
               onMobileChanged(mobile);
            }
         }, userId, mobile, checkMode);
      }
   }

   /**
    * Invalid input shows a toast and re-enables the send box right away, without a network call.
    */
   private void requestCode(String mobileNumber) {
      if (TextUtils.isEmpty(mobileNumber)) {
         ToastUtil.show("手机号不能为空");
         resetSendButton();
         return;
      } else if (!IdCardUtil.isMobile(mobileNumber)) {
         ToastUtil.show("请输入合法的手机号码");
         resetSendButton();
         return;
      }

      UserRequests.getConfirmCode(new ResponseCallback(context) {

         @Override
         public void OnSucess(String content, String resultCode, String resultMsg) {
            // A reply code other than "SUCCESS" shows the server message and re-enables the
            // button; only "SUCCESS" starts the countdown.
            if (!"SUCCESS".equals(resultCode)) {
               ToastUtil.show(resultMsg + "");
               resetSendButton();
            } else {
               startCountdown();
            }
         }

         @Override
         public void OnFail(String code, String resultMsg) {
            resetSendButton();
         }
      }, mobileNumber, smsType);
      // Recorded as soon as the request is sent, before any reply, even if the request later
      // fails.
      requestedMobile = mobileNumber;
   }

   /**
    * Cancels the running countdown without nulling the timer, restores the 60-second value, and
    * unchecks and re-enables the box.
    */
   private void resetSendButton() {
      if (timer != null) {
         timer.cancel();
      }
      countdown = totalSeconds;
      sendCodeBox.setChecked(false);
      sendCodeBox.setText("获取验证码");
      sendCodeBox.setEnabled(true);
   }

   /**
    * Worked example: the first tick comes after 1000 ms with countdown at 59 and shows 59. Ticks
    * continue down to 1; at the 60th second countdown reaches 0 and msgFinish resets the button.
    */
   private void startCountdown() {
      countdown = totalSeconds;
      timer = new Timer();
      TimerTask task = new TimerTask() {
         public void run() {
            countdown--;
            if (countdown == 0) {
               handler.obtainMessage(msgFinish).sendToTarget();
            } else {
               handler.obtainMessage(msgTick).sendToTarget();
            }
         }
      };
      timer.schedule(task, 1000, 1000);
   }

}
