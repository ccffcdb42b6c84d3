/*
 * Asks the user to log in again to the IM service and performs that login. showReloginDialog shows
 * a non-cancelable system-alert dialog whose positive button runs reLogin and whose negative
 * button logs out. The dialog is held in a static field, so repeated calls from any instance show
 * at most one at a time. reLogin sends the cached user's id plus device and app details to the IM
 * login API. On success it saves the returned token and starts IM; on any failure it logs out. The
 * user info is captured once, when the helper is built.
 */
package com.lorletor.user.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.lorletor.core.common.util.ToastUtil;
import com.lorletor.user.R;
import com.lorletor.user.common.api.UserRequests;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;
import com.lorletor.user.msgcenter.im.util.DeviceInfo;
import com.ixrelor.imkit.api.IMNewApi;
import com.ixrelor.imkit.manager.IMMessageManager;
import com.ixrelor.imkit.network.OnResponseListener;
import com.ixrelor.imkit.pojo.LoginResultPOJO;
import com.ixrelor.imkit.util.IMUtil;
import com.ixrelor.imkit.util.TTJSONUtil;
import com.talbetix.imdemo.view.LoadingDialogHelper;

import java.util.List;

public class ReloginHelper {

    private Activity activity;
    /**
     * Static so the already-showing check spans every helper instance.
     */
    private static AlertDialog reloginDialog;
    private UserInfo userInfo;

    public ReloginHelper(Activity activity) {
        this.activity = activity;
        this.userInfo = UserInfoManager.getUserInfo();
    }

    /**
     * 显示重新登录的对话框
     */
    public void showReloginDialog() {
        try {
            if (reloginDialog != null && reloginDialog.isShowing()) return;

            // Also skipped when the activity is null, finishing or not at the top of the running
            // task.
            if (activity == null || activity.isFinishing() || !isActivityOnTop(activity)) return;

            // 提示弹出框
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle("");
            dialogBuilder.setMessage(R.string.login_reloging);
            dialogBuilder.setPositiveButton(
                    "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reLogin();
                        }
                    }
            );
            dialogBuilder.setNegativeButton(
                    "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            UserRequests.logout(activity, userInfo);
                        }
                    }
            );

            // Any exception while building or showing the dialog is caught below, and no dialog
            // appears.
            reloginDialog = dialogBuilder.create();
            reloginDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            reloginDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * relogin the IM
     */
    public void reLogin() {
        // Without a cached user there is nothing to log in with, so the user is logged out
        // instead.
        if (userInfo == null || userInfo.user == null) {
            ToastUtil.show("");
            UserRequests.logout(activity, userInfo);
            return;
        }

        // The user id, as a string, serves as the IM account id and is later saved with the
        // returned token.
        final String ixreLorId = "" + userInfo.user.userId;
        String appName = IMUtil.getInstance().getAppName();
        String deviceId = DeviceInfo.getInstance().getDeviceId2();
        String deviceModel = DeviceInfo.getInstance().getModel();

        String os = "android";
        String osVersion = DeviceInfo.getInstance().getSdkVersion();
        String appVersion = DeviceInfo.getInstance().getAppVersionName();
        String identity = "user";

        //！重新登录
        OnResponseListener responseListener = new OnResponseListener() {
            @Override
            public boolean isDisable() {
                return false;
            }

            @Override
            public void onResponse(Object objJson, String flag, boolean isSucess) {
                Log.e("LoginActivity", "taskId = " + flag + "" + isSucess);
                // The loading dialog shown after the request is closed on every response, success
                // or not.
                LoadingDialogHelper.getInstance().dismiss();
                // Only a non-null response to the login task can succeed; any other flag, a null
                // body or an unsuccessful result falls through to the toast and logout below.
                if (flag.equals("task_url_login") && objJson != null) {
                    LoginResultPOJO loginResultPOJO = TTJSONUtil.convertJsonToCommonObj(objJson.toString(), LoginResultPOJO.class);
                    if (loginResultPOJO.isResultSuccess()) {
                        //! save user id and userToken
                        IMUtil.getInstance().saveUser(ixreLorId, loginResultPOJO.getUserToken());

                        String uid = IMUtil.getInstance().getStringValue("key_uid");
                        // IM is started only if a non-empty uid is stored under key_uid after the
                        // user is saved.
                        if (!TextUtils.isEmpty(uid)) {
                            IMMessageManager.getInstance().startIM(activity);
                        }

                        // Subclasses override onReloginSuccess to continue after a successful
                        // login; it is a no-op here.
                        onReloginSuccess();
                        return;
                    }
                }
                ToastUtil.show("");
                // 直接退出
                UserRequests.logout(activity, userInfo);
            }

        };

        IMNewApi.getInstance().login(responseListener, ixreLorId, appName, deviceId, deviceModel, os, osVersion, appVersion, identity);
        // The loading dialog opens after the request is sent and is closed in onResponse.
        LoadingDialogHelper.getInstance().show(activity);
    }

    public void onReloginSuccess() {

    }

    /**
     * Activity在运行中
     */
    public boolean isActivityOnTop(Context context) {
        boolean result = false;
        // This compares the context's class name with the top activity of the most recent task;
        // the result is false when no task info is returned.
        String RunningActivity = context.getClass().getName();

        if (context != null && !TextUtils.isEmpty(RunningActivity)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Asking for one task returns at most the most recent one, whose topActivity is then
            // compared.
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
            if (null != runningTaskInfos && runningTaskInfos.size() > 0) {
                String topActivityName = runningTaskInfos.get(0).topActivity.getClassName();
                if (RunningActivity.equals(topActivityName)) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * 利用 ActivityManager 判断指定的 Activity 是否在栈顶
     */
    public static boolean isClassOnTop(Context context, String activityClassName) {
        // Same check as isActivityOnTop but for a given class name; a null context or an empty
        // name returns false without querying ActivityManager.
        boolean result = false;

        if (context != null && !TextUtils.isEmpty(activityClassName)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
            if (null != runningTaskInfos && runningTaskInfos.size() > 0) {
                String topActivityName = runningTaskInfos.get(0).topActivity.getClassName();
                if (activityClassName.equals(topActivityName)) {
                    result = true;
                }
            }
        }

        return result;
    }

}
