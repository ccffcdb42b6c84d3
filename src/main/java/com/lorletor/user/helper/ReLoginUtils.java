/*
 * Handles a forced logout. It shows one non-cancelable dialog that offers to log in again or log
 * out. Logging in again sends an IM login for the stored user's id. On success it saves the
 * returned token into the IM store and the user info, starts the IM service if a uid is stored,
 * calls the reLoginSuccess hook, and applies the new-message notification setting. A missing user,
 * a wrong task id, a null response or a failed result shows a failure toast and logs out. The
 * dialog is static, so instances share it, and it is shown only while the passed activity is the
 * top activity.
 */
package com.lorletor.user.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.common.config.AppConfig;
import com.lorletor.user.common.config.PrefKeys;
import com.lorletor.user.common.http.UserHttpUtils;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;
import com.lorletor.user.msgcenter.im.helper.IMUtils;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.manager.IMMessageNotifyManager;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.LoginResultPOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imdemo.IMService;
import com.talbetix.imdemo.view.LoadingDialog;

import java.util.List;

public class ReLoginUtils {
    /**
     * Shared by all instances. A second call is ignored while this dialog is showing. The dismiss
     * listener clears it.
     */
    private static AlertDialog alertDialog;

    private UserInfo userInfo;

    private Activity context;

    public ReLoginUtils(Activity context) {
        this.context = context;
        // The user is read once, when the object is built, and both buttons and imLogin use that
        // same user.
        userInfo = UserInfoManager.getUserInfo();
    }

    public void showReLoginDialog() {

        if (alertDialog == null || alertDialog.isShowing() == false) {

            try {

                // The dialog is built only for a live activity that is at the top of the most
                // recent task. Otherwise nothing is shown and nothing is kept.
                if (context != null && context.isFinishing() == false && isForeground(context)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // The dialog cannot be cancelled, so the user has to choose one of the two
                    // buttons.
                    builder.setCancelable(false);
                    builder.setTitle("下线通知");
                    builder.setMessage(R.string.login_reloging);
                    builder.setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            imLogin();
                        }
                    });

                    builder.setNegativeButton("退出登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserHttpUtils.logout(context, userInfo);
                        }
                    });
                    alertDialog = builder.create();
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // The identity check stops a late dismiss of an older dialog from
                            // clearing a newer one stored since.
                            if (alertDialog == dialog) {
                                alertDialog = null;
                            }
                        }
                    });
                    // The system alert window type needs the matching overlay permission. If show
                    // then throws, the catch below only prints the trace and no dialog appears.
                    alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

                    alertDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * With no user, or no user record inside it, the method gives up at once, showing the failure
     * toast and logging out.
     */
    public void imLogin() {
        if (userInfo == null || userInfo.user == null) {
            ToastUtil.show("重新登录失败");
            UserHttpUtils.logout(context, userInfo);
            return;
        }
        // Appending an empty string turns the user id into text, and that text becomes the IM user
        // name sent to login and saved on success.
        final String imUserName = userInfo.user.userId + "";
        OnResponseListener loginResponseListener = new OnResponseListener() {

            @Override
            public void onResponse(Object response, String taskId, boolean b) {
                Log.e("LoginActivity", "taskId = " + taskId + " b = " + b);
                // The loading dialog is closed on every response, before the result is checked.
                LoadingDialog.Instance().closeLoading();
                // Success needs this task id, a non-null response and a successful parsed result.
                // Anything else falls through to the failure toast and logout below.
                if (taskId.equals("task_url_login")) {
                    if (response != null) {
                        LoginResultPOJO pojo = TTJSONUtil.convertJsonToCommonObj(response.toString(),
                                LoginResultPOJO.class);
                        if (pojo.isResultSuccess()) {
                            IMUtil imUtil = IMUtil.getInstance();
                            imUtil.saveUser(imUserName, pojo.getUserToken());
                            if (userInfo != null) {
                                userInfo.imUserName = imUserName;
                                userInfo.imToken = pojo.getUserToken();

                                imUtil.saveNickName(userInfo.imNickName);
                            }
                            // The updated user, now holding the IM name and token, is stored back
                            // before the IM service starts.
                            UserInfoManager.setUserInfo(userInfo);

                            // The IM service is registered and started only when a non-empty uid
                            // is stored under key_uid.
                            if (!TextUtils.isEmpty(IMUtil.getInstance().getStringValue("key_uid"))) {
                                IMMessageManager imMessageManager = IMMessageManager.getInstance();
                                imMessageManager.registService(IMService.class);
                                imMessageManager.startIM(context);
                            }
                            reLoginSuccess();
                            // Notifications stay on unless the user turned them off, because the
                            // preference defaults to true.
                            if (PrefsUtils.getBoolean(PrefKeys.NEW_MESSAGE_NOTIFY_KEY, true)) {
                                IMMessageNotifyManager.getInstance().setNotifyConfig(AppConfig.appName, R.mipmap.ic_launcher);
                            } else {
                                IMMessageNotifyManager.getInstance().cancelNotify();
                            }


                            // Returning here skips the failure handling at the end of onResponse.
                            return;
                        }
                    }
                }
                ToastUtil.show("重新登录失败");
                UserHttpUtils.logout(context, userInfo);
            }

            @Override
            public boolean isDisable() {
                return false;
            }
        };
        IMNewApi.getInstance().login(loginResponseListener, imUserName,
                IMUtil.getInstance().getAppName(), IMUtils.getIntance().getDeviceUUID(),
                IMUtils.getIntance().getDeviceName(), "android",
                IMUtils.getIntance().getOsVersion(), IMUtils.getIntance().getAppVersion(), "user");


        // The loading dialog appears after the login request is issued, and onResponse closes it.
        LoadingDialog.Instance().showLoading(context);
    }

    public void reLoginSuccess() {

    }

    /**
     * Compares this context's class name with the top activity of the single most recent task that
     * getRunningTasks returns. It is true only when the two names match exactly.
     */
    public boolean isForeground(Context context) {
        boolean isForeground = false;
        String activityName = context.getClass().getName();
        if (context == null || TextUtils.isEmpty(activityName)) {
            return isForeground;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0) {
            ComponentName cpn = taskList.get(0).topActivity;
            if (activityName.equals(cpn.getClassName())) {
                isForeground = true;
            }
        }
        return isForeground;
    }


    /**
     * Same check as above, but against a class name supplied by the caller. A null context or an
     * empty name gives false.
     */
    public static boolean isForeground(Context context, String activityName) {
        boolean isForeground = false;
        if (context == null || TextUtils.isEmpty(activityName)) {
            return isForeground;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        if (taskList != null && taskList.size() > 0) {
            ComponentName cpn = taskList.get(0).topActivity;
            if (activityName.equals(cpn.getClassName())) {
                isForeground = true;
            }
        }
        return isForeground;
    }

}
