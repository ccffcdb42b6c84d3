/*
 * Receiver that sends five broadcast actions to background jobs: uploading pending crash logs,
 * refreshing user info after a service purchase, and deciding whether to open the daily sign-in,
 * birthday reward or add-ID-card screens. Each prompt first reads a preference map of booleans
 * that records whether it has already been handled. That map is keyed by today's date for sign-in
 * and birthday, and by a fixed "isShow" entry for the ID card; the maps are only read here, never
 * written. The crash-log job shares a preference list of pending file names with its HTTP
 * callbacks, which shrink and re-save that list as uploads succeed.
 */
package com.lorletor.user.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorletor.core.common.http.HttpRequest;
import com.lorletor.core.common.http.ResponseCallback;
import com.lorletor.core.common.util.Logger;
import com.lorletor.core.common.util.PrefsUtils;
import com.lorletor.user.common.api.AttendanceApi;
import com.lorletor.user.common.api.ServiceApi;
import com.lorletor.user.common.config.PrefKeys;
import com.lorletor.user.common.util.ApiConfig;
import com.lorletor.user.common.util.AppUtils;
import com.lorletor.user.common.util.IdCardUtil;
import com.lorletor.user.common.util.Navigator;
import com.lorletor.user.common.util.UserInfoManager;
import com.lorletor.user.model.UserInfo;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        if (intent != null && !TextUtils.isEmpty(action)) {
            // Actions that match no case are ignored.
            switch (action) {
                case BroadcastActions.CRASH_WAIT_UPLOAD:
                    uploadCrashLogs();
                    break;

                case BroadcastActions.BUY_SERVICE_SUCCESS:
                    ServiceApi.refreshUserInfo();
                    break;

                case BroadcastActions.SIGN_DIALOG:
                    showSignDialog(context);
                    break;

                case BroadcastActions.BIRTHDAY_SCORE_GIFT:
                    showBirthdayDialog(context);
                    break;

                case BroadcastActions.ADD_IDCARD_DIALOG:
                    showAddIdCardDialog(context);
                    break;
            }
        }
    }

    /**
     * 显示完善个人身份证号信息对话框
     */
    private void showAddIdCardDialog(Context context) {
        UserInfo userInfo = UserInfoManager.getUserInfo();
        // No prompt when there is no cached user info or an ID card number is already on the
        // profile.
        if (userInfo == null || !TextUtils.isEmpty(userInfo.user.idCard)) {
            return;
        }

        boolean isShowDialog = true;
        HashMap<String, Boolean> idCardHashMap = PrefsUtils.get(PrefKeys.idCardDialogKey, null);
        if (idCardHashMap != null) {
            // Only a stored true under "isShow" suppresses the prompt; a missing map, a missing
            // entry or false lets it open.
            isShowDialog = idCardHashMap.get("isShow") == null || !idCardHashMap.get("isShow");
        }

        if (isShowDialog) Navigator.openAddIdCard(context);
    }

    /**
     * 上传崩溃日志文件
     */
    private void uploadCrashLogs() {
        // Pending crash log file names are queued under this key; there is nothing to do when the
        // list is absent or empty.
        final ArrayList<String> waitUploadLogs = PrefsUtils.get("wait_upload_crash_log", null);
        if (waitUploadLogs == null || waitUploadLogs.isEmpty()) {
            return;
        }

        // The loop runs over a copy so that success callbacks can remove names from waitUploadLogs
        // without disturbing this iteration, however soon they run.
        final ArrayList<String> uploadedLogs = new ArrayList<>();
        for (String fileName : waitUploadLogs) {
            uploadedLogs.add(fileName);
        }

        for (final String fileName : uploadedLogs) {
            // Queued names are resolved relative to the app cache directory.
            final File logFile = new File(AppUtils.getCacheDirPath(), fileName);

            new HttpRequest(new ResponseCallback() {
                @Override
                public void OnSucess(String s, String s1, String s2) {
                    // On success the file is deleted and the shrunken list is written back, so the
                    // file is not uploaded again; e.g. with two queued names where only the second
                    // upload succeeds, the stored list ends up holding just the first.
                    if (logFile.exists()) logFile.delete();
                    waitUploadLogs.remove(fileName);
                    PrefsUtils.put("wait_upload_crash_log", waitUploadLogs);
                }

                @Override
                public void OnFail(String s, String s1) {
                    // A failure only logs; the name stays queued and is retried on the next
                    // CRASH_WAIT_UPLOAD broadcast.
                    Logger.log("BackgroundBroadcastReceiver", s1);
                }
            }).uploadFile(ApiConfig.uploadUrl + "&type=crashlog", logFile);
        }
    }

    /**
     * 弹出生日彩蛋对话框, 先判断是否需要弹
     */
    private void showBirthdayDialog(Context context) {
        /**
         * 判断用户生日并显示
         */
        UserInfo userInfo = UserInfoManager.getUserInfo();
        if (userInfo == null) {
            return;
        }

        // The birth date is derived from the profile's ID card number; if none can be derived the
        // method stops.
        String birthday = IdCardUtil.getBirthDateFromIdCard(userInfo.user.idCard);
        if (TextUtils.isEmpty(birthday)) {
            return;
        }

        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date birthdayDate = sdf.parse(birthday);
            Date now = new Date();

            // Month and day are compared and the year is ignored, so the prompt fires on each
            // anniversary; getMonth is zero-based on both sides, so the values still line up.
            if (birthdayDate.getMonth() == now.getMonth() && birthdayDate.getDate() == now.getDate()) {
                boolean isShowDialog = true;

                HashMap<String, Boolean> birthdayDialogHashMap = PrefsUtils.get(PrefKeys.birthdayIntegralDialogKey, null);
                if (birthdayDialogHashMap != null) {
                    // Today's yyyy-MM-dd string is the key; a stored true means the reward was
                    // already handled today.
                    isShowDialog = birthdayDialogHashMap.get(sdf.format(now)) == null || !birthdayDialogHashMap.get(sdf.format(now));
                }

                if (isShowDialog) Navigator.openIntegralRewards(context);
            }
        } catch (ParseException e) {
            // A birth date not in yyyy-MM-dd form only prints the trace, and nothing is shown.
            e.printStackTrace();
        }
    }

    /**
     * 显示每日签到对话框
     */
    private void showSignDialog(final Context context) {

        /**
         * 判断用户今天是否签到并显示
         */
        HashMap<String, Boolean> signDialogHashMap = PrefsUtils.get(PrefKeys.signDialogKey, null);
        boolean isShowDialog = true;
        if (signDialogHashMap != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String nowTime = sdf.format(new Date());
            // The map is keyed by today's date as yyyy-MM-dd; only a true entry for today skips
            // the server check.
            isShowDialog = signDialogHashMap.get(nowTime) == null || !signDialogHashMap.get(nowTime);
        }

        if (isShowDialog) {
            final UserInfo userInfo = UserInfoManager.getUserInfo();
            // Without cached user info the request is still made, with an empty member id.
            String memberId = "";
            if (userInfo == null) {
                memberId = "";
            } else {
                memberId = userInfo.user.userId + "";
            }


            // SimpleResponseCallback toasts bad result codes and failures before this runs;
            // handleSuccess only decides whether to open the dialog.
            AttendanceApi.getAttendanceInfo(new SimpleResponseCallback() {
                @Override
                protected void handleSuccess(String json, String resultCode, String resultMessage) {
                    try {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        JSONObject jsonObject = new JSONObject(json);

                        String attendanceTime = jsonObject.optString("attendanceTime");
                        // A missing or empty attendanceTime counts as not signed in today and
                        // opens the dialog.
                        if (!TextUtils.isEmpty(attendanceTime)) {
                            Date attendanceDate = sdf.parse(attendanceTime);
                            Date now = new Date();
                            // The same calendar day as now means the user already signed in, so no
                            // dialog; a time from an earlier day falls through and opens it.
                            if (attendanceDate.getYear() == now.getYear()
                                    && attendanceDate.getMonth() == now.getMonth()
                                    && attendanceDate.getDate() == now.getDate()) {
                                return;
                            }
                        }
                        Navigator.openSignDialog(context);
                    } catch (JSONException e) {
                        // Unparseable JSON or an unparseable time only prints the trace, and no
                        // dialog opens.
                        e.printStackTrace();
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }, memberId, 1);
        }
    }
}
